/*
 * Loads the categories screen from the server. A four-argument request may first show a loader,
 * then records the current content view as its target and passes itself to the server request; any
 * other request goes straight to the server against the current view. Only one four-argument
 * request runs at a time. A request that arrives meanwhile is parked in a single static slot, and
 * a newer one replaces it. The slot is replayed after a successful callback, while a failed result
 * clears it and falls back to the explore screen.
 */
package com.quarano.logic.requests.handlers.onserver;

import android.view.View;

import com.quarano.R;
import com.quarano.U;
import com.quarano.gui.screens.FeedsScreen;
import com.quarano.logic.requests.BackStack;
import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.requests.ServerResultParser;
import com.quarano.server.requests.ServerRequests;

import org.w3c.dom.Document;

public class CategoriesScreenHandler extends RequestHandler {

	/**
	 * Static, so it is shared across all handler instances; it holds at most one waiting request.
	 */
	private static RequestInstance nextRequestInstance = null;
	private static boolean isWorking = false;

	@Override
	protected void handle(RequestInstance requestInstance) {
		if (requestInstance.args.length == 4) {
			// If the previous back-stack entry is this same screen, the top two entries are popped
			// and replaced by this request, so repeated switches between categories do not pile up
			// entries.
			if (BackStack.prevRequestEqualsTo(Requests.CATEGORIES_SCREEN)) {
				BackStack.pop();
				BackStack.pop();
				BackStack.push(requestInstance);
			}

			if (!isWorking) {
				isWorking = true;
				// When args[0] parses as false, a loader titled EXPLORE is shown before fetching.
				// When it parses as true, the current screen stays up during the fetch.
				if (!U.parseBoolean(requestInstance.args[0])) {
					Document d = getXml(R.raw.loader_items);
					d.getElementById("header").setAttribute("text", "EXPLORE");
					U.setContentView(ServerResultParser.parseScreen(d, null), true);
				}
				// The callback compares this view with the content view to tell whether the user
				// has navigated away.
				requestInstance.view = U.getContentView();
				ServerRequests.CATEGORIES_SCREEN.handle(requestInstance);
			} else {
				nextRequestInstance = requestInstance;
			}
		} else {
			requestInstance.view = U.getContentView();
			ServerRequests.CATEGORIES_SCREEN.handle(requestInstance);
		}
	}

	@Override
	public void callback(RequestInstance requestInstance, String serverResult) {
		Document xml = U.xml.parse(serverResult);

		if (ServerResultParser.getResultType(xml) == ServerResultParser.Types.SUCCESSED) {
			View screen = ServerResultParser.parseScreen(xml, requestInstance.view);
			// The screen is swapped in only when the issuing view is still shown. In the true case
			// the new FeedsScreen first takes over the current screen's drawer position.
			if (requestInstance.view == U.getContentView() && requestInstance.args.length == 4) {
				if (U.parseBoolean(requestInstance.args[0]))
					((FeedsScreen) screen).cloneDrawerPosition(U.getFeedsScreen());
				U.setContentView(screen);
			}
			// After this, a replay of the same instance takes the loader path.
			if (U.parseBoolean(requestInstance.args[0]))
				requestInstance.args[0] = "false";

			isWorking = false;
			// The slot is cleared before execute, so the replayed request can itself park a newer
			// one.
			if (nextRequestInstance != null) {
				RequestInstance ri = nextRequestInstance;
				nextRequestInstance = null;
				ri.execute();
			}
		} else {
			// On failure the slot is also dropped, so no queued request runs after the fallback.
			isWorking = false;
			nextRequestInstance = null;
			Requests.EXPLORE_SCREEN.executeIgnorePush();
		}
	}
}
