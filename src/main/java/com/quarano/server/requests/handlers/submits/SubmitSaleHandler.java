/*
 * Records a sale price for an item. When that price parses above zero, it sends a SALE_IT news
 * entry to each user that Users.selectWant returns for the item.
 */
package com.quarano.server.requests.handlers.submits;

import com.quarano.U;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.server.feeds.NewsFeed;
import com.quarano.server.parse.Items;
import com.quarano.server.parse.News;
import com.quarano.server.parse.Users;
import com.quarano.server.requests.ServerRequestHandler;
import com.quarano.server.requests.ServerResult;
import com.parse.ParseUser;

import java.util.List;

public class SubmitSaleHandler extends ServerRequestHandler
{
	@Override
	public String getServerResults(RequestInstance ri)
	{
		String itemId = ri.args[0].toString();
		String salePrice = ri.args[1].toString();
		Items.sale(itemId, salePrice);
		// A price of 0 or below is still saved by Items.sale but notifies nobody.
		if(U.parseFloat(salePrice) > 0)
		{
			// The range 0 to Integer.MAX_VALUE asks for the widest possible selection, so no
			// notification is cut off by paging.
			List<ParseUser> users = Users.selectWant(itemId, 0, Integer.MAX_VALUE);
			for(ParseUser user : users)
				News.add(NewsFeed.Types.SALE_IT, user.getObjectId(), itemId);
		}
		ServerResult sr = new ServerResult();
		return sr.toXmlString(ServerResult.Types.SUCCESSED, true);
	}
}
