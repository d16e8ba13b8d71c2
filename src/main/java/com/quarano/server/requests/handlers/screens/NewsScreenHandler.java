/*
 * Builds the news screen as XML with two tabs. Tab 0 lists grouped news from followed users in one
 * unpaged call. Tab 1 lists the user's own news, filtered by tabFilter and paged by skip and
 * limit. A two-argument request is a first load and adds the header, tab strips and footer, while
 * longer requests carry skip and limit from a spinner. Showing tab 1 also clears unread news on
 * the executor thread.
 */
package com.quarano.server.requests.handlers.screens;

import com.quarano.U;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;
import com.quarano.server.feeds.FollowingNewsFeed;
import com.quarano.server.feeds.NavBarFeed;
import com.quarano.server.feeds.NewsFeed;
import com.quarano.server.feeds.SpinnerFeed;
import com.quarano.server.feeds.TabFeed;
import com.quarano.server.feeds.TitleFeed;
import com.quarano.server.parse.News;
import com.quarano.server.parse.Offers;
import com.quarano.server.parse.Users;
import com.quarano.server.requests.ServerRequestHandler;
import com.quarano.server.requests.ServerResult;
import com.parse.ParseObject;

import java.util.List;

public class NewsScreenHandler extends ServerRequestHandler {
	@Override
	public String getServerResults(RequestInstance requestInstance) {
		int tab = U.parseInt(requestInstance.args[0]);
		int tabFilter = U.parseInt(requestInstance.args[1]);

		int skip;
		int limit;

		ServerResult result = new ServerResult();

		if (requestInstance.args.length == 2) {
			skip = 0;
			limit = pageSize * 5;

			result
					.setHeader(new TitleFeed("NEWS", true, null,
							new TitleFeed.Button[] { new TitleFeed.Button(
									"action_icon_red_replay",
									Requests.REFRESH) }));

			// The tab strip's request targets the other tab and keeps the current filter, since
			// (tab + 1) % 2 maps 0 to 1 and 1 to 0.
			result.addFeed(new TabFeed("tab_news", Requests.NEWS_SCREEN
					.create((tab + 1) % 2, tabFilter), false,
					new TabFeed.Tab[] { new TabFeed.Tab("Following"),
							new TabFeed.Tab("You") }));

			// The filter strip is added only on tab 1 and only for a current user flagged isStore;
			// it requests tab 1 with the current filter.
			if (tab == 1 && (Users.getCurrent() != null)
					&& Users.getCurrent().getBoolean("isStore"))
				result
						.addFeed(new TabFeed(
								"tab_news_filter",
								Requests.NEWS_SCREEN.create(1,
										tabFilter),
								true,
								new TabFeed.Tab[] { new TabFeed.Tab("All"),
										new TabFeed.Tab("Wants"),
										new TabFeed.Tab("Messages"),
										new TabFeed.Tab("Comments"),
										new TabFeed.Tab("Order Comments"),
										new TabFeed.Tab("Order"),
										new TabFeed.Tab("Likes") }));

			result.setFooter(new NavBarFeed(3));
		} else {
			skip = U.parseInt(requestInstance.args[2]);
			limit = U.parseInt(requestInstance.args[3]);
		}

		if (tab == 0) {
			// Following news is loaded in one call without skip or limit, so this tab never gets a
			// spinner.
			ParseObject[][] news = News.selectFollowing();
			for (int i = 0; i < news.length; i++)
				result.addFeed(new FollowingNewsFeed(news[i]));
		} else {
			List<ParseObject> news = News.select(tabFilter, skip, limit);

			if (news != null && !news.isEmpty()) {
				Offers.addOffersToItems(news, "ItemID");
				for (ParseObject n : news) {
					// The stored Type integer indexes NewsFeed.Types by ordinal, so stored values
					// must stay in step with the enum's declaration order.
					NewsFeed.Types t = NewsFeed.Types.values()[n
							.getInt("Type")];
					// News without an acting user are only shown for the open-screen types
					if ((n.getParseUser("UserDidID") != null)
							|| (t == NewsFeed.Types.OPEN_EXPLORE)
							|| (t == NewsFeed.Types.OPEN_EXPLORE_DEALS)
							|| (t == NewsFeed.Types.OPEN_ITEM))
						result.addFeed(new NewsFeed(n));
				}
			} else
				result.addFeed(new NewsFeed(null));

			// Clearing unread news is handed to the executor thread, so this response does not
			// wait for it.
			U.runOnExecutorThread(new Runnable() {
				@Override
				public void run() {
					News.clearUnread();
				}
			});

			// The spinner repeats the original tab and filter arguments with skip advanced by
			// limit, and is offered only after a full page.
			if (news != null && news.size() == limit)
				result.setSpinnerFeed(new SpinnerFeed(Requests.NEWS_SCREEN,
						requestInstance.args[0], requestInstance.args[1],
						skip + limit, limit));
		}

		return skip == 0 ? result.toXmlString(ServerResult.Types.SUCCESSED) : result
				.toXmlString(ServerResult.Types.SUCCESSED, true);
	}

}
