/*
 * Shows the news tab. A two-argument request is rebuilt from the stored tab and filter variables,
 * checked against the cache, and sent, usually after a loader layout is shown. Any other argument
 * count sends the request against the current view. callback clears the unread counter and shows
 * the parsed reply only while the user is still on the target view.
 */
package com.quarano.logic.requests.handlers.onserver;

import android.view.View;

import com.quarano.R;
import com.quarano.U;
import com.quarano.gui.screens.FeedsScreen;
import com.quarano.gui.screens.ScreenCache;
import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.ServerResultParser;
import com.quarano.logic.types.Type;
import com.quarano.server.requests.ServerRequests;

public class NewsScreenHandler extends RequestHandler
{
	@Override
	protected void handle(RequestInstance request)
	{
		if (request.args.length == 2)
		{
			// The request is replaced by a new one carrying (tab, filter). The filter is forced to
			// 0 on tab 0, so tab "0" with filter "3" gives (0, 0), while tab "1" gives (1, 3).
			request = request.request.create(Type.getVariable("tab_news").value,
			    U.parseInt(Type.getVariable("tab_news").value) == 0 ? Integer.valueOf(0) : Type.getVariable(
			        "tab_news_filter").value);
			
			View view = ScreenCache.get(request);
			if (view == null)
			{
				// The loader is skipped on refresh or while a FeedsScreen is already loading, so
				// the visible screen becomes the target. Store users on tab 1 get the filter
				// loader.
				if (!request.isRefresh()
				    && !(U.getContentView() instanceof FeedsScreen && U.getFeedsScreen().isLoading()))
					if (U.parseInt(Type.getVariable("tab_news").value) == 1
					    && Type.getCurrentUser() != null && Type.getCurrentUser().isStore)
						U.setContentView(ServerResultParser.parseScreen(getXml(R.raw.loader_news_filter), null),
						    true);
					else
						U.setContentView(ServerResultParser.parseScreen(getXml(R.raw.loader_news), null), true);
				request.view = U.getContentView();
				ServerRequests.NEWS_SCREEN.handle(request);
			}
			else
				U.setContentView(view, true);
		}
		else
		{
			request.view = U.getContentView();
			ServerRequests.NEWS_SCREEN.handle(request);
		}
	}
	
	@Override
	public void callback(RequestInstance request, String data)
	{
		// Any reply, whatever its content, resets the unread_news counter.
		Type.getVariable("unread_news").value = 0;
		View view = ServerResultParser.parseScreen(U.xml.parse(data), request.view);
		if (request.view == U.getContentView())
			U.setContentView(view);
	}
}
