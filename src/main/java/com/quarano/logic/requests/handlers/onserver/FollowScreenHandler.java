/*
 * Shows a followers or following list for a two-argument request. It reuses a cached screen when
 * available; otherwise it shows a titled loader and fetches from the server. Other requests
 * refetch into the current view. Results are always cached and shown only if the issuing view is
 * still current.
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

import org.w3c.dom.Document;

public class FollowScreenHandler extends RequestHandler {

	@Override
	protected void handle(RequestInstance requestInstance) {
		if (requestInstance.args.length == 2) {
			View screen = ScreenCache.get(requestInstance);
			if (screen == null) {
				// args[1] parsing as true gives the FOLLOWERS title; otherwise the title is
				// FOLLOWING.
				boolean followers = U.parseBoolean(requestInstance.args[1]);
				Document d = getXml(R.raw.loader_follow);

				d.getElementById("title").setAttribute("text", followers ? "FOLLOWERS" : "FOLLOWING");

				U.setContentView(ServerResultParser.parseScreen(d, null), true);

				requestInstance.view = U.getContentView();
				ServerRequests.FOLLOW_SCREEN.handle(requestInstance);
			} else
				U.setContentView(screen, true);
		} else {
			requestInstance.view = U.getContentView();
			ServerRequests.FOLLOW_SCREEN.handle(requestInstance);
		}
	}

	@Override
	public void callback(RequestInstance requestInstance, String serverResult) {
		View screen = ServerResultParser.parseScreen(U.xml.parse(serverResult), requestInstance.view);
		// The screen is cached regardless of visibility, so it is reused on the next visit.
		ScreenCache.put(requestInstance, screen);

		if (requestInstance.view == U.getContentView())
			U.setContentView(screen);
	}

}
