/*
 * Shows the gift screen from the cache or, on a miss, from a loader followed by a server fetch.
 * The fetched screen is always cached and is displayed only if its loader is still the visible
 * view.
 */
package com.quarano.logic.requests.handlers.onserver;

import android.view.View;

import com.quarano.R;
import com.quarano.U;
import com.quarano.gui.screens.ScreenCache;
import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.ServerResultParser;
import com.quarano.server.requests.ServerRequests;

public class GiftScreenHandler extends RequestHandler {
	@Override
	protected void handle(RequestInstance requestInstance) {
		// There is no split on argument count: every request first checks the cache.
		View screen = ScreenCache.get(requestInstance);
		if (screen == null) {
			U.setContentView(ServerResultParser.parseScreen(getXml(R.raw.loader_gift), null), true);

			requestInstance.view = U.getContentView();
			ServerRequests.GIFT_SCREEN.handle(requestInstance);
		} else
			U.setContentView(screen, true);
	}

	@Override
	public void callback(RequestInstance requestInstance, String serverResult) {
		View screen = ServerResultParser.parseScreen(U.xml.parse(serverResult), requestInstance.view);
		ScreenCache.put(requestInstance, screen);

		if (requestInstance.view == U.getContentView())
			U.setContentView(screen);
	}

}
