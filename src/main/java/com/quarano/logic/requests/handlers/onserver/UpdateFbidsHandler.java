/*
 * Collects the ids of the user's facebook friends into request.args[0] and sends them to the
 * server. If reading the friends throws, an empty array is sent instead.
 */
package com.quarano.logic.requests.handlers.onserver;

import com.quarano.U;
import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.server.requests.ServerRequests;

import java.util.Map;

public class UpdateFbidsHandler extends RequestHandler {

	@Override
	protected void handle(RequestInstance request) {
		String[] fbids;
		// Get facebook friends
		try {
			Map<String, Object>[] friends = U.fb.friends();
			// When friends is null, args[0] keeps whatever value it already had.
			if (friends != null) {
				fbids = new String[friends.length];
				for (int i = 0; i < friends.length; i++) {
					fbids[i] = friends[i].get("id").toString();
				}
				request.args[0] = fbids;
			}
		} catch (Throwable e) {
			// No facebook friends -> send empty array
			request.args[0] = new String[0];
		}
		// Send server request
		ServerRequests.UPDATE_FBIDS.handle(request);
	}
}
