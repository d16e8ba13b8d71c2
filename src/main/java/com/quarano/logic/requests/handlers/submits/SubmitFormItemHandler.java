/*
 * Validates and submits the add or edit item form. handle checks the offer minimum price and, for
 * store users selling at a positive price, the shipping options, possibly asking whether to save
 * them as defaults, before calling submit. submit either marks an existing item as wanted or
 * collects the form into args on an executor thread and sends it. callback parses returned objects
 * and navigates back, refreshing after an edit or rebuilding home otherwise. args 0 holds the item
 * id and args 1 the edit flag, both set by the caller.
 */
package com.quarano.logic.requests.handlers.submits;

import com.quarano.U;
import com.quarano.gui.dialogs.LoadingDialog;
import com.quarano.gui.dialogs.PopupDialog;
import com.quarano.gui.screens.ScreenCache;
import com.quarano.gui.screens.userphoto.UserPhoto;
import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.requests.ServerResultParser;
import com.quarano.logic.types.Item;
import com.quarano.logic.types.Type;
import com.quarano.logic.types.User;
import com.quarano.server.requests.ServerRequests;

import org.w3c.dom.Document;

public class SubmitFormItemHandler extends RequestHandler 
{
	@Override
	protected void handle(final RequestInstance ins)
	{
		User user = Type.getCurrentUser();
		
		// Offers turned on ("yes") need a minimum price; one that parses to 0 shows a popup and
		// nothing is sent.
		if (Type.getVariable("item_offer").value.toString().equals("yes") && 
				U.parseFloat(Type.getVariable("item_offer_min_price").value) == 0)
        {
            PopupDialog.show("Offers Minimum Price", "Please enter a minimum price for offers", "OK");
            return;
        }
		
		// Only store users selling at a price above 0 go through the shipping checks; everyone
		// else submits directly.
		if (user.isStore && U.parseFloat(Type.getVariable("item_price").value) > 0)
		{
			// A cost of -1 marks an option as unset, so both costs at -1 with pickup not true
			// means no way of getting the item was chosen.
			if (U.parseFloat(Type.getVariable("item_delivery_cost").value) == -1 && 
				U.parseFloat(Type.getVariable("item_dtd_cost").value) == -1 && 
				!Type.getVariable("item_pickup").value.toString().trim().toLowerCase().equals("true"))
			{
			    PopupDialog.show("Shipping & Delivery", "You have to choose shipping & delivery options", "OK");
			    return;
			}
			
			// The user has no saved defaults and any pickup address is complete, so they are asked
			// whether to save these. Both answers submit. YES also sets args[19] to true.
			if (user.deliveryCost == -1 && user.dtdCost == -1 && !user.canPickup && !isPickupAddressMissing())
			{
                PopupDialog.show("Shipping & Delivery", "Do you want to save the shipping & delivery options as your defaults?", 
                            "YES", "NO", new PopupDialog.PopupDialogListenerWithCancel() 
                {
                    @Override
                    public void onClick() 
                    {
                        ins.args[19] = true;
                        submit(ins);
                    }

                    @Override
                    public void onCancel() 
                    {
                        submit(ins);
                    }
                });
			}
			else
			{
			    // Saved defaults exist here, so there is no prompt, but a missing pickup address
			    // still blocks the submit.
			    if (isPickupAddressMissing())
                {
			        PopupDialog.show("Pick Up Address", "Enter your pick up address", "OK");
			    }
                else                
                {
                    submit(ins);
                }
			}
		}
		else
		{
		    submit(ins);
		}		
	}
	
	/**
	 * True only when pickup is chosen and at least one of phone, street, city, country or zip is
	 * empty; with pickup off it is false whatever the address holds.
	 */
	private boolean isPickupAddressMissing()
	{
		return Type.getVariable("item_pickup").value.toString().trim().toLowerCase().equals("true") 
				&& (U.emptyStr(Type.getVariable("phone").value) || 
				U.emptyStr(Type.getVariable("street").value) || 
				U.emptyStr(Type.getVariable("city").value) || U.emptyStr(Type.getVariable("country").value) || 
				U.emptyStr(Type.getVariable("zip").value));
	}
	
