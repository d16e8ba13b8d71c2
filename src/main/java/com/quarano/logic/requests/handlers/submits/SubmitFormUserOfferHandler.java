/*
 * Validates and sends a single price offer on an item, then reports the server's answer. handle
 * resolves the item to its source item and rewrites args[0] to that id, so the server request and
 * callback act on the same item. It sets args[1] to the current value of the offer_price variable.
 * The offered flag is set before sending and is cleared in callback when the result is not
 * SUCCESSED, so the user can try again.
 */
package com.quarano.logic.requests.handlers.submits;

import com.quarano.U;
import com.quarano.gui.dialogs.LoadingDialog;
import com.quarano.gui.dialogs.PopupDialog;
import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.requests.ServerResultParser;
import com.quarano.logic.types.Item;
import com.quarano.logic.types.Type;
import com.quarano.server.requests.ServerRequests;

import org.w3c.dom.Document;

public class SubmitFormUserOfferHandler extends RequestHandler {

	@Override
	protected void handle(RequestInstance requestInstance) {
		Item item = Type.getItem(requestInstance.args[0].toString());
		// A copy whose id differs from sourceItemId is swapped for its source item, and args[0] is
		// rewritten to match.
		if (!item.id.equals(item.sourceItemId)) {
			item = Type.getItem(item.sourceItemId);
			requestInstance.args[0] = item.id;
		}
		requestInstance.args[1] = Type.getVariable("offer_price").value;
		// An offer is refused when one was already made, when the price parses to 0, or when it is
		// at or above the active price. For example, with an active price of 50, an offer of 40 is
		// sent, while 50 or 0 shows the minimum-price popup.
		if (item.offered) {
			PopupDialog.show("Offer", "You can offer only once per item", "OK");
		} else if (U.parseFloat(requestInstance.args[1]) == 0
				|| U.parseFloat(requestInstance.args[1]) >= item
						.getActivePrice()) {
			PopupDialog.show("Offer",
					"Please enter a minimum price for offers", "OK");
		} else {
			// Set before the request goes out, so a second submit meets the offered check above
			// and is refused while this one is pending.
			item.offered = true;
			LoadingDialog.show("Sending offer...");
			ServerRequests.SUBMIT_FORM_USER_OFFER.handle(requestInstance);
		}
	}

	@Override
	public void callback(final RequestInstance requestInstance,
			String serverResult) {
		Document d = U.xml.parse(serverResult);
		if (ServerResultParser.getResultType(d) == ServerResultParser.Types.SUCCESSED) {
			// sync result
			ServerResultParser.parseObjects(d);
			Requests.BACK.execute();
			PopupDialog.show("Offer", "Your price offer was sent successfully",
					"OK");
		} else {
			// args[0] already holds the source id from handle, so this clears the flag on the same
			// item that was marked.
			Type.getItem(requestInstance.args[0].toString()).offered = false;
			PopupDialog.show("Oops!", "Problem during create offer", "OK");
		}
	}
}
