/*
 * Waits a fixed 2.5 seconds, then reports the unread news count and whether a new order exists as
 * a success XML result.
 */
package com.quarano.server.requests.handlers.others;

import com.quarano.U;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.server.parse.News;
import com.quarano.server.requests.ServerRequestHandler;
import com.quarano.server.requests.ServerResult;

public class UpdateOnNotificationHandler extends ServerRequestHandler {
	@Override
	public String getServerResults(RequestInstance requestInstance) {
		// The caller is blocked for 2500 ms before either query runs.
		U.sleep(2500);
		ServerResult result = new ServerResult();
		result.putObject("unread_news", News.unreadCount());
		result.putObject("paypal_done", News.hasNewOrder());
		return result.toXmlString(ServerResult.Types.SUCCESSED);
	}
}
