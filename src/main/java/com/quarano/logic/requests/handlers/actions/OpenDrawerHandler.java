/*
 * Toggles the drawer of the feeds screen; when U.getFeedsScreen returns null, the request is
 * ignored.
 */
package com.quarano.logic.requests.handlers.actions;

import com.quarano.U;
import com.quarano.gui.screens.FeedsScreen;
import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;

public class OpenDrawerHandler extends RequestHandler
{

	@Override
	protected void handle(final RequestInstance requestInstance)
	{
		final FeedsScreen fs = U.getFeedsScreen();
		if (fs != null) fs.toggleDrawer();
	}
}
