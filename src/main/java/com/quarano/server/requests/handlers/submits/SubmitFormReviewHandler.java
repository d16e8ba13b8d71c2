/*
 * Records a review of a party on an order: it stores the review, links it to the order, runs the
 * "updateUserFeedback" cloud function with the party and rating, and posts a LEFT_FEEDBACK news
 * entry.
 */
package com.quarano.server.requests.handlers.submits;

import com.quarano.U;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.server.feeds.NewsFeed;
import com.quarano.server.parse.News;
import com.quarano.server.parse.Orders;
import com.quarano.server.parse.Parse;
import com.quarano.server.parse.Users;
import com.quarano.server.requests.ServerRequestHandler;
import com.quarano.server.requests.ServerResult;
import com.parse.ParseObject;

public class SubmitFormReviewHandler extends ServerRequestHandler {

	@Override
	public String getServerResults(final RequestInstance requestInstance) {

		String orderId = requestInstance.args[0].toString();
		String itemId = requestInstance.args[1].toString();
		String partyId = requestInstance.args[2].toString();
		// The rating is parsed from the argument's text, and the same int is both stored and
		// passed to the cloud function.
		int rating = U.parseInt(requestInstance.args[3].toString());
		String comment = requestInstance.args[4].toString();
		String returnValue;

		// The four steps run in order inside one try, so a failure stops the later steps without
		// undoing earlier ones, and the reply becomes FAILED.
		try {
			ParseObject review = Users.addReview(partyId, rating, comment);
			Orders.updateReview(orderId, review);
			Parse.callFunction("updateUserFeedback", "userObjectId", partyId,
					"rating", rating);
			News.add(NewsFeed.Types.LEFT_FEEDBACK, partyId, itemId, orderId);
			returnValue = new ServerResult().toXmlString(ServerResult.Types.SUCCESSED);
		} catch (Exception e) {
			returnValue = new ServerResult().toXmlString(ServerResult.Types.FAILED);
		}

		return returnValue;
	}

}
