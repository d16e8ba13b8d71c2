/*
 * Builds the category browse screen: it splits the category list in args[1], queries matching
 * items with the two numeric filters in args[2] and args[3], and returns them as a grid of item
 * cells. A four-argument request is the first page, so it also gets the title bar, the filter bar,
 * the nav bar footer and the drawer. Longer requests carry start and length in args[4] and args[5]
 * and return only the next slice.
 */
package com.quarano.server.requests.handlers.screens;

import com.quarano.U;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;
import com.quarano.server.cells.ItemCell;
import com.quarano.server.feeds.CellsGridFeed;
import com.quarano.server.feeds.ItemsFilterFeed;
import com.quarano.server.feeds.NavBarFeed;
import com.quarano.server.feeds.SpinnerFeed;
import com.quarano.server.feeds.TitleFeed;
import com.quarano.server.parse.Items;
import com.quarano.server.requests.ServerRequestHandler;
import com.quarano.server.requests.ServerResult;
import com.parse.ParseObject;

import java.util.List;

public class CategoriesScreenHandler extends ServerRequestHandler {
    @Override
    public String getServerResults(RequestInstance ri) {
        ServerResult result = new ServerResult();

        // An absent or empty category string fails the whole request before any header is built or
        // any query runs.
        if (ri.args[1] == null || ri.args[1].toString().length() == 0) {
            return result.toXmlString(ServerResult.Types.FAILED);
        }

        int start = 0;
        // The first page starts at item zero and fetches four times the inherited page size.
        int length = pageSize * 4;

        if (ri.args.length == 4) {
            result.setHeader(new TitleFeed("EXPLORE", true,
                    new TitleFeed.Button("action_icon_red_list", Requests.OPEN_DRAWER),
                    new TitleFeed.Button("action_icon_red_search", Requests.SEARCH_SCREEN, "-1"),
                    new TitleFeed.Button("action_icon_red_replay", Requests.REFRESH)
            ));
            result.addFeed(new ItemsFilterFeed(ri.args[1]==null?"":ri.args[1].toString(), U.parseInt(ri.args[2]), U.parseInt(ri.args[3])));
            result.setFooter(new NavBarFeed(1));
            result.setHasDrawer(true);
        } else {
            start = U.parseInt(ri.args[4]);
            length = U.parseInt(ri.args[5]);
        }

        String[] categories;
        // Categories are separated by a literal pipe, which is escaped because split takes a
        // regex; "a|b" gives two categories.
        if(ri.args[1]==null) categories = new String[0];
        else categories = ri.args[1].toString().split("\\|");

        List<ParseObject> items = Items.selectByCategories(
                categories,
                U.parseInt(ri.args[2]),
                U.parseInt(ri.args[3]),
                false,
                start,
                length);
        result.addFeed(new CellsGridFeed(ItemCell.fromItems(items, 2.2f, false), false));
        // Only a full slice gets a spinner, which repeats this request with start moved on by
        // length. For example, start 0 and length 40 with 40 items back asks next for start 40,
        // length 40, while a shorter slice ends paging.
        if(items.size()==length)result.setSpinnerFeed(new SpinnerFeed(Requests.CATEGORIES_SCREEN, ri.args[0], ri.args[1], ri.args[2],ri.args[3], start+length, length));

        return result.toXmlString(ServerResult.Types.SUCCESSED, start>0);
    }
}
