/*
 * Toggles the current Parse user's Facebook link. Disconnecting asks for confirmation first, while
 * connecting starts right away. Both show a loading dialog, and once the Users helper runs the
 * passed Runnable they set fb_linked and refresh the screen.
 */
package com.quarano.logic.requests.handlers.submits;

import com.quarano.gui.dialogs.LoadingDialog;
import com.quarano.gui.dialogs.PopupDialog;
import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.types.Type;
import com.quarano.server.parse.Users;
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;

public class SubmitFbStateHandler extends RequestHandler {

	@Override
	protected void handle(final RequestInstance requestInstance) {
		if (ParseFacebookUtils.isLinked(ParseUser.getCurrentUser())) {
			PopupDialog.show("Disconnect From Facebook", "Are you sure you want to disconnect from Facebook?", "YES", "NO", new PopupDialog.PopupDialogListener() {
				@Override
				public void onClick() {
					LoadingDialog.show("Disconnecting to Facebook...");
					
					Users.unlinkFromFb(new Runnable() {
						@Override
						public void run() {
							// Runs only when Users.unlinkFromFb invokes it, so fb_linked changes
							// after the unlink rather than when the dialog is confirmed.
							Type.getVariable("fb_linked").value = false;
							
							Requests.REFRESH.execute();
						}
					});
				}
			});
		} else {
			LoadingDialog.show("Connecting to Facebook...");
			
			Users.linkToFb(new Runnable() {
				@Override
				public void run() {
					Type.getVariable("fb_linked").value = true;
					
					Requests.REFRESH.execute();
				}
			});
		}
	}
}
