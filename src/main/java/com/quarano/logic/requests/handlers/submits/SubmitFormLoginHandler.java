/*
 * Logs in with the username and password form variables: handle shows a loading dialog and sends
 * them as args 0 and 1, and callback on success parses the returned objects, clears the back stack
 * and runs UPDATE_VARIABLES with a new home screen instance; failure shows a popup.
 */
package com.quarano.logic.requests.handlers.submits;

import com.quarano.U;
import com.quarano.gui.dialogs.LoadingDialog;
import com.quarano.gui.dialogs.PopupDialog;
import com.quarano.logic.requests.BackStack;
import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.requests.ServerResultParser;
import com.quarano.logic.types.Type;
import com.quarano.server.requests.ServerRequests;

import org.w3c.dom.Document;

public class SubmitFormLoginHandler extends RequestHandler 
{
	@Override
	protected void handle(RequestInstance ins)
	{
		LoadingDialog.show("Logging in...");

		ins.args[0] = Type.getVariable("username").value;		
		ins.args[1] = Type.getVariable("password").value;

		ServerRequests.SUBMIT_FORM_LOGIN.handle(ins);
	}

	@Override
	public void callback(RequestInstance ins, String response) 
	{
	    Document resultXml = U.xml.parse(response);
	    
	    if (ServerResultParser.getResultType(resultXml) == ServerResultParser.Types.SUCCESSED)
	    {
	        ServerResultParser.parseObjects(resultXml);
            // Clearing first keeps BACK from returning to the login screen.
            BackStack.clear();
	        Requests.UPDATE_VARIABLES.execute(Requests.HOME_SCREEN.create());
	    }
	    else
	    {
	        PopupDialog.show("Oops!", "Please enter a correct username and password", "OK");
	    }
	}
}
