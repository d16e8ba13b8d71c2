/*
 * Submits the change-password form: handle shows a loading dialog, copies the old, new and
 * confirmation password variables into args 0 to 2 and hands the request to the server request,
 * whose response comes back through callback. On success the screen is left via BACK and a
 * confirmation popup follows; any other result shows one generic message.
 */
package com.quarano.logic.requests.handlers.submits;

import com.quarano.U;
import com.quarano.gui.dialogs.LoadingDialog;
import com.quarano.gui.dialogs.PopupDialog;
import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.requests.ServerResultParser;
import com.quarano.logic.types.Type;
import com.quarano.server.requests.ServerRequests;

import org.w3c.dom.Document;

public class SubmitFormChangePasswordHandler extends RequestHandler 
{
	@Override
	protected void handle(RequestInstance ins)
	{		
		LoadingDialog.show();
		
		// No matching or emptiness check happens on this side; the server's result alone decides
		// between the two popups in callback.
		ins.args[0] = Type.getVariable("old_password").value;
		ins.args[1] = Type.getVariable("new_password").value;
		ins.args[2] = Type.getVariable("confirm_password").value;

		ServerRequests.SUBMIT_FORM_CHANGE_PASSWORD.handle(ins);
	}
	
	@Override
	public void callback(RequestInstance ins, String response)
	{
	    Document resultXml = U.xml.parse(response);
	    
	    if (ServerResultParser.getResultType(resultXml) == ServerResultParser.Types.SUCCESSED)
	    {
	        Requests.BACK.execute();
	        PopupDialog.show("Password Changed", "You have successfully changed your password", "OK");
	    }
	    else
	    {
            PopupDialog.show("Oops!", "You have to put the right previous password and " +
                        "the new password and the confirmation need to be the same", "OK");
	    }
	}
}
