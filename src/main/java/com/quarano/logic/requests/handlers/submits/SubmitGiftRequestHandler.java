/*
 * Confirms or deletes a gift request, depending on the booleans in args[1] and args[2]. A confirm
 * drops the cached gifts screen and sends at once. A delete sends only after the user picks YES in
 * a popup. callback reads args[2] again and refreshes only in the delete case.
 */
package com.quarano.logic.requests.handlers.submits;

import com.quarano.U;
import com.quarano.gui.dialogs.LoadingDialog;
import com.quarano.gui.dialogs.PopupDialog;
import com.quarano.gui.screens.ScreenCache;
import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;
import com.quarano.server.requests.ServerRequests;

public class SubmitGiftRequestHandler extends RequestHandler {

	@Override
	protected void handle(final RequestInstance requestInstance) {
		// The value is discarded, but the call throws NullPointerException when args[0] is null,
		// before any request or dialog.
		requestInstance.args[0].toString();
		boolean confirm = U.parseBoolean(requestInstance.args[1]);
		boolean delete = U.parseBoolean(requestInstance.args[2]);
		if (confirm) {
			ScreenCache.remove(Requests.GIFTS_SCREEN);
			ServerRequests.SUBMIT_GIFT_REQUEST.handle(requestInstance);
		}
		// The two flags are checked independently: when both are true, the confirm request is sent
		// and the delete popup is also shown.
		if (delete) {
			PopupDialog.show("Delete Gift Request",
					"Are you sure you want to delete this Gift Request?",
					"YES", "NO", new PopupDialog.PopupDialogListener() {
						@Override
						public void onClick() {
							LoadingDialog.show("Deleting...");
							ServerRequests.SUBMIT_GIFT_REQUEST
									.handle(requestInstance);
						}
					});
		}

	}

	@Override
	public void callback(final RequestInstance requestInstance,
			String serverResult) {
		boolean delete = U.parseBoolean(requestInstance.args[2]);
		if (delete) {
			Requests.REFRESH.execute();
		}
	}
}
