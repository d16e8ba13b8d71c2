/*
 * Shows a single order, identified by args[0], with a title bar, a line holding its order number,
 * the order's own feed and the navigation bar. When a store user views an order that is not yet
 * flagged as opened, it is marked opened through Orders.setOpened before the feeds are built. Only
 * the first store view changes the flag.
 */
package com.quarano.server.requests.handlers.screens;

import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;
import com.quarano.server.feeds.ActionFeed;
import com.quarano.server.feeds.NavBarFeed;
import com.quarano.server.feeds.OrderFeed;
import com.quarano.server.feeds.TitleFeed;
import com.quarano.server.parse.Orders;
import com.quarano.server.parse.Users;
import com.quarano.server.requests.ServerRequestHandler;
import com.quarano.server.requests.ServerResult;
import com.parse.ParseObject;
import com.parse.ParseUser;

public class OrderScreenHandler extends ServerRequestHandler {

	@Override
	public String getServerResults(RequestInstance requestInstance) {
		String orderId = requestInstance.args[0].toString();
		
		ServerResult result = new ServerResult();
		
		result.setHeader(new TitleFeed("ORDER", true,
				new TitleFeed.Button("action_icon_red_back", Requests.BACK),
				new TitleFeed.Button[] { new TitleFeed.Button("action_icon_red_replay", Requests.REFRESH) } ));

		ParseObject po = Orders.get(orderId);
		ParseUser currentUser = Users.getCurrent();
		boolean isStore = currentUser.getBoolean("isStore");
		
		// A missing hasOpened field counts as unopened. Non-store viewers never change the flag.
		if(isStore && (!po.has("hasOpened") || po.getBoolean("hasOpened") == false))
			Orders.setOpened(po);
		
		// The order number is read with getInt and shown as plain title text with no action
		// attached.
		result.addFeed(new ActionFeed(ActionFeed.Types.TITLE, "Order number: " + po.getInt("orderNumber"), null, Requests.NOTHING, null, null));
		
		result.addFeed(new OrderFeed(po));
		
		result.setFooter(new NavBarFeed(4));
		
		return result.toXmlString(ServerResult.Types.SUCCESSED);
	}
}
