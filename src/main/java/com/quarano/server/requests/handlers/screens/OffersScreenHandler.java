/*
 * Builds the offers screen for the current user as an XML result. A store user sees the offers it
 * sent, and any other user sees either saved offers or all offers depending on the selected tab.
 * The first request carries only the tab index and reads one default-sized page from offset zero.
 * Later requests also carry skip and limit, and on those pages the header, tabs and footer are
 * left out. A full page attaches a spinner that asks for the same list one page further on.
 */
package com.quarano.server.requests.handlers.screens;

import com.quarano.U;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;
import com.quarano.server.feeds.ActionFeed;
import com.quarano.server.feeds.NavBarFeed;
import com.quarano.server.feeds.OfferFeed;
import com.quarano.server.feeds.SpinnerFeed;
import com.quarano.server.feeds.TabFeed;
import com.quarano.server.feeds.TitleFeed;
import com.quarano.server.parse.Offers;
import com.quarano.server.parse.Users;
import com.quarano.server.requests.ServerRequestHandler;
import com.quarano.server.requests.ServerResult;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.List;

public class OffersScreenHandler extends ServerRequestHandler {

	@Override
	public String getServerResults(RequestInstance requestInstance) {
		ParseUser currentUser = Users.getCurrent();
		boolean isStore = currentUser.getBoolean("isStore");
		// args[0] is the tab index: 0 selects saved offers and any other value selects all offers.
		// Store users ignore it for querying, but it is still carried in the spinner.
		int tab = U.parseInt(requestInstance.args[0]);
		
		int skip, limit;
		// A single argument marks the first page. Otherwise args[1] and args[2] are the skip and
		// limit that an earlier spinner supplied.
		if (requestInstance.args.length == 1) {
			skip = 0;
			limit = pageSize;
		}
		else {
			skip = U.parseInt(requestInstance.args[1].toString());
			limit = U.parseInt(requestInstance.args[2].toString());
		}

		ServerResult result = new ServerResult();
		
		// Screen chrome is added only on the first page, so that appended pages do not repeat the
		// title, tab strip or navigation bar.
		if (skip == 0) {
			if(isStore) {
	    		result.setHeader(new TitleFeed("SENT OFFERS", true, 
						new TitleFeed.Button("action_icon_red_back", Requests.BACK),
						new TitleFeed.Button[] {new TitleFeed.Button("action_icon_red_replay", Requests.REFRESH) }));
	    		result.setFooter(new NavBarFeed(4));
			}
			else {
				result.setHeader(new TitleFeed("OFFERS", true, 
						new TitleFeed.Button("action_icon_red_back", Requests.BACK),
						new TitleFeed.Button[] { new TitleFeed.Button("action_icon_red_replay", Requests.REFRESH) }));
	    		result.addFeed(new TabFeed("tab_offers", Requests.REFRESH.create(), false,
	    				new TabFeed.Tab("Saved Offers"),
	    				new TabFeed.Tab("All Offers")));
		    	
		    	result.setFooter(new NavBarFeed(4));
			}
		}
		
		List<ParseObject> offers;
    	if(isStore) {
    		offers = Offers.selectStore(skip, limit);
    	}
		else if (tab == 0) {
			offers = Offers.selectSaved(skip, limit);
		} else {
			offers = Offers.selectUser(skip, limit);
		}
		
		if (offers.isEmpty()) {
			if(isStore) {
				result.addFeed(new ActionFeed(ActionFeed.Types.HTML, "<br/><br/><br/><br/><p>Offers you send to your customers will show here</p>", "FREE", Requests.NOTHING, null, null));
			}
			else
				result.addFeed(new ActionFeed(ActionFeed.Types.HTML, "<br/><br/><br/><br/><p>Special offers you recieve from stores for items you want will show here</p>", "FREE", Requests.NOTHING, null, null));
		} else {
			for (ParseObject po : offers)
				result.addFeed(new OfferFeed(po, false));

			// A page filled to the limit means more rows may exist. For example, with skip 40 and
			// limit 20, 20 returned offers produce a spinner asking for skip 60 and limit 20. A
			// shorter page ends the paging.
			if (offers.size() == limit)
				result.setSpinnerFeed(new SpinnerFeed(Requests.OFFERS_SCREEN, tab, skip + limit, limit));
		}
		
		// The first page uses the one-argument form, and follow-up pages pass true, matching the
		// split made at the chrome step.
		return skip == 0 
				? result.toXmlString(ServerResult.Types.SUCCESSED) 
				: result.toXmlString(ServerResult.Types.SUCCESSED, true);
	}
}
