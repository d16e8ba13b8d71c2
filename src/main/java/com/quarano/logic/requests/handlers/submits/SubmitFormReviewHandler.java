/*
 * Submits a rating and comment for an order. handle needs a rating other than 0, looks up the
 * order from args 0 and sends its item id, the item owner's user id, the rating and the comment in
 * args 1 to 4; callback drops the cached orders screen and goes back on success.
 */
package com.quarano.logic.requests.handlers.submits;

import com.quarano.U;
import com.quarano.gui.dialogs.LoadingDialog;
import com.quarano.gui.dialogs.PopupDialog;
import com.quarano.gui.screens.ScreenCache;
import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.requests.ServerResultParser;
import com.quarano.logic.types.Order;
import com.quarano.logic.types.Type;
import com.quarano.server.requests.ServerRequests;

import org.w3c.dom.Document;

public class SubmitFormReviewHandler extends RequestHandler 
{	
	@Override
	protected void handle(RequestInstance ins)
	{
	    // A rating that parses to 0 means none was chosen, so the popup asks for one and nothing
	    // is sent.
	    if (U.parseInt(Type.getVariable("review_rating").value) == 0)
	    {
            PopupDialog.show("Review", "Please rate and try again", "OK");
            return;
	    }
	    
		Order order = Type.getOrder(ins.args[0].toString());		
		
		ins.args[1] = order.itemId;
		ins.args[2] = Type.getItem(order.itemId).userId;
		ins.args[3] = Type.getVariable("review_rating").value;
		ins.args[4] = Type.getVariable("review_comment").value;
		
		LoadingDialog.show("Submit feedback...");
		
	    ServerRequests.SUBMIT_FORM_REVIEW.handle(ins);
	}
	@Override
	public void callback(RequestInstance ins, String response) 
	{
	    Document resultXml = U.xml.parse(response);
	    
	    if (ServerResultParser.getResultType(resultXml) == ServerResultParser.Types.SUCCESSED)
	    {
            ScreenCache.remove(Requests.ORDERS_SCREEN);
	        Requests.BACK.execute();
	    }
	    else
	    {
	        PopupDialog.show("Oops!", "Problems on submit feedback", "OK");
	    }
	}
}
