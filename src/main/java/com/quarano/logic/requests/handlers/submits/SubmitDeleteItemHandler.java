/*
 * Deletes an item after the user confirms, showing a loading dialog while the request runs. When
 * the server answers, the cached home screen is dropped, the current screen is popped and the home
 * screen is opened again.
 */
package com.quarano.logic.requests.handlers.submits;

import com.quarano.gui.dialogs.LoadingDialog;
import com.quarano.gui.dialogs.PopupDialog;
import com.quarano.gui.screens.ScreenCache;
import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;
import com.quarano.server.requests.ServerRequests;

public class SubmitDeleteItemHandler extends RequestHandler {

	@Override
	protected void handle(final RequestInstance requestInstance) {
		PopupDialog.show("Delete Item", "Are you sure you want delete the item?", "YES", "NO", new PopupDialog.PopupDialogListener() {		
			@Override
			public void onClick() {
				LoadingDialog.show("Deleteing item...");
				ServerRequests.SUBMIT_DELETE_ITEM.handle(requestInstance);
			}
		});
	}
	
	@Override
	public void callback(final RequestInstance requestInstance, final String serverResult) {
		// Dropping the cache entry first makes the HOME_SCREEN call below build a new screen
		// instead of reusing the old one.
		ScreenCache.remove(Requests.HOME_SCREEN);
		Requests.BACK.execute();
		Requests.HOME_SCREEN.execute();
	}
}