	private void submit(final RequestInstance ins)
	{
		String itemIdParam0 = null;
		
	    if (ins.args[0] != null)
	    {
		    itemIdParam0 = ins.args[0].toString(); 
	    }   	
		
		final String itemId = itemIdParam0;
		// Edit mode needs args 1 to be exactly the text true; null or anything else means a new
		// item.
		final boolean isEdit = ins.args[1] != null && ins.args[1].toString().equals("true");
		
		// An existing item submitted from the got-it tab (tab_gotit above 0) is not saved as a
		// form; the screen is left and SUBMIT_WANT runs with the item id and true.
		if (((Integer) Type.getVariable("tab_gotit").value).intValue() > 0 && !U.emptyStr(itemId))
		{
			Requests.BACK.execute();
			Requests.SUBMIT_WANT.execute(ins.args[0], true);
		}
		else 
		{
	        LoadingDialog.show("Saving item...");
	                
			// Form reading, photo collection and the request run off the calling thread; args 19
			// is not written here, so the true set by the YES answer of the defaults dialog is
			// kept.
			U.runOnExecutorThread(new Runnable() 
			{
				@Override
				public void run() 
				{
				    Item item = Type.getItem(itemId);
				    
					ins.args[2] = UserPhoto.getPojos();
					ins.args[3] = Type.getVariable("item_name").value;
					ins.args[4] = Type.getVariable("item_store").value;
					ins.args[5] = Type.getVariable("item_price").value;
					ins.args[6] = Type.getVariable("item_properties").value;
					ins.args[7] = Type.getVariable("item_link").value;
					ins.args[8] = Type.getVariable("item_comment").value;
					ins.args[9] = Type.getVariable("item_delivery_cost").value;
					ins.args[10] = Type.getVariable("item_dtd_cost").value;
					ins.args[11] = Type.getVariable("item_pickup").value.toString().trim().toLowerCase().equals("true");
					ins.args[12] = Type.getVariable("tab_gotit").value;
					ins.args[13] = Type.getVariable("street").value;
					ins.args[14] = Type.getVariable("city").value;
					ins.args[15] = Type.getVariable("country").value;
					ins.args[16] = Type.getVariable("zip").value;					
					ins.args[17] = Type.getVariable("phone").value;					
	                ins.args[18] = Type.getVariable("item_offer_min_price").value;	     
	                ins.args[20] = Type.getVariable("item_categories").value;
	                
	                // For an edit the cached item takes the new values locally; if no cached item
	                // exists this is skipped but the request is still sent.
	                if (isEdit && item != null)
	                {
	                	item.name = Type.getVariable("item_name").value.toString();
	                	item.store = Type.getVariable("item_store").value.toString();
	                	item.price = U.parseFloat(Type.getVariable("item_price").value);
	                	item.link = Type.getVariable("item_link").value.toString();
	                	item.description = Type.getVariable("item_comment").value.toString();				    
	                }
				    
					ServerRequests.SUBMIT_FORM_ITEM.handle(ins);
				}
			});		
		}
	}
	
	@Override
	public void callback(RequestInstance ins, String response) 
	{
	    Document resultXml = U.xml.parse(response);
	    
	    if (ServerResultParser.getResultType(resultXml) == ServerResultParser.Types.SUCCESSED)
	    {
	        ServerResultParser.parseObjects(resultXml);
	        
	        Requests.BACK.execute();
	        
	        // An edit refreshes the screen reached by BACK; a new item drops the cached home
	        // screen so opening it builds it afresh.
	        if (ins.args[1] != null && ins.args[1].toString().equals("true"))
	            Requests.REFRESH.execute();
	        else {
	        ScreenCache.remove(Requests.HOME_SCREEN);
	        Requests.HOME_SCREEN.execute();
	        }
	    }
	    else
	    {
	        PopupDialog.show("Oops!", "Problems during gotit", "OK");
	    }
	}
}
