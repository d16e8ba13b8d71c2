/*
 * Shows a user's reviews screen. handle reuses a cached view for the same request, or shows a
 * loader titled with the user's name and sends the server request. callback parses the returned
 * XML into a screen, caches it and swaps it in only if the loader is still showing.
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
import com.quarano.logic.types.User;
import com.quarano.server.requests.ServerRequests;

import org.w3c.dom.Document;

public class ReviewsScreenHandler extends RequestHandler {

	@Override
	protected void handle(RequestInstance request) {
		// Test if cached
		User user = Type.getUser(request.args[0].toString());
		View view = ScreenCache.get(request);
		if (view == null) {
			// Show loader screen
			Document loader = getXml(R.raw.loader_reviews);
			// If no user matches args[0], the loader keeps its default title.
			if (user != null)
				loader.getElementById("title").setAttribute("text", user.name.toUpperCase() + "'S REVIEWS");
			U.setContentView(ServerResultParser.parseScreen(loader, null), true);
			// Keeping the loader view lets callback tell whether the user has moved away before
			// the reply arrived.
			request.view = U.getContentView();

			// Send server request
			ServerRequests.REVIEWS_SCREEN.handle(request);
		} else {
			// show cached
			U.setContentView(view, true);
		}
	}

	@Override
	public void callback(RequestInstance request, String result) {
		Document document = U.xml.parse(result);
		View view = ServerResultParser.parseScreen(document, request.view);
		ScreenCache.put(request, view);
		// If another screen is now shown, the result is still cached but not displayed.
		if (request.view == U.getContentView())
			U.setContentView(view);
	}

}
