/*
 * Creates or edits a store offer on an item. With an offer id, the existing offer is edited and
 * nobody is notified. Without one, a new offer is added, and OFFER news goes either to the single
 * named wanter on tab 0 or to every user Users.selectWant returns for the item. The reply reports
 * success whenever the method returns.
 */
package com.quarano.server.requests.handlers.submits;

import com.quarano.U;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.server.feeds.NewsFeed;
import com.quarano.server.parse.News;
import com.quarano.server.parse.Offers;
import com.quarano.server.parse.Users;
import com.quarano.server.requests.ServerRequestHandler;
import com.quarano.server.requests.ServerResult;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.Date;
import java.util.List;

public class SubmitFormStoreOfferHandler extends ServerRequestHandler {

	@Override
	public String getServerResults(final RequestInstance requestInstance) {

		String itemId = requestInstance.args[0].toString();
		// A null or zero-length wanter id or offer id both become null, and that null is what
		// selects the branches below.
		String wanterId = (requestInstance.args[1] == null || requestInstance.args[1]
				.toString().length() == 0) ? null : requestInstance.args[1]
				.toString();
		String offerId = (requestInstance.args[2] == null || requestInstance.args[2]
				.toString().length() == 0) ? null : requestInstance.args[2]
				.toString();

		int tabIndex = U.parseInt(requestInstance.args[3]);
		boolean isPrice = "price".equals(requestInstance.args[4].toString());
		String priceDiscount = requestInstance.args[5].toString();
		String percentDiscount = requestInstance.args[6].toString();
		String comment = requestInstance.args[7].toString();
		// Quantity, promo and payment link go out as empty strings on both paths, and the date is
		// read from position 11.
		String quant = "";
		String promo = "";
		String paymentLink = "";
		Date date = (Date) requestInstance.args[11];
		ServerResult result = new ServerResult();
		if (offerId != null && offerId.length() != 0)
			Offers.edit(offerId, isPrice, priceDiscount, percentDiscount,
					comment, quant, promo, paymentLink, date);
		else {
			ParseObject object = Offers.add(itemId, wanterId, tabIndex,
					isPrice, priceDiscount, percentDiscount, comment, quant,
					promo, paymentLink, date);
			// A null result from Offers.add sends no news, but the reply is still SUCCESSED.
			if (object != null) {
				// On tab 0 with a named wanter, that wanter also gets News.updateOffer; any other
				// tab, or a missing wanter, notifies all wanters of the item.
				if (tabIndex == 0 && wanterId != null) {
					News.add(NewsFeed.Types.OFFER, wanterId, itemId, object.getObjectId());
					News.updateOffer(wanterId, itemId, object.getObjectId());
				} else {
					// The range 0 to Integer.MAX_VALUE asks for the whole wanter list in one call.
					List<ParseUser> wanters = Users.selectWant(itemId, 0,
							Integer.MAX_VALUE);
					for (ParseUser w : wanters) {
						News.add(NewsFeed.Types.OFFER, w.getObjectId(), itemId, object
								.getObjectId());
					}
				}
			}
		}
		return result.toXmlString(ServerResult.Types.SUCCESSED);
	}

}
