/*
 * Shows a single offer. It always shows a fresh loader with no cache lookup, sends the request,
 * and lets callback replace the loader only if the user has not navigated away.
 */
package com.quarano.logic.requests.handlers.onserver;

import android.view.View;

import com.quarano.R;
import com.quarano.U;
import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.ServerResultParser;
import com.quarano.server.requests.ServerRequests;

public class OfferScreenHandler extends RequestHandler
{
	@Override
	protected void handle(RequestInstance request)
	{
		U.setContentView(ServerResultParser.parseScreen(getXml(R.raw.loader_offer), null), true);
		request.view = U.getContentView();
		ServerRequests.OFFER_SCREEN.handle(request);
	}
	
	@Override
	public void callback(RequestInstance request, String data)
	{
		View view = ServerResultParser.parseScreen(U.xml.parse(data), request.view);
		if (request.view == U.getContentView())
			U.setContentView(view);
	}
}
