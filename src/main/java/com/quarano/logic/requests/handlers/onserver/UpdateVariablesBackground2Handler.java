/*
 * Second background variable sync. handle sends its request only the first time, guarded by the
 * static sent flag. callback stores the returned objects, invalidates the GUI and triggers a
 * silent refresh.
 */
package com.quarano.logic.requests.handlers.onserver;

import com.quarano.U;
import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.requests.ServerResultParser;
import com.quarano.server.requests.ServerRequests;

import org.w3c.dom.Document;

public class UpdateVariablesBackground2Handler extends RequestHandler {

	/**
	 * Nothing in this class resets it, so every later handle call does nothing.
	 */
	public static boolean sent = false;

	@Override
	protected void handle(RequestInstance request) {
		if (!sent) {
			sent = true;
			ServerRequests.UPDATE_VARIABLES_BACKGROUND2.handle(request);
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
	}
}
