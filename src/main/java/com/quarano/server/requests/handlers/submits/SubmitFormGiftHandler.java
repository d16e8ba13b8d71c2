/*
 * Creates a gift for an item and a recipient, attaches an optional comment and, when friends were
 * selected, registers a request to each friend along with a GIFT_IT_REQUEST news entry. Any
 * exception turns the reply into FAILED, and steps already run are not undone here.
 */
package com.quarano.server.requests.handlers.submits;

import com.quarano.logic.requests.RequestInstance;
import com.quarano.server.feeds.NewsFeed;
import com.quarano.server.parse.Comments;
import com.quarano.server.parse.Gifts;
import com.quarano.server.parse.News;
import com.quarano.server.requests.ServerRequestHandler;
import com.quarano.server.requests.ServerResult;
import com.parse.ParseObject;

import java.util.Set;

public class SubmitFormGiftHandler extends ServerRequestHandler {

	@Override
	public String getServerResults(final RequestInstance requestInstance) {

		String itemId = requestInstance.args[0].toString();
		String giftToId = requestInstance.args[1].toString();
		// The selected friend ids must arrive as a Set at position 2; any other type fails this
		// cast.
		Set<String> selected = (Set<String>) requestInstance.args[2];
		String comment = requestInstance.args[3].toString();
		String returnValue;
		try {
			// The number of selected friends is passed when the gift is created, before any
			// request is added below.
			ParseObject gift = Gifts.add(itemId, giftToId, selected.size());
			// A comment made only of whitespace is skipped.
			if (comment.trim().length() > 0) {
				Comments.addToGift(gift.getObjectId(), comment);
			}
			if (!selected.isEmpty()) {
				// addMyRequest runs once, before the per-friend loop, and only when at least one
				// friend was selected.
				Gifts.addMyRequest(gift);
				for (String friendId : selected) {
					Gifts.addRequest(gift, friendId);
					News.add(NewsFeed.Types.GIFT_IT_REQUEST, friendId, itemId, gift
							.getObjectId());
				}
			}
			returnValue = new ServerResult().toXmlString(ServerResult.Types.SUCCESSED);
		} catch (Exception e) {
			returnValue = new ServerResult().toXmlString(ServerResult.Types.FAILED);
		}
		return returnValue;
	}

}
