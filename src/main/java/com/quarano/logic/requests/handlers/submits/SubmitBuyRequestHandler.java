/*
 * Decides what a buy action does for an item by testing cases in a fixed order, and the first
 * match wins. The cases are an offer screen, a sold-out notice or link, an in-app buy form for
 * paying stores, the item's link, a call prompt and then the store website. If none match, nothing
 * happens.
 */
package com.quarano.logic.requests.handlers.submits;

import com.quarano.U;
import com.quarano.gui.dialogs.PopupDialog;
import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.requests.handlers.actions.RedirectHandler;
import com.quarano.logic.types.Item;
import com.quarano.logic.types.Type;
import com.quarano.logic.types.User;

//submit_buy_request(itemId, price)
public class SubmitBuyRequestHandler extends RequestHandler {

	@Override
	protected void handle(final RequestInstance requestInstance) {
		// Resolves the given item to its source item, so every check below uses that item and its
		// owner.
		final Item originalItem = Type.getItem(Type.getItem(requestInstance.args[0].toString()).sourceItemId);
		final User store = Type.getUser(originalItem.userId);
		// A missing price argument counts as 0, which lets an item with an offer open the offer
		// screen.
		final float price = requestInstance.args.length < 2 ? 0 : U.parseFloat(requestInstance.args[1]);
		
		if (!U.emptyStr(originalItem.offerId) && price == 0) {
			Requests.OFFER_SCREEN.execute(originalItem.id, null);
		} else if (originalItem.soldOut) {
			if (originalItem.hasLink()) {
				Requests.REDIRECT.execute(RedirectHandler.Types.WEB, originalItem.link);
			} else {
				PopupDialog.show("Item Soldout", "This item is sold out, please check again soon", "OK");
			}
			
		} else if (store.isStore && store.acceptPayment && store.paymentEmail != null && store.paymentEmail.indexOf('@') > 0) {
			Requests.BUY_FORM.execute(originalItem.id, 0);
		} else if (originalItem.hasLink()) {
			Requests.REDIRECT.execute(RedirectHandler.Types.WEB, originalItem.link);
		} else if (store.isStore && store.phone.length() > 5) {
			PopupDialog.show("Would you want to call the store?", store.phone, "YES", "NO", Requests.REDIRECT.create(RedirectHandler.Types.PHONE, store.phone));
		} else if (store.isStore && store.hasWebsite()) {
			Requests.REDIRECT.execute(RedirectHandler.Types.WEB, store.website);
		}
	}		
}
