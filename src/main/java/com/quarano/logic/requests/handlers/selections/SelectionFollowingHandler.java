/*
 * Shows the followed users for a variable. It loads the following loader layout and replaces the
 * FeedsScreen's feeds with one UserFeed of type FOLLOWING for each entry in the shared
 * "set_following" set.
 */
package com.quarano.logic.requests.handlers.selections;

import com.quarano.R;
import com.quarano.U;
import com.quarano.gui.screens.FeedsScreen;
import com.quarano.logic.feeds.Feed;
import com.quarano.logic.feeds.UserFeed;
import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.ServerResultParser;
import com.quarano.logic.types.Type;
import com.quarano.logic.types.Variable;

import java.util.Arrays;
import java.util.Set;

public class SelectionFollowingHandler extends RequestHandler
{
	@Override
	protected void handle(RequestInstance requestInstance)
	{
		Variable variable = Type.getVariable(requestInstance.args[0].toString());
		
		// Load xml
		U.setContentView(ServerResultParser.parseScreen(getXml(R.raw.loader_selection_following), null), true);
		
		// Set feeds
		FeedsScreen contentScreen = U.getFeedsScreen();
		@SuppressWarnings("unchecked")
		Set<String> following = (Set<String>)Type.getVariable("set_following").value;
		// Feeds keep the set's iteration order, and an empty set gives an empty feed list. Each
		// entry is cast to String when its feed is built.
		Object[] objs = following.toArray();
		Feed[] feeds = new Feed[objs.length];
		for(int i = 0; i < objs.length; i++)
		{
			feeds[i] = new UserFeed(UserFeed.Types.FOLLOWING, (String)objs[i], variable);
		}
		contentScreen.updateFeeds(Arrays.asList(feeds));
	}
}
