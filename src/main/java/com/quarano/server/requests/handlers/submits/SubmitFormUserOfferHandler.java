/*
 * Records a user's future offer on an item at a given price. When the price reaches the item's
 * minimum offer price, it passes a task to runOnExecutorThread that requests a configured URL
 * carrying the new offer's id. The reply is built right after, without any result from that task.
 */
package com.quarano.server.requests.handlers.submits;

import com.quarano.R;
import com.quarano.U;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.server.parse.Items;
import com.quarano.server.parse.Offers;
import com.quarano.server.requests.ServerRequestHandler;
import com.quarano.server.requests.ServerResult;
import com.parse.ParseObject;

public class SubmitFormUserOfferHandler extends ServerRequestHandler {

	
	@Override
	public String getServerResults(final RequestInstance requestInstance) {

		String itemId = requestInstance.args[0].toString();
		float price = U.parseFloat(requestInstance.args[1]);

		// The item id goes into futureOffersSet before the offer is created.
		Offers.futureOffersSet.add(itemId);
		final ParseObject futureObject = Offers.addFuture(itemId, price);
		// Reaching the minimum counts: a price of 50 against a minimum of 50 triggers the call,
		// while 49.99 does not.
		if (price >= Items.get(itemId).getNumber("offerMinimumPrice")
				.floatValue()) {
			// call the configured future-offer URL in the background
			U.runOnExecutorThread(new Runnable() {
				@Override
				public void run() {
					// The active configuration string picks the URL, with "dev" choosing the dev
					// one and any other value the live one; both append the future offer id as a
					// query parameter.
					if (U.s(R.string.active_configuration)
							.equals("dev")) {
						U.getBytesFromUrl(U
								.s(R.string.dev_future_offer_url)
								+ "?futureOfferId="
								+ futureObject.getObjectId());
					} else {
						U.getBytesFromUrl(U
								.s(R.string.live_future_offer_url)
								+ "?futureOfferId="
								+ futureObject.getObjectId());
					}
				}
			});
		}
		ServerResult sr = new ServerResult();
		return sr.toXmlString(ServerResult.Types.SUCCESSED, true);
	}

}
