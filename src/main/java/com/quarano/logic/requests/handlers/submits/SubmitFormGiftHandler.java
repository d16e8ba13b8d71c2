/*
 * Submits a gift for an item to chosen friends, or falls back to a plain buy request when no
 * friends are picked. handle copies the target, friend set and comment into args 1 to 3, keeping
 * args 0 from the caller, and only a non-empty friend set with a target reaches the server;
 * callback leaves the screen on success.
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

import java.util.Set;

public class SubmitFormGiftHandler extends RequestHandler 
{	
	@Override
	protected void handle(RequestInstance ins)
	{
		ins.args[1] = Type.getVariable("giftit_target").value;
		ins.args[2] = Type.getVariable("giftit_buy_friends").value;
		ins.args[3] = Type.getVariable("comment").value;
		
		// A blank or whitespace-only target stops here with a popup and nothing is sent.
		if (Type.getVariable("giftit_target").value.toString().trim().isEmpty())
		{
			PopupDialog.show("Oops!", "You have to choose a friend for the gift", "OK");
			return;
		}
		
		// When the friend set is empty the screen is left and args 0 is passed on as a buy request
		// instead of a gift.
		if (((Set)Type.getVariable("giftit_buy_friends").value).isEmpty())
		{
			Requests.BACK.execute();
			Requests.SUBMIT_BUY_REQUEST.execute(ins.args[0]);
			return;
		}
		
		LoadingDialog.show("Sending gift request...");
		
	    ServerRequests.SUBMIT_FORM_GIFT.handle(ins);
	}
	@Override
	public void callback(RequestInstance ins, String response) 
	{
	    Document resultXml = U.xml.parse(response);
	    
	    if (ServerResultParser.getResultType(resultXml) == ServerResultParser.Types.SUCCESSED)
	    {
	        Requests.BACK.execute();
	    }
	    else
	    {
	        PopupDialog.show("Oops!", "Problems during giftit", "OK");
	    }
	}
}
