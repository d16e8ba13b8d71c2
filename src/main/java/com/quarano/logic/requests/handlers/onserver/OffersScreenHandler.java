package com.quarano.logic.requests.handlers.onserver;

import android.view.View;

import com.quarano.R;
import com.quarano.U;
import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.ServerResultParser;
import com.quarano.logic.types.Type;
import com.quarano.server.requests.ServerRequests;

/**
 * Shows the offers tab. args[0] is always replaced by the stored tab_offers value. A one-argument
 * request shows a loader chosen by whether the current user is a store, and longer requests reuse
 * the current view. No result is cached.
 */
public class OffersScreenHandler extends RequestHandler
{
	@Override
	protected void handle(RequestInstance request)
	{
		// This runs before the length check, so both branches send the current tab regardless of
		// what the caller passed.
		request.args[0] = Type.getVariable("tab_offers").value.toString();
		
		if (request.args.length == 1)
		{
			// Type.getCurrentUser() must be non-null here, because its isStore field picks the
			// loader.
			U.setContentView(ServerResultParser.parseScreen(getXml(Type.getCurrentUser().isStore ? R.raw.loader_offers_store
			    : R.raw.loader_offers_user), null), true);
			
			request.view = U.getContentView();
			ServerRequests.OFFERS_SCREEN.handle(request);
		}
		else
		{
			request.view = U.getContentView();
			ServerRequests.OFFERS_SCREEN.handle(request);
		}
	}
	
	@Override
	public void callback(RequestInstance request, String data)
	{
		View view = ServerResultParser.parseScreen(U.xml.parse(data), request.view);
		if (request.view == U.getContentView())
			U.setContentView(view);
	}
}
