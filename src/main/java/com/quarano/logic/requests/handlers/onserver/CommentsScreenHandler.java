/*
 * Shows the comments screen, reusing a cached view when one exists. Otherwise it shows a loader
 * and fetches from the server. When the fetched screen, or a cached one, becomes visible, focus
 * moves to the feeds footer and the keyboard opens for typing. Requests with other than two
 * arguments, and silent requests, refetch into whatever view is currently shown.
 */
package com.quarano.logic.requests.handlers.onserver;

import android.view.View;

import com.quarano.R;
import com.quarano.U;
import com.quarano.gui.screens.ScreenCache;
import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.ServerResultParser;
import com.quarano.logic.types.Comment;
import com.quarano.logic.types.Type;
import com.quarano.server.requests.ServerRequests;

import org.w3c.dom.Document;

public class CommentsScreenHandler extends RequestHandler {

	@Override
	protected void handle(RequestInstance requestInstance) {
		if (requestInstance.args.length == 2) {
			// The cache lookup is keyed by the request instance. A hit skips the network entirely.
			View screen = ScreenCache.get(requestInstance);
			if (screen == null) {
				Document d = getXml(R.raw.loader_comments);

				// For PRIVATE comments the loader title becomes the upper-cased name of the user
				// whose id is args[1]. An unknown type name makes valueOf throw.
				if (Comment.Types.valueOf(requestInstance.args[0].toString()) == Comment.Types.PRIVATE)
					d.getElementById("title").setAttribute("text", Type.getUser(requestInstance.args[1].toString()).name.toUpperCase());

				U.setContentView(ServerResultParser.parseScreen(d, null), true);

				requestInstance.view = U.getContentView();
				ServerRequests.COMMENTS_SCREEN.handle(requestInstance);
			} else {
				U.setContentView(screen, true);
				U.getFeedsScreen().getFooter().getView(U.getContext()).requestFocus();
				U.showKeyboard();
			}
		} else {
			requestInstance.view = U.getContentView();
			ServerRequests.COMMENTS_SCREEN.handle(requestInstance);
		}
	}

	/**
	 * Refreshes the current view without showing a loader, and returns true.
	 */
	@Override
	public boolean silentHandle(RequestInstance requestInstance) {
		requestInstance.view = U.getContentView();
		ServerRequests.COMMENTS_SCREEN.handle(requestInstance);
		return true;
	}

	@Override
	public void callback(RequestInstance requestInstance, String serverResult) {
		View screen = ServerResultParser.parseScreen(U.xml.parse(serverResult), requestInstance.view);
		// The result is cached and shown only if the issuing view is still on screen. Otherwise
		// the view was updated in place and only a redraw is requested.
		if (requestInstance.view == U.getContentView()) {
			ScreenCache.put(requestInstance, screen);
			U.setContentView(screen);
			U.getFeedsScreen().getFooter().getView(U.getContext()).requestFocus();
			U.showKeyboard();
		} else {
			U.invalidate();
		}
	}
}
