/*
 * Shows the gifts list keyed by the saved tab_giftit variable. A one-argument request reuses a
 * cached screen or shows a loader and fetches. Longer requests refetch into the current view.
 * Results are cached and displayed only when still current.
 */
package com.quarano.logic.requests.handlers.onserver;

import android.view.View;

import com.quarano.R;
import com.quarano.U;
import com.quarano.gui.screens.ScreenCache;
import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.ServerResultParser;
import com.quarano.logic.types.Type;
import com.quarano.server.requests.ServerRequests;

public class GiftsScreenHandler extends RequestHandler {

	@Override
	protected void handle(RequestInstance requestInstance) {
		// args[0] is overwritten before the length check, so every request needs at least one
		// argument and the caller's value is discarded.
		requestInstance.args[0] = Type.getVariable("tab_giftit").value.toString();
		if (requestInstance.args.length == 1) {
			View screen = ScreenCache.get(requestInstance);
			if (screen == null) {
				U.setContentView(ServerResultParser.parseScreen(getXml(R.raw.loader_gifts), null), true);

				requestInstance.view = U.getContentView();
				ServerRequests.GIFTS_SCREEN.handle(requestInstance);
			} else
				U.setContentView(screen, true);
		} else {
			requestInstance.view = U.getContentView();
			ServerRequests.GIFTS_SCREEN.handle(requestInstance);
		}
	}

	@Override
	public void callback(RequestInstance requestInstance, String serverResult) {
		View screen = ServerResultParser.parseScreen(U.xml.parse(serverResult), requestInstance.view);
		ScreenCache.put(requestInstance, screen);

		if (requestInstance.view == U.getContentView())
			U.setContentView(screen);
	}
}
