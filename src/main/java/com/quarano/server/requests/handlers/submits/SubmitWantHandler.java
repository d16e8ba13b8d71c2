/*
 * Toggles the current user's want mark on an item. It calls the cloud function "wantit" with the
 * inverse of the client's state and mirrors the new state into the shared Items.wantSet, which
 * Item.appendToXml reads for its wantit flag. News is posted only when the item becomes wanted.
 * Both the returned item and its distinct source item are sent back.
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

public class SubmitWantHandler extends ServerRequestHandler
{
	@Override
	public String getServerResults(RequestInstance ri)
	{
		String itemId = ri.args[0].toString();
		boolean currentState = (Boolean) ri.args[1];
		ServerResult sr = new ServerResult();
		// With no logged-in user, nothing is called or changed and an empty success is returned.
		if(Users.getCurrent() != null)
		{
			ParseObject it = Parse.callFunction("wantit", "userId", Users.getCurrent().getObjectId(),
					"itemId", itemId, "newState", !currentState);
			// currentState false means the item is now wanted, so it joins wantSet and gets a
			// WANT_IT news entry.
			if(!currentState)
			{
				Items.wantSet.add(itemId);
				News.add(NewsFeed.Types.WANT_IT, null, itemId);
			} else
				Items.wantSet.remove(itemId);
			if(it != null)
			{
				ParseObject sourceIt = it.getParseObject("sourceItem");
				sr.putObject(it);
				// The source item's id is kept in the same state as the item's, so both serialize
				// the same wantit flag.
				if(sourceIt != null)
				{
					if(!currentState)
						Items.wantSet.add(sourceIt.getObjectId());
					else
						Items.wantSet.remove(sourceIt.getObjectId());
				}
				// The source item gets its own news and result entry only when it is a different
				// object. An item that is its own source would otherwise be added twice.
				if(sourceIt != null && !sourceIt.getObjectId().equals(it.getObjectId()))
				{
					if(!currentState)
						News.add(NewsFeed.Types.WANT_IT, null, sourceIt.getObjectId());
					sr.putObject(sourceIt);
				}
			}
		}
		return sr.toXmlString(ServerResult.Types.SUCCESSED, true);
	}
}
