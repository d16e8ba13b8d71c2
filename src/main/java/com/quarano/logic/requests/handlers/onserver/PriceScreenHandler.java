/*
 * Shows a price screen. A one-argument request is a first open that uses the cache or a loader
 * plus a server request. Longer requests reuse the current view as the target. callback always
 * caches the parsed reply and displays it only if the target is still current.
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

public class PriceScreenHandler extends RequestHandler
{
	@Override
	protected void handle(RequestInstance request)
	{
		// The cache is read only on this one-argument path, while callback writes the cache for
		// every request length.
		if (request.args.length == 1)
		{
			View view = ScreenCache.get(request);
			if (view == null)
			{
				U.setContentView(ServerResultParser.parseScreen(getXml(R.raw.loader_price), null), true);
				request.view = U.getContentView();
				ServerRequests.PRICE_SCREEN.handle(request);
			}
			else
				U.setContentView(view, true);
		}
		else
		{
			request.view = U.getContentView();
			ServerRequests.PRICE_SCREEN.handle(request);
		}
	}
	
	@Override
	public void callback(RequestInstance request, String data)
	{
		View view = ServerResultParser.parseScreen(U.xml.parse(data), request.view);
		ScreenCache.put(request, view);
		if (request.view == U.getContentView())
			U.setContentView(view);
	}
}
