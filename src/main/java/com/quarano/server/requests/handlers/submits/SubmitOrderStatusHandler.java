/*
 * Applies a status change to an order and then posts a news entry about it. Arguments 0 to 3 are
 * read from the request, and the status name is turned into a Statuses constant.
 * Orders.changeStatus stores that constant's ordinal, which Order.appendToXml later maps back by
 * index. The news recipient is the seller for PAID and CONFIRMED and the buyer for ACCEPTED,
 * REJECTED and DELIVERED.
 */
package com.quarano.server.requests.handlers.submits;

import com.quarano.logic.requests.RequestInstance;
import com.quarano.server.feeds.NewsFeed;
import com.quarano.server.parse.News;
import com.quarano.server.parse.Orders;
import com.quarano.server.requests.ServerRequestHandler;
import com.quarano.server.requests.ServerResult;
import com.quarano.server.types.Order;
import com.parse.ParseObject;

public class SubmitOrderStatusHandler extends ServerRequestHandler
{
	/*
	 args: 0. order id, 1. status name, 2. reject reason (may be null), 3. estimated delivery time (may be null)
	 */
	@Override
	public String getServerResults(RequestInstance ri)
	{
		String orderId = ri.args[0].toString();
		// valueOf throws IllegalArgumentException when the name matches no constant, so an unknown
		// status fails before anything is stored.
		Order.Statuses status = Order.Statuses.valueOf(ri.args[1].toString());
		String reject = ri.args[2] == null ? null : ri.args[2].toString();
		String deliveryTime = ri.args[3] != null ? ri.args[3].toString() : null;

		// The status is persisted as its enum position, so DELIVERED is stored as 3.
		ParseObject o = Orders.changeStatus(orderId, status.ordinal(), reject, deliveryTime);
		// FAILED and PENDING have no case here, so they change the order but post no news.
		switch(status)
		{
			case PAID:
				News.add(NewsFeed.Types.ORDER_PAID, o.getParseUser("userSeller").getObjectId(), o
						.getParseObject("item").getObjectId(), o.getObjectId());
				break;
			case DELIVERED:
				News.add(NewsFeed.Types.ORDER_DELIVERED, o.getParseUser("userBuyer").getObjectId(), o
						.getParseObject("item").getObjectId(), o.getObjectId());
				break;
			case ACCEPTED:
				News.add(NewsFeed.Types.ORDER_ACCEPTED, o.getParseUser("userBuyer").getObjectId(), o
						.getParseObject("item").getObjectId(), o.getObjectId());
				break;
			case REJECTED:
				News.add(NewsFeed.Types.ORDER_REJECTED, o.getParseUser("userBuyer").getObjectId(), o
						.getParseObject("item").getObjectId(), o.getObjectId());
				break;
			case CONFIRMED:
				News.add(NewsFeed.Types.ORDER_CONFIRMED, o.getParseUser("userSeller").getObjectId(), o
						.getParseObject("item").getObjectId(), o.getObjectId());
				break;
		}
		// The reply holds no object, only the success type.
		ServerResult sr = new ServerResult();
		return sr.toXmlString(ServerResult.Types.SUCCESSED);
	}
}
