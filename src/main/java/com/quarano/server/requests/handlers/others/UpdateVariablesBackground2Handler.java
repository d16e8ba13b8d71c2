/*
 * Refreshes got and want counts, all promoted items, following state and blocked state. It then
 * returns the following, blocked and blocking sets plus each followed object. Any exception
 * restarts the whole pass after 250 ms, so the call returns only after a pass succeeds and keeps
 * looping while failures persist.
 */
package com.quarano.server.requests.handlers.others;

import com.quarano.U;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.server.parse.Comments;
import com.quarano.server.parse.Follow;
import com.quarano.server.parse.Items;
import com.quarano.server.requests.ServerRequestHandler;
import com.quarano.server.requests.ServerResult;
import com.parse.ParseObject;

public class UpdateVariablesBackground2Handler extends ServerRequestHandler {
	@Override
	public String getServerResults(RequestInstance requestInstance) {
		while (true)
			try {
				ServerResult result = new ServerResult();
				Items.updateGotsAndWants();
				// Integer.MAX_VALUE sets no practical cap, unlike the limit of 10 used in
				// UpdateVariablesHandler.
				Items.updatePromoted(Integer.MAX_VALUE);
				Follow.updateFollowing();
				Comments.updateBlocked();
				// The shared static sets are read only after their update calls above, so the
				// reply holds the refreshed values.
				result.putObject("set_following", Follow.followingSet);
				result.putObject("set_blocked", Comments.blockedSet);
				result.putObject("set_blocking", Comments.blockingSet);
				for (ParseObject parseObj : Follow.followingList)
					result.putObject(parseObj);
				return result.toXmlString(ServerResult.Types.SUCCESSED);
			} catch (Exception e) {
				U.sleep(250);
			}
	}
}
