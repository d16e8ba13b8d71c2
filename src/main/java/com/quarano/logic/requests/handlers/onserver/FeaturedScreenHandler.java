/*
 * Opens one of several featured lists chosen by the enum name in args[0]. CATEGORIES is built
 * entirely on the device from the category tree. The other types show a titled loader, fetch from
 * the server and cache the result. The callback always caches the parsed screen, and for DEALS it
 * fires one extra request for more data while the screen is still shown.
 */
package com.quarano.logic.requests.handlers.onserver;

import android.view.View;

import com.quarano.R;
import com.quarano.U;
import com.quarano.gui.screens.FeedsScreen;
import com.quarano.gui.screens.ScreenCache;
import com.quarano.logic.cells.Cell;
import com.quarano.logic.cells.TagCell;
import com.quarano.logic.feeds.CellsGridFeed;
import com.quarano.logic.feeds.Feed;
import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.requests.ServerResultParser;
import com.quarano.logic.types.CategoryTree;
import com.quarano.logic.types.Type;
import com.quarano.server.requests.ServerRequests;

import java.util.Arrays;
import java.util.Comparator;

import org.w3c.dom.Document;

public class FeaturedScreenHandler extends RequestHandler {
	/**
	 * Matched against args[0] by name. An unknown name makes valueOf throw
	 * IllegalArgumentException.
	 */
	public enum Types {
		DEALS, POPULAR_ITEMS, FEATURED_USERS, POPULAR_STORES, CATEGORIES, PEOPLE
	}

	@Override
	protected void handle(RequestInstance requestInstance) {
		if (requestInstance.args.length == 2) {

			// args[1] is replaced before the cache lookup: PEOPLE uses tab_people, and every other
			// type uses gender_filter.
			requestInstance.args[1] = Types.valueOf(requestInstance.args[0].toString()) == Types.PEOPLE ? Type.getVariable("tab_people").value : Type.getVariable("gender_filter").value;

			View screen = ScreenCache.get(requestInstance);
			if (screen == null) {
				Document d = getXml(R.raw.loader_featured);

				switch (Types.valueOf(requestInstance.args[0].toString())) {
				case DEALS:
					d.getElementById("title").setAttribute("text", "SPECIAL DEALS");
					break;
				case POPULAR_ITEMS:
					d.getElementById("title").setAttribute("text", "MOST WANTED ITEMS");
					break;
				case FEATURED_USERS:
					d.getElementById("title").setAttribute("text", "FEATURED");
					break;
				case POPULAR_STORES:
					d.getElementById("title").setAttribute("text", "POPULAR STORES");
					break;
				// CATEGORIES returns early: the grid is built from the local category tree, with
				// no server request and no caching.
				case CATEGORIES:
					d.getElementById("title").setAttribute("text", "CATEGORIES");
					U.setContentView(ServerResultParser.parseScreen(d, null), true);
					FeedsScreen feedsScreen = U.getFeedsScreen();

					CategoryTree[] cts = CategoryTree.get(null);
					Cell[] cells = new Cell[cts.length];
					int i = 0;
					for(CategoryTree ct : cts)
						cells[i++] = new TagCell(ct.tag.id, 3.1f);

					// Ascending by tag.order, as in the explore screen's category row.
					Arrays.sort(cells, new Comparator<Cell>() {

						@Override
						public int compare(Cell c0, Cell c1) {
							return ((TagCell) c0).tag.order - ((TagCell) c1).tag.order;
						}
					});
					feedsScreen.updateFeeds(Arrays.asList((Feed) new CellsGridFeed(cells, true)));
					return;
				case PEOPLE:
					// PEOPLE swaps in its own loader, and its title is left unchanged.
					d = getXml(R.raw.loader_featured_people);
					break;
				}

				U.setContentView(ServerResultParser.parseScreen(d, null), true);

				requestInstance.view = U.getContentView();
				ServerRequests.FEATURED_SCREEN.handle(requestInstance);
			} else
				U.setContentView(screen, true);
		} else {
			requestInstance.view = U.getContentView();
			ServerRequests.FEATURED_SCREEN.handle(requestInstance);
		}
	}

	@Override
	public void callback(RequestInstance requestInstance, String serverResult) {
		View screen = ServerResultParser.parseScreen(U.xml.parse(serverResult), requestInstance.view);
		// Unlike the comments screen, the result is cached even when the user has already left it.
		ScreenCache.put(requestInstance, screen);

		boolean stillShown = requestInstance.view == U.getContentView();
		if (stillShown)
			U.setContentView(screen);

		// The DEALS follow-up has four arguments, so its own callback skips this block and does
		// not repeat.
		if (stillShown && requestInstance.args.length == 2 && Types.valueOf(requestInstance.args[0].toString()) == Types.DEALS) {
			Requests.FEATURED_SCREEN.executeIgnorePush(Types.DEALS, requestInstance.args[1], -1, 0);
		}
	}

}
