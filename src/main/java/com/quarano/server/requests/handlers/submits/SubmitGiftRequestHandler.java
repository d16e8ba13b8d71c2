/*
 * Updates a gift request's confirmed and delete flags, then loads the gift and notifies the user
 * who started it. Confirming without deleting sends a confirmation, and deleting without
 * confirming sends a rejection, but only when someone other than the starter did it.
 */
package com.quarano.server.requests.handlers.submits;

import com.quarano.U;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.server.feeds.NewsFeed;
import com.quarano.server.parse.Gifts;
import com.quarano.server.parse.News;
import com.quarano.server.parse.Users;
import com.quarano.server.requests.ServerRequestHandler;
import com.quarano.server.requests.ServerResult;
import com.parse.ParseObject;

public class SubmitGiftRequestHandler extends ServerRequestHandler {

	@Override
	public String getServerResults(final RequestInstance requestInstance) {

		String requestId = requestInstance.args[0].toString();
		boolean confirmed = U.parseBoolean(requestInstance.args[1]);
		boolean delete = U.parseBoolean(requestInstance.args[2]);
		Gifts.updateGiftRequest(requestId, confirmed, delete);

		// The gift is loaded after the update, using the request id as its id.
		ParseObject gift = Gifts.get(requestId);
		// When both flags are set, or neither is, no news is posted and the reply is still
		// SUCCESSED.
		if (confirmed && !delete)
			News.add(NewsFeed.Types.GIFT_IT_CONFIRMATION, gift
					.getParseUser("userThatStarted").getObjectId(), gift
					.getParseObject("item").getObjectId(), requestId);
		else if (delete && !confirmed
				&& !gift.getParseUser("userThatStarted").getObjectId()
						.equals(Users.getCurrent().getObjectId()))
			News.add(NewsFeed.Types.GIFT_IT_REJECT, gift.getParseUser("userThatStarted")
					.getObjectId(), gift.getParseObject("item").getObjectId(),
					requestId);

		return new ServerResult().toXmlString(ServerResult.Types.SUCCESSED);
	}

}
