/*
 * Flips an item's sold-out flag locally, sends the change, and restores the flag if the server
 * does not report SUCCESSED. The value from before the flip is kept in args[1]. It serves both as
 * request data and as the value callback restores.
 */
package com.quarano.logic.requests.handlers.submits;

import com.quarano.U;
import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.requests.ServerResultParser;
import com.quarano.logic.types.Item;
import com.quarano.logic.types.Type;
import com.quarano.server.requests.ServerRequests;

import org.w3c.dom.Document;

public class SubmitSoldoutHandler extends RequestHandler {

	@Override
	protected void handle(RequestInstance requestInstance) {
		Item item = Type.getItem(requestInstance.args[0].toString());
		// Must be stored before the flip. For example, soldOut false gives args[1] false and the
		// item becomes true; on failure it goes back to false.
		requestInstance.args[1] = item.soldOut;
		item.soldOut = !item.soldOut;
		ServerRequests.SUBMIT_SOLDOUT.handle(requestInstance);
		U.invalidate();
	}

	@Override
	public void callback(final RequestInstance requestInstance,
			String serverResult) {
		Document d = U.xml.parse(serverResult);
		// Refreshes only on success. On failure the local flag is restored.
		if (ServerResultParser.getResultType(d) == ServerResultParser.Types.SUCCESSED) {
			Requests.REFRESH.execute();
		} else {
			Item item = Type.getItem(requestInstance.args[0].toString());
			// Boolean.TRUE.equals gives false for anything other than a Boolean true, including
			// null.
			item.soldOut = Boolean.TRUE.equals(requestInstance.args[1]);
			U.invalidate();
		}
	}
}
