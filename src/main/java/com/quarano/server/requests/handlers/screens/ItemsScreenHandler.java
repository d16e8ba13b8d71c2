/*
 * Builds a paged item listing keyed by a source item, a location, a tag id or a tag name. It is
 * shown either as a grid of cells or as full item feeds with comments. Offers are attached before
 * rendering. A spinner carrying all arguments, with skip advanced by limit, follows a full page,
 * and the first page also gets a title bar and nav footer.
 */
package com.quarano.server.requests.handlers.screens;

import com.quarano.U;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;
import com.quarano.server.cells.ItemCell;
import com.quarano.server.feeds.CellsGridFeed;
import com.quarano.server.feeds.ItemFeed;
import com.quarano.server.feeds.NavBarFeed;
import com.quarano.server.feeds.SpinnerFeed;
import com.quarano.server.feeds.TitleFeed;
import com.quarano.server.parse.Comments;
import com.quarano.server.parse.Items;
import com.quarano.server.parse.Offers;
import com.quarano.server.parse.Tags;
import com.quarano.server.requests.ServerRequestHandler;
import com.quarano.server.requests.ServerResult;
import com.parse.ParseObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ItemsScreenHandler extends ServerRequestHandler {
	/**
	 * Names what the first argument identifies; requests pass the constant's name, which valueOf
	 * resolves.
	 */
	public enum Types {
		ITEM_SOURCE, LOCATION, TAG, TAG_NAME;
	}

	@Override
	public String getServerResults(RequestInstance requestInstance) {
		String objectId = requestInstance.args[0].toString();
		Types type = Types.valueOf(requestInstance.args[1].toString());
		int iconsTab = U.parseInt(requestInstance.args[2]);
		int skip;
		int limit;

		// Three arguments mean a first load with skip 0 and three times pageSize; otherwise args 3
		// and 4 hold skip and limit.
		if (requestInstance.args.length == 3) {
			skip = 0;
			limit = pageSize * 3;
		} else {
			skip = U.parseInt(requestInstance.args[3]);
			limit = U.parseInt(requestInstance.args[4]);
		}

		ServerResult result = new ServerResult();

		String title = null;
		List<ParseObject> items;
		switch (type) {
		case ITEM_SOURCE:
			// The title is read from the source item's name, so the item found by objectId must
			// exist and have a name.
			title = Items.get(objectId).getString("name").toUpperCase();
			items = Items.selectBySource(objectId, skip, limit);
			break;
		case LOCATION:
			title = objectId.toUpperCase();
			items = Items.selectByLocation(objectId, skip, limit);
			break;
		default:
			ParseObject po = null;

			if (type == Types.TAG)
				po = Tags.get(objectId);
			else
				po = Tags.getByName(objectId);

			// An unknown tag gives an empty list under a placeholder title, which produces no item
			// feeds and no spinner.
			if (po == null) {
				title = "UNKONWN";
				items = Arrays.asList(new ParseObject[0]);
			} else {
				// Category tags are titled by name alone, while other tags get a leading hash; for
				// example, a tag named sale becomes #SALE.
				title = (po.getBoolean("isCategory") ? "" : "#")
						+ po.getString("name").toUpperCase();
				items = Items.selectByTag(po.getObjectId(), skip, limit);
			}
			break;
		}

		Offers.addOffersToItems(items);

		// Tab 0 adds a grid only when items exist; any other tab renders each item as an ItemFeed
		// with its comments.
		if (iconsTab == 0) {
			if (items.size() > 0)
				result.addFeed(new CellsGridFeed(
						ItemCell.fromItems(items, 2.2f, false), false));
		} else {
			Map<String, List<ParseObject>> comments = Comments
					.selectItemsComments(items);
			for (ParseObject it : items)
				result.addFeed(new ItemFeed(it, comments.get(it
						.getObjectId()), false));
		}

		if (items.size() == limit)
			result.setSpinnerFeed(new SpinnerFeed(Requests.ITEMS_SCREEN,
					objectId, type, iconsTab, skip + limit, limit));

		String s;
		if (skip == 0) {
			result
					.setHeader(new TitleFeed(title, true,
							new TitleFeed.Button("action_icon_red_back",
									Requests.BACK),
							new TitleFeed.Button[] { new TitleFeed.Button(
									"action_icon_red_replay",
									Requests.REFRESH) }));

			result.setFooter(new NavBarFeed(0));

			s = result.toXmlString(ServerResult.Types.SUCCESSED);
		} else
			s = result.toXmlString(ServerResult.Types.SUCCESSED, true);

		return s;
	}
}
