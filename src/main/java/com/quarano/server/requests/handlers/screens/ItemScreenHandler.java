/*
 * Builds the single-item screen as XML. It holds the item feed with its offer and all comments,
 * then a horizontal scroller of related items, and a title bar and item footer unless only an
 * update was requested. The related list depends on the screen the user came from: explore and
 * featured get featured deals, and anything else gets other items found through the item's
 * sourceItem. An unknown item id yields a FAILED result with no feeds.
 */
package com.quarano.server.requests.handlers.screens;

import com.quarano.U;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;
import com.quarano.server.cells.FeaturedCell;
import com.quarano.server.cells.ItemCell;
import com.quarano.server.feeds.ActionFeed;
import com.quarano.server.feeds.CellsScrollerFeed;
import com.quarano.server.feeds.ItemFeed;
import com.quarano.server.feeds.ItemFooterFeed;
import com.quarano.server.feeds.TitleFeed;
import com.quarano.server.parse.Comments;
import com.quarano.server.parse.Items;
import com.quarano.server.parse.Offers;
import com.quarano.server.requests.ServerRequestHandler;
import com.quarano.server.requests.ServerResult;
import com.quarano.server.types.Comment;
import com.parse.ParseObject;

import java.util.List;

public class ItemScreenHandler extends ServerRequestHandler {
	@Override
	public String getServerResults(RequestInstance requestInstance) {
		String itemId = requestInstance.args[0].toString();
		boolean justUpdate = U.parseBoolean(requestInstance.args[1]);
		Requests lastRequest;

		// A null third argument counts as coming from the explore screen; a non-null value must be
		// the exact name of a Requests constant, or valueOf throws.
		if (requestInstance.args[2] == null)
			lastRequest = Requests.EXPLORE_SCREEN;
		else
			lastRequest = Requests.valueOf(requestInstance.args[2]
					.toString());

		ServerResult result = new ServerResult();
		ParseObject item = Items.get(itemId);

		String s;
		if (item != null) {
			// With justUpdate set, the item feed, header and footer are skipped and the result is
			// serialised with the update flag, so only the related-items feeds are sent.
			if (!justUpdate) {
				Offers.addOfferToItem(item);

				List<ParseObject> comments = Comments
						.select(Comment.Types.ITEM, itemId, 0, Integer.MAX_VALUE);
				result.addFeed(new ItemFeed(item, comments, true));
			}

			try {
				switch (lastRequest) {
				case EXPLORE_SCREEN:
				case FEATURED_SCREEN:
					List<ParseObject> items = Items.selectFeatured(0, 0,
							Integer.MAX_VALUE);
					if (items != null && !items.isEmpty()) {
						result.addFeed(new ActionFeed(
								ActionFeed.Types.TITLE,
								"Special deals you might like", null,
								Requests.NOTHING, null, null));
						result.addFeed(new CellsScrollerFeed(
								"items", FeaturedCell.fromFeatured(
										items, 3.5f, false)));
						result.addFeed(new ActionFeed(
								ActionFeed.Types.LINK, "", null,
								Requests.NOTHING, null, null));
					}
					break;
				default:
					items = Items.selectOtherStoreItems(item
							.getParseObject("sourceItem"), 0, 50);
					if (items != null && !items.isEmpty()) {
						result.addFeed(new ActionFeed(
								ActionFeed.Types.TITLE,
								"Other items you might like", null,
								Requests.NOTHING, null, null));
						result.addFeed(new CellsScrollerFeed(
								"items", ItemCell.fromItems(
										items, 3.5f, false)));
						result.addFeed(new ActionFeed(
								ActionFeed.Types.LINK, "", null,
								Requests.NOTHING, null, null));
					}
					break;
				}
			} catch (NullPointerException e) {
				List<ParseObject> items = Items.selectOtherStoreItems(item
						.getParseObject("sourceItem"), 0, 50);
				if (items != null && !items.isEmpty()) {
					result.addFeed(new ActionFeed(ActionFeed.Types.TITLE,
							"Other items you might like", null,
							Requests.NOTHING, null, null));
					result.addFeed(new CellsScrollerFeed("items",
							ItemCell.fromItems(items, 3.5f, false)));
				}
			}

			if (!justUpdate) {
				result
						.setHeader(new TitleFeed(item
								.getString("name") == null ? "ITEM" : item
								.getString("name").toUpperCase(),
								true, new TitleFeed.Button(
										"action_icon_red_back",
										Requests.BACK), new TitleFeed.Button[] {
										new TitleFeed.Button(
												"action_icon_red_replay",
												Requests.REFRESH),
										new TitleFeed.Button(
												"action_icon_red_share",
												Requests.SUBMIT_SHARE, item
														.getObjectId()) }));

				result.setFooter(new ItemFooterFeed(item));
			}

			s = result.toXmlString(ServerResult.Types.SUCCESSED, justUpdate);
		} else
			s = result.toXmlString(ServerResult.Types.FAILED);

		return s;
	}
}
