/*
 * Shows the item list for a source, location or tag. A three-argument request is a first open: it
 * checks the cache, then shows a loader with a header chosen by type, and sends the request. Any
 * other argument count reuses the current content view as the target, so follow-up requests fill
 * the screen already shown. callback parses the reply into that view, caches it and displays it
 * only if it is still current.
 */
package com.quarano.logic.requests.handlers.onserver;

import android.view.View;

import com.quarano.R;
import com.quarano.U;
import com.quarano.gui.screens.ScreenCache;
import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.ServerResultParser;
import com.quarano.logic.types.Tag;
import com.quarano.logic.types.Type;
import com.quarano.server.requests.ServerRequests;

import org.w3c.dom.Document;

public class ItemsScreenHandler extends RequestHandler
{
	public static enum Types
	{
		ITEM_SOURCE, LOCATION, TAG, TAG_NAME
	}
	
	@Override
	protected void handle(RequestInstance request)
	{
		String id = request.args[0].toString();
		// args[1] must hold an exact constant name, because valueOf throws
		// IllegalArgumentException for anything else.
		Types type = Types.valueOf(request.args[1].toString());
		
		if (request.args.length == 3)
		{
			View view = ScreenCache.get(request);
			if (view == null)
			{
				Document doc = getXml(R.raw.loader_items);
				String headerText = null;
				// Header examples: a non-category tag named "shoes" gives "#SHOES", a category tag
				// gives "SHOES", TAG_NAME uses the id itself, and LOCATION falls through to
				// default as "LOCATION".
				switch (type)
				{
					case ITEM_SOURCE:
						headerText = Type.getItem(id).name.toUpperCase();
						break;
					
					case TAG:
						Tag tag = Type.getTag(id);
						headerText = (tag.isCategory ? "" : "#") + tag.name.toUpperCase();
						break;
					
					case TAG_NAME:
						headerText = "#" + id.toUpperCase();
						break;
					
					default:
						headerText = type.name();
				}
				
				doc.getElementById("header").setAttribute("text", headerText);
				// args[2] is filled only after the cache lookup, so the lookup sees the value the
				// caller passed.
				request.args[2] = Type.getVariable("icons_tab_list_grid").value;
				U.setContentView(ServerResultParser.parseScreen(doc, null), true);
				request.view = U.getContentView();
				ServerRequests.ITEMS_SCREEN.handle(request);
				
			}
			else
				U.setContentView(view, true);
		}
		else
		{
			request.view = U.getContentView();
			ServerRequests.ITEMS_SCREEN.handle(request);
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
