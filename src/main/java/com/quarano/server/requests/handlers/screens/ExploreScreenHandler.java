/*
 * Produces one horizontal section of the explore screen, chosen by the category string in args[1],
 * with args[0] as a gender filter index. Each branch queries its own source and turns the results
 * into cells. When a full page comes back, it appends a spinner cell that repeats the
 * EXPLORE_SCREEN request with the offset moved on by one page size. Two-argument requests use
 * offset 0 and the inherited page size, and longer ones read offset and size from args[2] and
 * args[3]. The category name goes to toXmlString with every response, and an unknown category
 * returns success with no feed.
 */
package com.quarano.server.requests.handlers.screens;

import com.quarano.U;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;
import com.quarano.server.cells.Cell;
import com.quarano.server.cells.FeaturedCell;
import com.quarano.server.cells.ItemCell;
import com.quarano.server.cells.SpinnerCell;
import com.quarano.server.cells.UserCell;
import com.quarano.server.feeds.CellsFeaturedFeed;
import com.quarano.server.feeds.CellsScrollerFeed;
import com.quarano.server.parse.Items;
import com.quarano.server.parse.Tags;
import com.quarano.server.parse.Users;
import com.quarano.server.requests.ServerRequestHandler;
import com.quarano.server.requests.ServerResult;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.List;

public class ExploreScreenHandler extends ServerRequestHandler {
    @Override
    public String getServerResults(RequestInstance ri) {
        int genderFilterIndex = U.parseInt(ri.args[0]);
        String category = ri.args[1].toString();
        int page = 0;
        int pageSize = this.pageSize;
        if(ri.args.length==2){
            // first page keeps the defaults
        }else{
            // args[2] is an item offset rather than a page number: spinner cells send
            // page+pageSize, so with a size of 10 the offsets run 0, 10, 20.
            page = U.parseInt(ri.args[2]);
            pageSize = U.parseInt(ri.args[3]);
        }
        ServerResult res = new ServerResult();
        if ("featured".equals(category)) {
            List<ParseObject> featured = Items.selectFeatured(0, page, pageSize);
            // The featured banner gets no spinner cell, unlike the other sections, so only one
            // page of it is returned.
            res.addFeed(new CellsFeaturedFeed("featured", FeaturedCell.fromFeatured(featured, 1, false)));
        } else if ("special_deals".equals(category)) {
            List<ParseObject> deals = Items.selectFeatured(1, page, pageSize);
            // A null result from selectFeatured leaves this section without a feed instead of
            // failing.
            if (deals != null) {
                List<Cell> specialDeals = FeaturedCell.fromFeatured(deals, 2.5f, true);
                if(deals.size()==pageSize) specialDeals.add(new SpinnerCell(Requests.EXPLORE_SCREEN, genderFilterIndex, category, page+pageSize,pageSize));
                res.addFeed(new CellsScrollerFeed("special_deals", specialDeals));
            }
        } else if ("wanted_items".equals(category)) {
            // Any exception in this branch, including a NullPointerException from a category name
            // missing in Tags.categoriesNameMap, is caught and leaves the response with no feed
            // for this section.
            try {
                List<ParseObject> mostWantedItems;
                // Filter index 1 restricts the query to the women's category id and 2 to the men's
                // one; any other value passes null and queries all categories.
                switch (genderFilterIndex) {
                    case 1:
                        mostWantedItems = Items.selectMostWanted(new String[]{Tags.categoriesNameMap.get("women's").getObjectId()}, 5, page,pageSize);
                        break;
                    case 2:
                        mostWantedItems = Items.selectMostWanted(new String[]{Tags.categoriesNameMap.get("men's").getObjectId()}, 5, page,pageSize);
                        break;
                    default:
                        mostWantedItems = Items.selectMostWanted(null, 5, page,pageSize);
                        break;
                }
                List<Cell> wantedItems = ItemCell.fromItems(mostWantedItems, 2.5f, true);
                if(mostWantedItems!=null && mostWantedItems.size()==pageSize) wantedItems.add(new SpinnerCell(Requests.EXPLORE_SCREEN, genderFilterIndex, category, page+pageSize,pageSize));
                res.addFeed(new CellsScrollerFeed(category, wantedItems));
            }catch (Exception e){}
        } else if ("people".equals(category)) {
            // People and popular stores are built as user cells rather than item or featured
            // cells; only the people scroller passes the extra true flag.
            List<ParseUser>users = Users.selectPeople(page, pageSize);
            List<Cell> cells = UserCell.fromUsers(users,2.5f,true);
            if(users.size()==pageSize) cells.add(new SpinnerCell(Requests.EXPLORE_SCREEN, genderFilterIndex, category, page+pageSize,pageSize));
            res.addFeed(new CellsScrollerFeed(category,cells,true));
        } else if ("featured_stores".equals(category)) {
            List<ParseObject> users = Items.selectFeatured(2,page,pageSize);
            List<Cell> cells;
            // Both the query result and the converted cell list are null-checked, and either being
            // null drops this section.
            if (users != null) {
                cells = FeaturedCell.fromFeatured(users,2.5f,true);
                if(cells!=null){
                    if(users.size()==pageSize) cells.add(new SpinnerCell(Requests.EXPLORE_SCREEN, genderFilterIndex, category, page+pageSize, pageSize));
                    res.addFeed(new CellsScrollerFeed(category,cells));
                }
            }
        } else if ("popular_stores".equals(category)) {
            List<ParseUser> users = Users.selectWantedStores(page, pageSize);
            List<Cell> cells = UserCell.fromUsers(users,2.5f,true);
            if(users.size()==pageSize) cells.add(new SpinnerCell(Requests.EXPLORE_SCREEN, genderFilterIndex, category, page+pageSize,pageSize));
            res.addFeed(new CellsScrollerFeed(category,cells));
        }

        return res.toXmlString(ServerResult.Types.SUCCESSED, true,category);
    }
}
