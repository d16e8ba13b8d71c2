/*
 * Validates and submits a store offer form. handle checks the amount required by the chosen mode
 * and the valid-thru date, then fills args 3 to 7 and 11, leaving the other args as the caller set
 * them, and sends the request; callback parses returned objects, drops the cached news screen and
 * goes back on success.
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
import com.quarano.logic.types.Type;
import com.quarano.server.requests.ServerRequests;

import org.w3c.dom.Document;

public class SubmitFormStoreOfferHandler extends RequestHandler 
{
	@Override
	protected void handle(RequestInstance ins)
	{
	    // The mode is compared case-insensitively: discount mode needs a non-empty discount, price
	    // mode a non-empty price, and any other mode skips both checks.
	    if (Type.getVariable("offer_price_discount").value.toString().toLowerCase().
	                equals("discount") && Type.getVariable("offer_discount").value.toString().length() == 0)
	    {
	        PopupDialog.show("Oops!!!", "You have to put discount amount", "OK");
	    }
        else if (Type.getVariable("offer_price_discount").value.toString().toLowerCase().
                equals("price") && Type.getVariable("offer_price").value.toString().length() == 0)
	    {
            PopupDialog.show("Oops!!!", "You have to put price amount", "OK");
	    }
        else if (Type.getVariable("offer_valid_thru").value.toString().length() == 0)
        {
            PopupDialog.show("Oops!!!", "You have to set the valid thru field", "OK");
        }
	    else
	    {
		    LoadingDialog.show("Saving offer...");

		    ins.args[3] = Type.getVariable("tab_offer_form").value;		
		    ins.args[4] = Type.getVariable("offer_price_discount").value;		
		    ins.args[5] = Type.getVariable("offer_price").value;		
		    ins.args[6] = Type.getVariable("offer_discount").value;		
		    ins.args[7] = Type.getVariable("offer_comment").value;		
		    // Parsed only after the emptiness check above, so an empty valid-thru never reaches
		    // parseDate.
		    ins.args[11] = U.parseDate(Type.getVariable("offer_valid_thru").value.toString());		
		    
		    ServerRequests.SUBMIT_FORM_STORE_OFFER.handle(ins);
	    }
	}
	@Override
	public void callback(RequestInstance ins, String response) 
	{
	    Document resultXml = U.xml.parse(response);
	    
	    if (ServerResultParser.getResultType(resultXml) == ServerResultParser.Types.SUCCESSED)
	    {
	        ServerResultParser.parseObjects(resultXml);
	        // The news screen is removed from the cache so it is rebuilt rather than reused when
	        // shown again.
	        ScreenCache.remove(Requests.NEWS_SCREEN);
	        Requests.BACK.execute();
	    }
	    else
	    {
	        PopupDialog.show("Oops!", "Problem during create offer", "OK");
	    }
	}			
}
