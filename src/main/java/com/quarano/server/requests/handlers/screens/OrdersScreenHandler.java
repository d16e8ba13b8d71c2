/*
 * Lists the current user's orders as paged XML. Store users get two tabs, new orders and orders in
 * process, and the in-process tab adds a second row of status filter tabs. Other users get their
 * own orders with no tabs. The first request carries the tab and the filter, and paging requests
 * append skip and limit. The spinner forwards all four values, so every further page stays on the
 * same tab and filter.
 */
package com.quarano.server.requests.handlers.screens;

import com.quarano.U;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;
import com.quarano.server.feeds.ActionFeed;
import com.quarano.server.feeds.NavBarFeed;
import com.quarano.server.feeds.SmallOrderFeed;
import com.quarano.server.feeds.SpinnerFeed;
import com.quarano.server.feeds.TabFeed;
import com.quarano.server.feeds.TitleFeed;
import com.quarano.server.parse.Orders;
import com.quarano.server.parse.Users;
import com.quarano.server.requests.ServerRequestHandler;
import com.quarano.server.requests.ServerResult;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.List;

public class OrdersScreenHandler extends ServerRequestHandler {

	@Override
	public String getServerResults(RequestInstance requestInstance) {
		ParseUser currentUser = Users.getCurrent();
		boolean isStore = currentUser.getBoolean("isStore");
		// args[0] selects the store tab, where 0 means new orders and anything else means in
		// process. args[1] is the filter index passed to selectStoreProcessed. Both are parsed for
		// every user, but only the store queries use them.
		int tab = U.parseInt(requestInstance.args[0]);
		int tabFilter = U.parseInt(requestInstance.args[1]);
		
		int skip, limit;
		// Exactly two arguments mark the first page, read from offset zero with the default page
		// size. Otherwise args[2] and args[3] give skip and limit.
		if (requestInstance.args.length == 2) {
			skip = 0;
			limit = pageSize;
		}
		else {
			skip = U.parseInt(requestInstance.args[2]);
			limit = U.parseInt(requestInstance.args[3]);
		}

		ServerResult result = new ServerResult();
		
		if (skip == 0) {
			if(isStore){
				result.setHeader(new TitleFeed("ORDERS", true, 
						new TitleFeed.Button("action_icon_red_back", Requests.BACK),
						new TitleFeed.Button[] { new TitleFeed.Button("action_icon_red_replay", Requests.REFRESH) }));
				
				result.addFeed(new TabFeed("tab_orders", Requests.REFRESH.create(), false, 
						new TabFeed.Tab("New Orders"), new TabFeed.Tab("In Process")));
				
				// Filter tabs appear only on the in-process tab. Their request re-opens
				// ORDERS_SCREEN with tab 1 and the current filter.
				if (tab > 0)
					result.addFeed(new TabFeed("tab_orders_filter", Requests.ORDERS_SCREEN.create(1, tabFilter), false, 
							new TabFeed.Tab("All"), new TabFeed.Tab("Accepted"), new TabFeed.Tab("Shipped"), new TabFeed.Tab("Rejected")));
						
				result.setFooter(new NavBarFeed(4));
			}
			else{
				result.setHeader(new TitleFeed("ORDERS", true,
						new TitleFeed.Button("action_icon_red_back", Requests.BACK),
						new TitleFeed.Button[] { new TitleFeed.Button("action_icon_red_replay", Requests.REFRESH) }));
				result.setFooter(new NavBarFeed(4));
			}
		}
		
		List<ParseObject> orders;
		
		if(isStore){
			if(tab == 0)
				orders = Orders.selectStoreNew(skip, limit);
			else
				orders = Orders.selectStoreProcessed(tabFilter, skip, limit);
		}
		else
			orders = Orders.selectUser(skip, limit);
		
		if (orders.isEmpty()) {
			if(isStore)
				result.addFeed(new ActionFeed(ActionFeed.Types.HTML, "<br/><br/><br/><br/><p>You have no orders.</p><p>Orders made from your GOTit store will show here</p>", "FREE", Requests.NOTHING, null, null));
			else
				result.addFeed(new ActionFeed(ActionFeed.Types.HTML, "<br/><br/><br/><br/><p>Your shopping cart is empty.</p><p>Orders you make through GOTit will show here</p>", "FREE", Requests.NOTHING, null, null));
		} else {
			for (ParseObject po : orders)
				result.addFeed(new SmallOrderFeed(po));

			// The spinner repeats tab and tabFilter ahead of the new offset, so the next page
			// queries the same store list. For example, skip 0 with limit 10 and 10 rows requests
			// skip 10.
			if (orders.size() == limit)
				result.setSpinnerFeed(new SpinnerFeed(Requests.ORDERS_SCREEN, tab, tabFilter, skip + limit, limit));
		}
		
		// The first page uses the plain form, and later pages pass true.
		return skip == 0 
				? result.toXmlString(ServerResult.Types.SUCCESSED) 
				: result.toXmlString(ServerResult.Types.SUCCESSED, true);
	}
}
