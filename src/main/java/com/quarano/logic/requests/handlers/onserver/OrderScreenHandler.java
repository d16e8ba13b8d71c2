/*
 * Shows one order. It uses the cached view when present, otherwise a loader plus a server request.
 * callback parses, caches and conditionally displays the reply. For a store user it then marks the
 * order as opened locally.
 */
package com.quarano.logic.requests.handlers.onserver;

import android.view.View;

import com.quarano.R;
import com.quarano.U;
import com.quarano.gui.screens.ScreenCache;
import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.ServerResultParser;
import com.quarano.logic.types.Order;
import com.quarano.logic.types.Type;
import com.quarano.server.requests.ServerRequests;

public class OrderScreenHandler extends RequestHandler
{
	@Override
	protected void handle(RequestInstance request)
	{
		View view = ScreenCache.get(request);
		if (view == null)
		{
			U.setContentView(ServerResultParser.parseScreen(getXml(R.raw.loader_order), null), true);
			request.view = U.getContentView();
			ServerRequests.ORDER_SCREEN.handle(request);
		}
		else
			U.setContentView(view, true);
	}
	
	@Override
	public void callback(RequestInstance request, String data)
	{
		View view = ServerResultParser.parseScreen(U.xml.parse(data), request.view);
		ScreenCache.put(request, view);
		if (request.view == U.getContentView())
			U.setContentView(view);
		
		// args[0] must name an order known to Type.getOrder, since its hasOpened field is read
		// without a null check.
		Order order = Type.getOrder(request.args[0].toString());
		if (Type.getCurrentUser().isStore && !order.hasOpened)
		{
			order.hasOpened = true;
		}
	}
}
