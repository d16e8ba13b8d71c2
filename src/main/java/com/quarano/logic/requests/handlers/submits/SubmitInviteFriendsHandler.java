/*
 * Handles the invite-friends submit by only executing the BACK request; it sends no server request
 * and has no callback.
 */
package com.quarano.logic.requests.handlers.submits;

import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;

public class SubmitInviteFriendsHandler extends RequestHandler {

	@Override
	protected void handle(RequestInstance requestInstance) {
		Requests.BACK.execute();
	}
}
