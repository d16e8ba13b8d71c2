/*
 * Shows one gift, loaded by the id in args[0], as a single GiftFeed between a GIFTit title bar
 * with back and refresh buttons and the nav bar footer.
 */
package com.quarano.server.requests.handlers.screens;

import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;
import com.quarano.server.feeds.GiftFeed;
import com.quarano.server.feeds.NavBarFeed;
import com.quarano.server.feeds.TitleFeed;
import com.quarano.server.parse.Gifts;
import com.quarano.server.requests.ServerRequestHandler;
import com.quarano.server.requests.ServerResult;

public class GiftScreenHandler extends ServerRequestHandler{
    @Override
    public String getServerResults(RequestInstance ri) {
        String giftid = ri.args[0].toString();

        ServerResult res = new ServerResult();

        res.setHeader(new TitleFeed("GIFTit", true,
                new TitleFeed.Button("action_icon_red_back", Requests.BACK),
                new TitleFeed.Button("action_icon_red_replay", Requests.REFRESH)
        ));

        // The gift is fetched on every request and there is no paging, so each response is a
        // complete screen.
        res.addFeed(new GiftFeed(Gifts.get(giftid)));

        res.setFooter(new NavBarFeed(4));

        return res.toXmlString(ServerResult.Types.SUCCESSED);
    }
}
