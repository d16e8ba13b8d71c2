/*
 * Builds the offer screen as XML: one OfferFeed under an OFFER title bar with back and refresh
 * buttons, plus the nav footer, always reported as SUCCESSED.
 */
package com.quarano.server.requests.handlers.screens;

import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;
import com.quarano.server.feeds.NavBarFeed;
import com.quarano.server.feeds.OfferFeed;
import com.quarano.server.feeds.TitleFeed;
import com.quarano.server.parse.Offers;
import com.quarano.server.requests.ServerRequestHandler;
import com.quarano.server.requests.ServerResult;
import com.parse.ParseObject;

public class OfferScreenHandler extends ServerRequestHandler {
	@Override
	public String getServerResults(RequestInstance requestInstance) {
		String itemId = requestInstance.args[0] == null ? null
				: requestInstance.args[0].toString();
		String offerId = requestInstance.args[1] == null ? null
				: requestInstance.args[1].toString();

		ParseObject offer = null;

		// An item id takes precedence, and the offer is then looked up by item; the offer id is
		// used only when the first argument is null. The resulting object goes to OfferFeed
		// unchecked.
		if (itemId == null)
			offer = Offers.get(offerId);
		else
			offer = Offers.selectByItem(requestInstance.args[0]
					.toString());

		ServerResult result = new ServerResult();
		result.setHeader(new TitleFeed("OFFER", true,
				new TitleFeed.Button("action_icon_red_back", Requests.BACK),
				new TitleFeed.Button[] { new TitleFeed.Button(
						"action_icon_red_replay", Requests.REFRESH) }));

		result.addFeed(new OfferFeed(offer, true));

		result.setFooter(new NavBarFeed(4));

		return result.toXmlString(ServerResult.Types.SUCCESSED);
	}
}
