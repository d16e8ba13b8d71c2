/*
 * Builds one page of the home item feed as XML, choosing the query from a type argument narrowed
 * by a gender argument. The types are following, all, featured, most wanted, recommended, women's
 * and men's. Most branches merge promoted items into the page. Offers and comments are then
 * attached before each item becomes an ItemFeed. The first page adds the title bar, with refresh
 * and a filter action, and the nav footer; a spinner carrying type, gender, skip plus limit, and
 * limit lets the client request the next page.
 */
package com.quarano.server.requests.handlers.screens;

import com.quarano.U;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;
import com.quarano.server.feeds.ActionFeed;
import com.quarano.server.feeds.ItemFeed;
import com.quarano.server.feeds.NavBarFeed;
import com.quarano.server.feeds.SpinnerFeed;
import com.quarano.server.feeds.TitleFeed;
import com.quarano.server.parse.Comments;
import com.quarano.server.parse.Follow;
import com.quarano.server.parse.Items;
import com.quarano.server.parse.Offers;
import com.quarano.server.parse.Tags;
import com.quarano.server.requests.ServerRequestHandler;
import com.quarano.server.requests.ServerResult;
import com.parse.ParseObject;

import java.util.List;
import java.util.Map;

public class HomeScreenHandler extends ServerRequestHandler {
	@Override
	public String getServerResults(RequestInstance requestInstance) {
		// Any exception while building the page is swallowed, and the whole request is retried
		// after a 250 ms pause with no retry limit. A failure that recurs on every attempt, such
		// as a category name absent from categoriesNameMap, keeps this loop running.
		while (true) {
			try {
				int type = U.parseInt(requestInstance.args[0]);
				int gender = U.parseInt(requestInstance.args[1]);

				int skip;
				int limit;

				// Two arguments mean a first load with skip 0 and one pageSize; otherwise args 2
				// and 3 hold the skip and limit from a previous spinner feed.
				if (requestInstance.args.length == 2) {
					skip = 0;
					limit = pageSize;
				} else {
					skip = U.parseInt(requestInstance.args[2]);
					limit = U.parseInt(requestInstance.args[3]);
				}

				ServerResult result = new ServerResult();

				List<ParseObject> items = null;
				switch (type) {
				case 0:
					items = Items.selectByFollowing(
							Follow.followingList, skip, limit);
					items = Items.addPromoted(items, 0, skip, limit);
					break;
				case 1:
					items = Items.selectAll(skip, limit);
					items = Items.addPromoted(items, 0, skip, limit);
					break;
				// Featured items are the only branch that does not go through addPromoted.
				case 2:
					items = Items.selectFeaturedItems(0, gender, skip,
							limit);
					break;
				case 3:
					// Gender 1 restricts most-wanted items to the women's category and 2 to men's,
					// while any other value passes a null category filter.
					switch (gender) {
					case 1:
						items = Items.selectMostWanted(new String[] { Tags.categoriesNameMap
								.get(
										"women's").getObjectId() }, 2,
								skip, limit);
						break;
					case 2:
						items = Items.selectMostWanted(new String[] { Tags.categoriesNameMap
								.get(
										"men's").getObjectId() }, 2,
								skip, limit);
						break;
					default:
						items = Items.selectMostWanted(null, 2, skip,
								limit);
						break;
					}
					// Here addPromoted receives the request's gender, whereas types 0 and 1 pass a
					// fixed 0, type 5 passes 1 and the default branch passes 2, matching the
					// category each queries.
					items = Items.addPromoted(items, gender, skip, limit);
					break;
				case 4:
					switch (gender) {
					case 1:
						items = Items.selectByCategories(new String[] {
								Tags.categoriesNameMap.get("recommended")
										.getObjectId(),
								Tags.categoriesNameMap.get("women's")
										.getObjectId() }, 0, 0, true, skip,
								limit);
						break;
					case 2:
						items = Items.selectByCategories(new String[] {
								Tags.categoriesNameMap.get("recommended")
										.getObjectId(),
								Tags.categoriesNameMap.get("men's")
										.getObjectId() }, 0, 0, true, skip,
								limit);
						break;
					default:
						items = Items.selectByCategories(
								new String[] { Tags.categoriesNameMap
										.get("recommended").getObjectId() },
								0, 0, true, skip, limit);
						break;
					}
					items = Items.addPromoted(items, gender, skip, limit);
					break;
				case 5:
					items = Items.selectByCategories(new String[] { Tags.categoriesNameMap
							.get(
									"women's").getObjectId() }, 0, 0, true,
							skip, limit);
					items = Items.addPromoted(items, 1, skip, limit);
					break;
				// Any type outside 0 to 5 falls through to the men's category listing.
				default:
					items = Items.selectByCategories(new String[] { Tags.categoriesNameMap
							.get(
									"men's").getObjectId() }, 0, 0, true,
							skip, limit);
					items = Items.addPromoted(items, 2, skip, limit);
					break;
				}

				Offers.addOffersToItems(items);
				Map<String, List<ParseObject>> comments = Comments
						.selectItemsComments(items);

				// items.size() is read after addPromoted has run, so whatever that call adds
				// counts toward reaching limit and offering the next page.
				if (items.size() >= limit)
					result.setSpinnerFeed(new SpinnerFeed(
							Requests.HOME_SCREEN, type, gender, skip + limit,
							limit));

				for (ParseObject it : items)
					result.addFeed(new ItemFeed(it, comments.get(it
							.getObjectId()), false));

				String s;
				if (skip == 0) {
					result
							.setHeader(new TitleFeed(
									null,
									true,
									null,
									new TitleFeed.Button[] { new TitleFeed.Button(
											"action_icon_red_replay",
											Requests.REFRESH) },
									new ActionFeed(
											ActionFeed.Types.HOME_FILTER, "",
											"", Requests.CATEGORIES_FILTER_SCREEN,
											"0", null)));

					result.setFooter(new NavBarFeed(0));

					s = result.toXmlString(ServerResult.Types.SUCCESSED);
				} else
					s = result.toXmlString(ServerResult.Types.SUCCESSED, true);

				return s;
			} catch (Exception e) {
				U.sleep(250);
			}
		}
	}
}
