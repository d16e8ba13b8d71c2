/*
 * Asks for confirmation before saving a store offer, and sends the request with a loading dialog
 * only after YES. callback refreshes without looking at the server result.
 */
package com.quarano.logic.requests.handlers.submits;

import com.quarano.gui.dialogs.LoadingDialog;
import com.quarano.gui.dialogs.PopupDialog;
import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;
import com.quarano.server.requests.ServerRequests;

public class SubmitSaveStoreOfferHandler extends RequestHandler {

	@Override
	protected void handle(final RequestInstance requestInstance) {
		// The value is discarded, but the call throws NullPointerException when args[0] is null,
		// before the popup appears.
		requestInstance.args[0].toString();
		PopupDialog.show("Save Offer",
				"Are you sure you want to save the offer?", "YES", "NO",
				new PopupDialog.PopupDialogListener() {
					@Override
					public void onClick() {
						LoadingDialog.show("Saving offer...");
						ServerRequests.SUBMIT_SAVE_STORE_OFFER
								.handle(requestInstance);
					}
				});

	}

	@Override
	public void callback(final RequestInstance requestInstance,
			String serverResult) {
		Requests.REFRESH.execute();
	}
}
