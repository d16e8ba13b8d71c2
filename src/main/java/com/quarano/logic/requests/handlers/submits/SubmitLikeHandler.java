/*
 * Toggles the like on an item locally and sends the toggle to the server. Before flipping, handle
 * stores the previous liked value in args[1], so the request carries the state it changes from. It
 * removes the item's cached likers screen so that cached copy is not reused. callback parses the
 * server objects on SUCCESSED.
 */
package com.quarano.logic.requests.handlers.submits;

import com.quarano.U;
import com.quarano.gui.screens.ScreenCache;
import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.requests.ServerResultParser;
import com.quarano.logic.types.Item;
import com.quarano.logic.types.Type;
import com.quarano.server.requests.ServerRequests;
import com.quarano.server.requests.handlers.screens.UsersScreenHandler;

import org.w3c.dom.Document;

public class SubmitLikeHandler extends RequestHandler {

	@Override
	protected void handle(RequestInstance requestInstance) {
		Item item = Type.getItem(requestInstance.args[0].toString());
		// Must be read before the toggle below. For example, liked true gives args[1] true, liked
		// becomes false and likesCount drops from 10 to 9.
		requestInstance.args[1] = item.liked;
		if (item.liked) {
			item.liked = false;
			item.likesCount--;
		} else {
			item.liked = true;
			item.likesCount++;
		}
		ScreenCache.remove(Requests.USERS_SCREEN, item.id, UsersScreenHandler.Types.LIKERS);
		ServerRequests.SUBMIT_LIKE.handle(requestInstance);
		U.invalidate();
	}

	@Override
	public void callback(final RequestInstance requestInstance,
			String serverResult) {
		Document d = U.xml.parse(serverResult);
		if (ServerResultParser.getResultType(d) == ServerResultParser.Types.SUCCESSED) {
			// sync result
			ServerResultParser.parseObjects(d);
			U.invalidate();
		}
	}
}
