/*
 * Builds and shows the item form, which serves three cases: a new item, marking another user's
 * existing item, or editing one's own item. A missing user only goes back; a banned user goes back
 * and gets a dialog offering a contact redirect. When args[0] is true, form variables are first
 * reset from the user's profile and, if present, the target item. A layout is then chosen from
 * store and offer status and filled with item-specific attributes before it is shown, and an info
 * icon is added to the offer switch. The callback parses the server reply into objects and
 * redraws.
 */
package com.quarano.logic.requests.handlers.forms;

import android.graphics.Canvas;
import android.view.View;
import android.widget.RelativeLayout;

import com.quarano.R;
import com.quarano.U;
import com.quarano.gui.dialogs.PopupDialog;
import com.quarano.gui.feeds.InputFeedView;
import com.quarano.gui.screens.userphoto.UserPhoto;
import com.quarano.logic.feeds.Feed;
import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.requests.ServerResultParser;
import com.quarano.logic.requests.handlers.actions.RedirectHandler;
import com.quarano.logic.types.Item;
import com.quarano.logic.types.Type;
import com.quarano.logic.types.User;
import com.quarano.server.parse.Parse;
import com.quarano.server.requests.ServerRequests;

import org.w3c.dom.Document;

public class ItemFormHandler extends RequestHandler {
	// args[0] - reset the form fields
	// args[1] - item id
	// args[2] - present when editing an existing item
	@Override
	protected void handle(RequestInstance requestInstance) {
		User user = Type.getCurrentUser();
		if (user == null) {
			Requests.BACK.execute();
		} else if (user.isBanned) {
			Requests.BACK.execute();
			PopupDialog.show("Banned User", "You are banned and unable to perform an action. If you have a question contact GOTit", "CONTACT", "CLOSE", new PopupDialog.PopupDialogListener() {			
				@Override
				public void onClick() {
					Requests.REDIRECT.execute(RedirectHandler.Types.EMAIL, "support@app.example", "Banned User");
				}
			});
		} else {
			Item target_item = Type.getItem(requestInstance.args[1].toString());
			if (U.parseBoolean(requestInstance.args[0])) {
				// Flipping the flag means a later handle call with this same RequestInstance skips
				// the reset and keeps whatever the user has typed since.
				requestInstance.args[0] = "false";
				UserPhoto.clear();
				Type.getVariable("tab_gotit").value = 0;
				Type.getVariable("item_comment").clear();
				Type.getVariable("item_categories").clear();
				Type.getVariable("item_properties").clear();
				// Contact and address fields always start from the current user's profile,
				// whichever of the three cases applies.
				Type.getVariable("phone").value = Type.getCurrentUser().phone;
				Type.getVariable("street").value = Type.getCurrentUser().street;
				Type.getVariable("city").value = Type.getCurrentUser().city;
				Type.getVariable("country").value = Type.getCurrentUser().country;
				Type.getVariable("zip").value = Type.getCurrentUser().zip;
				// No item was found for args[1], so this is a new item and prices, delivery and
				// pickup come from the user's defaults.
				if (target_item == null) {
					Type.getVariable("item_name").clear();
					Type.getVariable("item_price").clear();
					Type.getVariable("item_link").clear();
					Type.getVariable("item_offer").clear();
					Type.getVariable("item_offer_min_price").clear();
					Type.getVariable("item_delivery_cost").value = user.deliveryCost;
					Type.getVariable("item_dtd_cost").value = user.dtdCost;
					Type.getVariable("item_pickup").value = user.canPickup;
					// Non-stores cannot take offers, so the offer choice is forced to "no".
					if (!user.isStore) {
						Type.getVariable("item_offer").value = "no";
					}
					// A store with a non-empty storeLocation gets it prefilled; an empty one
					// leaves the store field cleared.
					if (user.isStore && !U.emptyStr(user.storeLocation)) {
						Type.getVariable("item_store").setValue(user.storeLocation);
					} else {
						Type.getVariable("item_store").clear();
					}
				} else {
					Type.getVariable("item_name").value = target_item.name;
					Type.getVariable("item_price").value = target_item.price;
					Type.getVariable("item_link").value = target_item.link;
					Type.getVariable("item_store").value = target_item.store;
					Type.getVariable("item_comment").clear();
					// Offers are on only for a store whose item has a minimum price: offerMinPrice
					// 25 gives "yes", 0 gives "no", and a non-store always gets "no".
					Type.getVariable("item_offer").value = user.isStore && (target_item.offerMinPrice != 0) ? "yes" : "no";
					Type.getVariable("item_offer_min_price").value = target_item.offerMinPrice;
					// A third argument marks an edit, so description and delivery settings come
					// from the item and ITEM_FORM is also run with this instance.
					if (requestInstance.args.length > 2) {
						Type.getVariable("item_comment").value = target_item.description;
						Type.getVariable("item_delivery_cost").value = target_item.deliveryCost;
						Type.getVariable("item_dtd_cost").value = target_item.dtdCost;
						Type.getVariable("item_pickup").value = target_item.canPickup;
						ServerRequests.ITEM_FORM.handle(requestInstance);
					} else {
						// Marking someone else's item uses the current user's own delivery and
						// pickup defaults rather than the item's.
						Type.getVariable("item_delivery_cost").value = user.deliveryCost;
						Type.getVariable("item_dtd_cost").value = user.dtdCost;
						Type.getVariable("item_pickup").value = user.canPickup;
					}
				}
			}
			// Layout choice: a store with item_offer "yes" gets the store offer form, any other
			// store the store form, and a non-store the user form.
			Document dom = getXml(Type.getCurrentUser().isStore ? (Type.getVariable("item_offer").value.toString().equals("yes") ? R.raw.form_item_store_offer : R.raw.form_item_store) : R.raw.form_item_user);
			// The price field shows the currency symbol held in the "currency" variable.
			dom.getElementById("price").setAttribute("character", Type.getVariable("currency").value.toString());
			if (target_item == null) {
				// A new item has no id yet, so the submit button carries empty parameters.
				dom.getElementById("submit").setAttribute("requestParams", "");
				U.setContentView(ServerResultParser.parseScreen(dom, null), true);
			} else {
				if (requestInstance.args.length > 2) {
					dom.getElementById("submit").setAttribute("text", "UPDATE");
				} else {
					// Stores may not mark others' items, and an item already marked cannot be
					// marked again; both cases go back and return before any screen is set.
					if (Type.getCurrentUser().isStore) {
						Requests.BACK.execute();
						PopupDialog.show("You Are A Store", "Sorry, marking other's items as GOTit is not possible for stores", "OK");
						return;
					}
					if (target_item.gotit) {
						Requests.BACK.execute();
						PopupDialog.show("Oops!", "Already GOTit", "OK");
						return;
					}
				}
				dom.getElementById("photo").setAttribute("itemId", target_item.id);
				// Parameters are "id|true" for an edit and "id|false" otherwise; an item with id
				// 42 being edited gives "42|true".
				dom.getElementById("submit").setAttribute("requestParams", target_item.id + (requestInstance.args.length > 2 ? "|true" : "|false"));
				U.setContentView(ServerResultParser.parseScreen(dom, null));
			}
			// Only layouts that contain an offer switch yield a feed here; the others return null
			// and get no info icon.
			Feed f = U.getFeedsScreen().getById("offerSwitch");
			if (f != null) {
				((InputFeedView) f.getView(U.getContext())).addView(new View(U.getContext()) {
					{
						// A square tap target one title-feed height wide, placed at half the
						// screen width.
						final RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(U.titleFeedHeight, U.titleFeedHeight);
						rllp.leftMargin = U.width / 2;
						setLayoutParams(rllp);
						this.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// The hour limit is read from Parse.globals when the icon is
								// tapped, not when the form is built.
								PopupDialog.show("How Offers work?", "By accepting offers, you can determine the minimal price that you will be willing to sell the item for. The minimal price won't be visible to your potential buyers. Your potential buyers will be able to offer a price for which they would like to buy the item. If the price is over the minimum price that you entered, the buyer will automatically receive a notification and will have up to " + Parse.globals.getNumber("validHoursForOfferIt").intValue() + " hours to buy the item for the price he offered. After that the offer will be automatically expired " +
										"A buyer will have ONLY one opportunity to send an offer for an item.", "OK");
							}
						});
					}
					@Override
					protected void onDraw(Canvas canvas) {
						super.onDraw(canvas);
						// The info icon is drawn at 1.5 scale, centred in the view.
						U.drawBitmapScaledCenterAligned(canvas, 1.5f, U.bm(R.drawable.input_icon_info), canvas.getWidth() / 2, canvas.getHeight() / 2);
					}
				});
			}
		}
	}
	
	@Override
	public void callback(RequestInstance requestInstance, String serverResult) {
		// The server reply is parsed as XML, its objects are registered, and the screen is
		// invalidated so it redraws with them.
		Document dom = U.xml.parse(serverResult);
		ServerResultParser.parseObjects(dom);
		U.invalidate();
	}
}
