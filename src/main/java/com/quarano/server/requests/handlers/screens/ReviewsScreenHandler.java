/*
 * Lists reviews of the user whose id is args[0] as paged XML. The first request uses three times
 * the page size and adds a title built from the user's name in capitals, so a name "shop" gives
 * "SHOP'S REVIEWS". Later requests carry skip and limit and get only the review rows.
 */
package com.quarano.server.requests.handlers.screens;

import com.quarano.U;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;
import com.quarano.server.feeds.ReviewFeed;
import com.quarano.server.feeds.SpinnerFeed;
import com.quarano.server.feeds.TitleFeed;
import com.quarano.server.parse.Users;
import com.quarano.server.requests.ServerRequestHandler;
import com.quarano.server.requests.ServerResult;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.List;

public class ReviewsScreenHandler extends ServerRequestHandler {

	@Override
	public String getServerResults(RequestInstance requestInstance) {
		String userId;
		// A null argument is kept as a null id instead of calling toString on it, and that id is
		// then passed unchanged to Users.get and Users.selectReviews.
		if(requestInstance.args[0] == null)
			userId = null;
		else
			userId = requestInstance.args[0].toString();
		ParseUser pu = Users.get(userId);

		int skip, limit;
		if (requestInstance.args.length == 1) {
			skip = 0;
			limit = pageSize * 3;
		}
		else {
			skip = U.parseInt(requestInstance.args[1]);
			limit = U.parseInt(requestInstance.args[2]);
		}
		
		ServerResult result = new ServerResult();
		List<ParseObject> reviews = Users.selectReviews(userId, skip, limit);
		for (ParseObject po: reviews) {
			result.addFeed(new ReviewFeed(po));
		}
		// A full page adds a spinner for the same user at offset skip plus limit. A short page
		// ends the paging.
		if (reviews.size() == limit)
			result.setSpinnerFeed(new SpinnerFeed(Requests.REVIEWS_SCREEN, userId, skip + limit, limit));

		// The header, with its back button and no extra buttons, is built only at offset zero.
		if (skip == 0) {
			result.setHeader(new TitleFeed((pu.getString("name")).toUpperCase() + "'S REVIEWS", true, 
					new TitleFeed.Button("action_icon_red_back", Requests.BACK), 
					null));
			
			return result.toXmlString(ServerResult.Types.SUCCESSED);
		} else {
			return result.toXmlString(ServerResult.Types.SUCCESSED, true);
		}
	}
}
