/*
 * Opens one item's screen. With no cached view, it either builds a provisional FeedsScreen from
 * the locally known item and its owner, or shows a generic loader layout, and then passes the
 * request to ServerRequests.ITEM_SCREEN. callback parses the server's XML into the view recorded
 * in request.view and caches it. It swaps the result in only while that view is still on screen. A
 * non-success reply steps back and shows a popup.
 */
package com.quarano.logic.requests.handlers.onserver;

import android.view.View;

import com.quarano.R;
import com.quarano.U;
import com.quarano.gui.dialogs.PopupDialog;
import com.quarano.gui.feeds.item.UserTitleFeedView;
import com.quarano.gui.screens.FeedsScreen;
import com.quarano.gui.screens.ScreenCache;
import com.quarano.logic.feeds.Feed;
import com.quarano.logic.feeds.ItemFeed;
import com.quarano.logic.feeds.ItemFooterFeed;
import com.quarano.logic.feeds.SpinnerFeed;
import com.quarano.logic.feeds.TitleFeed;
import com.quarano.logic.requests.BackStack;
import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.requests.ServerResultParser;
import com.quarano.logic.types.Item;
import com.quarano.logic.types.Type;
import com.quarano.server.requests.ServerRequests;

import java.util.Arrays;

import org.w3c.dom.Document;

public class ItemScreenHandler extends RequestHandler
{
	@Override
	protected void handle(RequestInstance request)
	{
		// args[2] gets the previous back-stack entry's request; when there is none, args[2] keeps
		// whatever value it already held.
		if (BackStack.prev() != null)
			request.args[2] = BackStack.prev().request;
		
		// A cache hit is shown directly and no server request is made.
		View view = ScreenCache.get(request);
		if (view == null)
		{
			Item item = Type.getItem(request.args[0].toString());
			// The local screen is built only when the item is known, its owner user is known, and
			// this is not a refresh, so a refresh always takes the loader path below.
			if (!(item == null || !(Type.getUser(item.userId) != null) || request.isRefresh()))
			{
				// The title falls back to "ITEM" for an empty name, and the trailing SpinnerFeed
				// stands in for content still to come from the server.
				FeedsScreen feedsScreen = new FeedsScreen(U.getContext(), new TitleFeed(
				    U.emptyStr(item.name) ? "ITEM" : item.name.toUpperCase(), true,
				    new TitleFeed.Button("action_icon_red_back", Requests.BACK.create()), new TitleFeed.Button[] {
				        new TitleFeed.Button("action_icon_red_replay", Requests.REFRESH.create()),
				        new TitleFeed.Button("action_icon_red_share", Requests.SUBMIT_SHARE.create(item.id)) }),
				    Arrays.asList(new Feed[] { new ItemFeed(item, true), new SpinnerFeed(1E-6f, false) }),
				    new ItemFooterFeed(item), false);
				
				// The provisional screen is cached right away; callback later overwrites this
				// entry with the parsed result.
				ScreenCache.put(request, feedsScreen);
				
				U.setContentView(feedsScreen);
				U.getFeedsScreen().setFeedsViewScrollY(UserTitleFeedView.layoutParams.height);
				// request.view marks the placeholder, so callback can tell whether the user has
				// since moved to another screen.
				request.view = U.getContentView();
				// args[1] tells the server request which path was taken: true here, false on the
				// loader path.
				request.args[1] = true;
				ServerRequests.ITEM_SCREEN.handle(request);
				
			}
			else
			{
				U.setContentView(ServerResultParser.parseScreen(getXml(R.raw.loader_item), null), true);
				request.view = U.getContentView();
				request.args[1] = false;
				ServerRequests.ITEM_SCREEN.handle(request);
			}
		}
		else
			U.setContentView(view, true);
	}
	
	@Override
	public void callback(RequestInstance request, String data)
	{
		U.getFeedsScreen();
		Document resultXml = U.xml.parse(data);
		
		if (ServerResultParser.getResultType(resultXml) == ServerResultParser.Types.SUCCESSED)
		{
			View view = ServerResultParser.parseScreen(resultXml, request.view);
			
			ScreenCache.put(request, view);
			// Besides checking that the user is still on the placeholder, this also skips
			// re-setting the content view when parseScreen returned the same view it was given.
			if (request.view == U.getContentView())
				if (U.getContentView() != view)
					U.setContentView(view);
		}
		else
		{
			// On failure the handler goes back first, so the popup appears over the previous
			// screen.
			Requests.BACK.execute();
			PopupDialog.show("Oops!", "Item not found", "OK");
		}
	}
}
