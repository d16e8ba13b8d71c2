/*
 * Refreshes the feeds screen when it is the current content view, then refreshes the top
 * back-stack entry; both can happen for one request.
 */
package com.quarano.logic.requests.handlers.actions;

import com.quarano.U;
import com.quarano.gui.screens.FeedsScreen;
import com.quarano.logic.requests.BackStack;
import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;

public class RefreshHandler extends RequestHandler
{

	@Override
	protected void handle(final RequestInstance requestInstance)
	{
		if (U.getContentView() instanceof FeedsScreen)
		{
			U.getFeedsScreen().refresh();
		}
		if (BackStack.last() != null) BackStack.last().refresh();
	}
}
