/*
 * Toggles the current user's like on an item. isLiked holds the current state, so the "like" cloud
 * function is sent its opposite as newState, the item id is added to or removed from likeSet to
 * match, and a LIKE news entry is posted only when liking. With no current user nothing is changed
 * and an empty success reply is returned.
 */
package com.quarano.server.requests.handlers.submits;

import com.quarano.logic.requests.RequestInstance;
import com.quarano.server.feeds.NewsFeed;
import com.quarano.server.parse.Items;
import com.quarano.server.parse.News;
import com.quarano.server.parse.Parse;
import com.quarano.server.parse.Users;
import com.quarano.server.requests.ServerRequestHandler;
import com.quarano.server.requests.ServerResult;
import com.parse.ParseObject;

public class SubmitLikeHandler extends ServerRequestHandler {

	@Override
	public String getServerResults(final RequestInstance requestInstance) {

		String itemId = requestInstance.args[0].toString();
		// The like flag must arrive as a Boolean; a null fails when it is unboxed.
		boolean isLiked = (Boolean) requestInstance.args[1];

		ParseObject object = null;
		ServerResult sr = new ServerResult();
		if (Users.getCurrent() != null) {
			object = Parse.callFunction("like", "userId", Users.getCurrent()
					.getObjectId(), "itemId", itemId, "newState", !isLiked);
			if (!isLiked) {
				Items.likeSet.add(itemId);
				News.add(NewsFeed.Types.LIKE, null, itemId);
			} else {
				Items.likeSet.remove(itemId);
			}

			if (object != null)
				sr.putObject(object);
		}
		return sr.toXmlString(ServerResult.Types.SUCCESSED, true);
	}

}
