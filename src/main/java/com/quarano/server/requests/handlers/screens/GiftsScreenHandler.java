/*
 * Builds the gifts screen as XML for one page of one of two tabs. Tab 0 pages through the shared
 * birthday-sorted follow list, and any other tab pages through gift requests queried by skip and
 * limit. The first page (skip 0) also carries the title bar, tab strip and nav footer. Later pages
 * return only feeds through the two-argument toXmlString form.
 */
package com.quarano.server.requests.handlers.screens;

import com.quarano.U;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;
import com.quarano.server.feeds.GiftFeed;
import com.quarano.server.feeds.NavBarFeed;
import com.quarano.server.feeds.SpinnerFeed;
import com.quarano.server.feeds.TabFeed;
import com.quarano.server.feeds.TitleFeed;
import com.quarano.server.feeds.UserFeed;
import com.quarano.server.parse.Follow;
import com.quarano.server.parse.Gifts;
import com.quarano.server.requests.ServerRequestHandler;
import com.quarano.server.requests.ServerResult;
import com.parse.ParseObject;

import java.util.List;

public class GiftsScreenHandler extends ServerRequestHandler {
	@Override
	public String getServerResults(RequestInstance requestInstance) {
		int tab = U.parseInt(requestInstance.args[0]);
		int skip;
		int limit;

		// With only the tab argument this is a first load, using skip 0 and a page of five times
		// pageSize; otherwise args 1 and 2 carry the skip and limit that an earlier spinner feed
		// supplied.
		if (requestInstance.args.length == 1) {
			skip = 0;
			limit = pageSize * 5;
		} else {
			skip = U.parseInt(requestInstance.args[1].toString());
			limit = U.parseInt(requestInstance.args[2].toString());
		}

		ServerResult result = new ServerResult();

		if (skip == 0) {
			result.setHeader(new TitleFeed(
					"GIFTit", true,
					new TitleFeed.Button("action_icon_red_back",
							Requests.BACK),
					new TitleFeed.Button[] { new TitleFeed.Button(
							"action_icon_red_replay", Requests.REFRESH) }));

			result.addFeed(new TabFeed("tab_giftit", Requests.REFRESH.create(),
					false, new TabFeed.Tab[] { new TabFeed.Tab("Birthdays"),
							new TabFeed.Tab("GIFTit Requests") }));

			result.setFooter(new NavBarFeed(4));
		}

		if (tab == 0) {
			int i = skip;
			// The loop stops at whichever comes first, the page end or the list end; for example,
			// skip 20 and limit 10 on a 25-entry list add indices 20 to 24.
			for (; i < skip + limit && i < Follow.sortedByBirthdayList.size(); i++)
				result.addFeed(new UserFeed(UserFeed.Types.BIRTHDAY,
						Follow.sortedByBirthdayList.get(i)));

			// i stays below the list size only when the page filled before the list ran out, so a
			// spinner is offered just when birthdays remain.
			if (i < Follow.sortedByBirthdayList.size())
				result.setSpinnerFeed(new SpinnerFeed(Requests.GIFTS_SCREEN,
						tab, skip + limit, limit));
		} else {
			List<ParseObject> giftRequests = Gifts
					.selectRequests(skip, limit);

			for (ParseObject po : giftRequests)
				result.addFeed(new GiftFeed(po));
			// A full page is taken to mean more requests may exist, so a final page of exactly
			// limit rows yields one more spinner, which then loads an empty page.
			if (giftRequests.size() == limit)
				result.setSpinnerFeed(new SpinnerFeed(Requests.GIFTS_SCREEN,
						tab, skip + limit, limit));
		}

		return skip == 0 ? result.toXmlString(ServerResult.Types.SUCCESSED) : result
				.toXmlString(ServerResult.Types.SUCCESSED, true);
	}
}
