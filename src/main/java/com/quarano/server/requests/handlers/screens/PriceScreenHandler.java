/*
 * Builds the price history for the item whose id is args[0], paged by skip and limit. On the first
 * page the item itself is added first as a PriceFeed with its flag set to true. It is followed by
 * the items that Items.selectBySource returns for that id. Later pages carry only those rows and
 * no header.
 */
package com.quarano.server.requests.handlers.screens;

import com.quarano.U;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;
import com.quarano.server.feeds.PriceFeed;
import com.quarano.server.feeds.SpinnerFeed;
import com.quarano.server.feeds.TitleFeed;
import com.quarano.server.parse.Items;
import com.quarano.server.requests.ServerRequestHandler;
import com.quarano.server.requests.ServerResult;
import com.parse.ParseObject;

import java.util.List;

public class PriceScreenHandler extends ServerRequestHandler {

	@Override
	public String getServerResults(RequestInstance requestInstance) {
		String itemId = requestInstance.args[0].toString();
		
		int skip, limit;
		if (requestInstance.args.length == 1) {
			skip = 0;
			limit = pageSize;
		}
		else {
			skip = U.parseInt(requestInstance.args[1]);
			limit = U.parseInt(requestInstance.args[2]);
		}
		
		ServerResult result = new ServerResult();
		List<ParseObject> items = Items.selectBySource(itemId, skip, limit);
		// The source item is added before the loop so it leads the list. It is added only at
		// offset zero and so never repeats on later pages.
		if (skip == 0)
			result.addFeed(new PriceFeed(Items.get(itemId), true));
		for (ParseObject it: items) {
			result.addFeed(new PriceFeed(it, false));
		}
		// A full page adds a spinner for the same item at offset skip plus limit. A short page
		// ends the paging.
		if (items.size() == limit)
			result.setSpinnerFeed(new SpinnerFeed(Requests.PRICE_SCREEN, itemId, skip + limit, limit));
		// The header is set only on the first page, with a back button and no extra buttons.
		if (skip == 0) {
			result.setHeader(new TitleFeed("PRICE HISTORY", true, 
					new TitleFeed.Button("action_icon_red_back", Requests.BACK), 
					null));
			return result.toXmlString(ServerResult.Types.SUCCESSED);
		} else {
			return result.toXmlString(ServerResult.Types.SUCCESSED, true);
		}
	}
}
