/*
 * Toggles whether another user is blocked, using the local set of blocked user ids. Unblocking
 * happens at once, while blocking waits for a YES in a confirmation dialog. Both paths send the
 * same server request and update the local set, so the screen can redraw before the server
 * answers.
 */
package com.quarano.logic.requests.handlers.submits;

import com.quarano.U;
import com.quarano.gui.dialogs.PopupDialog;
import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.types.Type;
import com.quarano.server.requests.ServerRequests;

import java.util.Set;

public class SubmitBlockUserHandler extends RequestHandler {

	@Override
	protected void handle(final RequestInstance requestInstance) {
		final String userId = requestInstance.args[0].toString();
		final Set<String> blockedSet = (Set)Type.getVariable("set_blocked").value;
		
		// args[1] carries whether the user is already blocked
		requestInstance.args[1] = blockedSet.contains(userId);
		
		if (U.parseBoolean(requestInstance.args[1])) {
			ServerRequests.SUBMIT_BLOCK_USER.handle(requestInstance);
			
			blockedSet.remove(userId);
			
			U.invalidate();
			PopupDialog.show("Block User", "You unblocked " + Type.getUser(userId).name, "OK");
		} else {
			PopupDialog.show("Block User", "Are you sure you want to block " + Type.getUser(userId).name + "?", "YES", "NO", new PopupDialog.PopupDialogListener() {
				@Override
				public void onClick() {
					ServerRequests.SUBMIT_BLOCK_USER.handle(requestInstance);
					
					// Added only after YES; answering NO leaves both the set and the server
					// unchanged.
					blockedSet.add(userId);
					
					U.invalidate();
				}
			});
		}
	}
	
	@Override
	public void callback(final RequestInstance requestInstance, final String serverResult) {
		// Only redraws; the server result is not parsed.
		U.invalidate();
	}
}
