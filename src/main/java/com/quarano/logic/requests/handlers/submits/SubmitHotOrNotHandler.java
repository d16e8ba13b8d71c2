/*
 * Records a hot or not-hot vote on an item, updating the local counts at once and then sending the
 * vote to the server. The two flags are kept mutually exclusive: choosing one side sets it, and if
 * the other side was set, clears it and lowers its count. callback parses the server objects on
 * SUCCESSED to sync the counts.
 */
package com.quarano.logic.requests.handlers.submits;

import com.quarano.U;
import com.quarano.logic.requests.RequestHandler;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.ServerResultParser;
import com.quarano.logic.types.Item;
import com.quarano.logic.types.Type;
import com.quarano.server.requests.ServerRequests;

import org.w3c.dom.Document;

public class SubmitHotOrNotHandler extends RequestHandler {

	@Override
	protected void handle(RequestInstance requestInstance) {
		Item item = Type.getItem(requestInstance.args[0].toString());
		boolean hot = U.parseBoolean(requestInstance.args[1]);
		// Repeating the side already chosen changes nothing and sends no request. Example: hot
		// false, notHot true, hotCount 3, notHotCount 5; a hot vote gives hotCount 4, notHotCount
		// 4, hot true and notHot false.
		if (hot) {
			if (!item.hot) {
				item.hotCount++;
				item.hot = true;
				if (item.notHot) {
					item.notHotCount--;
					item.notHot = false;
				}
				ServerRequests.SUBMIT_HOT_OR_NOT.handle(requestInstance);
			}
		} else {
			if (!item.notHot) {
				item.notHotCount++;
				item.notHot = true;
				if (item.hot) {
					item.hotCount--;
					item.hot = false;
				}
				ServerRequests.SUBMIT_HOT_OR_NOT.handle(requestInstance);
			}
		}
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
