/*
 * First background variable sync. handle sends the request only once, guarded by sent, and
 * preloads tutorials. callback applies the returned objects, invalidates the GUI, refreshes
 * silently, sets done and then starts the second background sync, so the two requests run one
 * after the other.
 */
package com.quarano.logic.requests.handlers.onserver;

import com.quarano.U;
import com.quarano.gui.screens.Tutorials;
import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.requests.ServerResultParser;
import com.quarano.server.requests.ServerRequests;

import org.w3c.dom.Document;

public class UpdateVariablesBackgroundHandler extends RequestHandler {

	public static boolean sent = false;
	/**
	 * Becomes true only after callback has applied this sync's results.
	 */
	public static boolean done = false;

	@Override
	protected void handle(RequestInstance request) {
		if (!sent) {
			sent = true;
			ServerRequests.UPDATE_VARIABLES_BACKGROUND.handle(request);

			// preload tutorials if needed
			Tutorials.preloadIfNeed();
		}
	}

	@Override
	public void callback(RequestInstance request, String result) {
		// Parse results
		Document document = U.xml.parse(result);
		ServerResultParser.parseObjects(document);

		// Invalidate old gui
		U.invalidate();

		// Refresh silently
		Requests.SILENT_REFRESH.execute();

		done = true;
		// continue
		Requests.UPDATE_VARIABLES_BACKGROUND2.execute();
	}
}
