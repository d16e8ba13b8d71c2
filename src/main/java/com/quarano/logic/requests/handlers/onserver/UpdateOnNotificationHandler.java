/*
 * Reacts to a notification. handle drops the cached news screen and asks the server for fresh
 * data. callback stores the returned objects and invalidates the GUI. For comment-type
 * notifications it also refreshes an open comments screen silently. It finishes a pending paypal
 * purchase on a cleared back stack that holds only the home screen.
 */
package com.quarano.logic.requests.handlers.onserver;

import com.quarano.U;
import com.quarano.gui.screens.ScreenCache;
import com.quarano.logic.requests.BackStack;
import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.requests.ServerResultParser;
import com.quarano.logic.requests.handlers.forms.BuyFormHandler;
import com.quarano.logic.types.Type;
import com.quarano.server.feeds.NewsFeed;
import com.quarano.server.requests.ServerRequests;

import org.w3c.dom.Document;

public class UpdateOnNotificationHandler extends RequestHandler {

	@Override
	protected void handle(RequestInstance request) {
		// Clear cached pages
		ScreenCache.remove(Requests.NEWS_SCREEN);

		// Send server request
		ServerRequests.UPDATE_ON_NOTIFICATION.handle(request);
	}

	@Override
	public void callback(RequestInstance request, String result) {
		// Parse results
		Document document = U.xml.parse(result);
		ServerResultParser.parseObjects(document);
		
		// Invalidate old gui
		U.invalidate();

		// If we were on the comments screen and got a comment notification, refresh it
		if (BackStack.last() != null && BackStack.last().request == Requests.COMMENTS_SCREEN) {
			if (request.args[0] != null) {
				// args[0] holds a NewsFeed.Types ordinal as text, so "0" selects the first
				// constant.
				switch (NewsFeed.Types.values()[U.parseInt(request.args[0])]) {
				case COMMENT:
				case GIFT_IT_COMMENT:
				case ORDER_COMMENT:
				case OFFER_COMMENT:
					Requests.SILENT_REFRESH.execute();
					break;
				default:
					break;
				}
			}
		}

		// paypal_done is reset after this check whether or not it ran, so one set flag resumes the
		// purchase at most once.
		if (U.parseBoolean(Type.getVariable("paypal_done").value) && BuyFormHandler.lastItem != null) {
			// complete purchase in new clean state
			BackStack.clear();
			BackStack.push(Requests.HOME_SCREEN.create());
			Requests.BUY_FORM.execute("", 5);
		}

		// Done
		Type.getVariable("paypal_done").value = false;
	}
}
