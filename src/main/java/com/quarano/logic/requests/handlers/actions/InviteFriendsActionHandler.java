/*
 * Passes the request's arguments unchanged to U.fb.friendsRequest.
 */
package com.quarano.logic.requests.handlers.actions;

import com.quarano.U;
import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;

public class InviteFriendsActionHandler extends RequestHandler
{

	@Override
	protected void handle(final RequestInstance requestInstance)
	{
		U.fb.friendsRequest(requestInstance.args);
	}
}
