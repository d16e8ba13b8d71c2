/*
 * Calls silentRefresh on the top back-stack entry and does nothing when the stack is empty.
 */
package com.quarano.logic.requests.handlers.actions;

import com.quarano.logic.requests.BackStack;
import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;

public class SilentRefreshHandler extends RequestHandler
{

	@Override
	protected void handle(final RequestInstance requestInstance)
	{
		if (BackStack.last() != null) BackStack.last().silentRefresh();
	}
}
