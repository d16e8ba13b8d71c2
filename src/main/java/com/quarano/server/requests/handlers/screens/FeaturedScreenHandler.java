/*
 * Serves the full-screen lists reached from explore sections: args[0] names a Types constant that
 * picks the list, and args[1] is a filter index whose meaning depends on that list. Paged lists
 * take an offset and size from args[2] and args[3], defaulting to 0 and three inherited page
 * sizes. When a full page returns, they attach a SpinnerFeed that repeats the FEATURED_SCREEN
 * request with the offset advanced. CATEGORIES has no case and falls to the empty default,
 * returning only the footer. The final flag passed to toXmlString is true only for offsets above
 * zero.
 */
package com.quarano.server.requests.handlers.screens;

import com.quarano.U;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;
import com.quarano.server.cells.FeaturedCell;
import com.quarano.server.cells.ItemCell;
import com.quarano.server.cells.UserCell;
import com.quarano.server.feeds.ActionFeed;
import com.quarano.server.feeds.CellsFeaturedFeed;
import com.quarano.server.feeds.CellsGridFeed;
import com.quarano.server.feeds.NavBarFeed;
import com.quarano.server.feeds.SpinnerFeed;
import com.quarano.server.feeds.TabFeed;
import com.quarano.server.feeds.TitleFeed;
import com.quarano.server.feeds.UserFeed;
import com.quarano.server.parse.Items;
import com.quarano.server.parse.Tags;
import com.quarano.server.parse.Users;
import com.quarano.server.requests.ServerRequestHandler;
import com.quarano.server.requests.ServerResult;
import com.parse.ParseFacebookUtils;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.List;

public class FeaturedScreenHandler extends ServerRequestHandler {
    /**
     * The constant names must match args[0] exactly, because valueOf throws
     * IllegalArgumentException for any other string.
     */
    public static enum Types {
        DEALS,
        POPULAR_ITEMS,
        FEATURED_USERS,
        POPULAR_STORES,
        CATEGORIES,
        PEOPLE
    }

    @Override
    public String getServerResults(RequestInstance ri) {
        int genderPeopleFilterIndex = U.parseInt(ri.args[1]);
        int page = 0;
        // The first page asks for three inherited page sizes, and later requests supply their own
        // size in args[3].
        int pageSize = this.pageSize * 3;

        if (ri.args.length == 2) {
            // first page keeps the defaults
        } else {
            page = U.parseInt(ri.args[2]);
            pageSize = U.parseInt(ri.args[3]);
        }

        ServerResult result = new ServerResult();

        // The footer is set before the switch so every branch carries nav bar -1, including the
        // early DEALS return and the empty default.
        result.setFooter(new NavBarFeed(-1));

        switch (Types.valueOf(ri.args[0].toString())) {
            case DEALS: {
                // A negative offset asks for every entry of the first-page banner source,
                // selectFeatured(0, ...) with no limit. That list is returned at once as a banner,
                // without a header, a deals grid or a spinner.
                if (page < 0) {
                    result.addFeed(new CellsFeaturedFeed("featured", FeaturedCell.fromFeatured(Items.selectFeatured(0, 0, Integer.MAX_VALUE), 1, false)));
                    return result.toXmlString(ServerResult.Types.SUCCESSED, true, "featured");
                }

                // Only the first page leads with a single banner entry above the deals grid; later
                // pages add deals only.
                if (page == 0)
                    result.addFeed(new CellsFeaturedFeed("featured", FeaturedCell.fromFeatured(Items.selectFeatured(0, 0, 1), 1, false)));

                List<ParseObject> deals = Items.selectFeatured(1, page, pageSize);
                result.addFeed(new CellsGridFeed(FeaturedCell.fromFeatured(deals, 2.2f, false), false));
                result.setHeader(new TitleFeed("SPECIAL DEALS", true,
                        new TitleFeed.Button("action_icon_red_back", Requests.BACK),
                        new TitleFeed.Button("action_icon_red_search", Requests.SEARCH_SCREEN, "-1"),
                        new TitleFeed.Button("action_icon_red_replay", Requests.REFRESH)));

                // The spinner carries args[0] and args[1] unchanged plus offset page+pageSize;
                // with a size of 30, a full first page asks next for offset 30, size 30.
                if (deals.size() == pageSize)
                    result.setSpinnerFeed(new SpinnerFeed(Requests.FEATURED_SCREEN, ri.args[0].toString(), ri.args[1].toString(), page + pageSize, pageSize));

            }
            break;
            case POPULAR_ITEMS: {

                List<ParseObject> mostWantedItems;
                // The same gender mapping as the explore section applies: 1 selects the women's
                // category id, 2 the men's, and anything else all categories.
                switch (genderPeopleFilterIndex) {
                    case 1:
                        mostWantedItems = Items.selectMostWanted(new String[]{Tags.categoriesNameMap.get("women's").getObjectId()}, 5, page, pageSize);
                        break;
                    case 2:
                        mostWantedItems = Items.selectMostWanted(new String[]{Tags.categoriesNameMap.get("men's").getObjectId()}, 5, page, pageSize);
                        break;
                    default:
                        mostWantedItems = Items.selectMostWanted(null, 5, page, pageSize);
                        break;
                }

                result.addFeed(new CellsGridFeed(ItemCell.fromItems(mostWantedItems, 2.2f, false), false));

                result.setHeader(new TitleFeed("MOST WANTED ITEMS", true,
                        new TitleFeed.Button("action_icon_red_back", Requests.BACK),
                        new TitleFeed.Button("action_icon_red_search", Requests.SEARCH_SCREEN, "-1"),
                        new TitleFeed.Button("action_icon_red_replay", Requests.REFRESH)
                ));
                if (mostWantedItems.size() == pageSize)
                    result.setSpinnerFeed(new SpinnerFeed(Requests.FEATURED_SCREEN, ri.args[0].toString(), ri.args[1].toString(), page + pageSize, pageSize));
            }
            break;
            // Loads two unlimited lists, selectFeatured(3, ...) as a banner and selectFeatured(2,
            // ...) as a grid. No spinner is set and the offset arguments are ignored, so this list
            // never pages.
            case FEATURED_USERS:
                List<ParseObject> feature = Items.selectFeatured(3, 0, Integer.MAX_VALUE);
                result.addFeed(new CellsFeaturedFeed(null, FeaturedCell.fromFeatured(feature, 1, false)));

                List<ParseObject> deals = Items.selectFeatured(2, 0, Integer.MAX_VALUE);
                result.addFeed(new CellsGridFeed(FeaturedCell.fromFeatured(deals, 2.2f, false), false));
                result.setHeader(new TitleFeed("FEATURED", true,
                        new TitleFeed.Button("action_icon_red_back", Requests.BACK),
                        new TitleFeed.Button("action_icon_red_search", Requests.SEARCH_SCREEN, "-1"),
                        new TitleFeed.Button("action_icon_red_replay", Requests.REFRESH)
                ));

                break;
            case POPULAR_STORES:
                // "users" is declared in this case but also assigned in PEOPLE, because switch
                // cases share one scope. Wrapping this case in braces would break PEOPLE. The
                // first page asks for five page sizes, and later pages use the paging args sent.
                int storesPageSize = ri.args.length == 2 ? this.pageSize * 5 : pageSize;
                List<ParseUser> users = Users.selectWantedStores(page, storesPageSize);
                for (ParseUser user : users) {
                    // Each store becomes its own UserFeed row rather than a grid cell.
                    result.addFeed(new UserFeed(UserFeed.Types.OTHER, user, null, false));
                }
                result.setHeader(new TitleFeed("POPULAR STORES", true,
                        new TitleFeed.Button("action_icon_red_back", Requests.BACK),
                        new TitleFeed.Button("action_icon_red_search", Requests.SEARCH_SCREEN, "-1"),
                        new TitleFeed.Button("action_icon_red_replay", Requests.REFRESH)));

                // The test uses storesPageSize rather than pageSize, so the next request's offset
                // and size match what this call asked for; a first page of five page sizes leads
                // to an offset of five page sizes.
                if (users.size() == storesPageSize)
                    result.setSpinnerFeed(new SpinnerFeed(Requests.FEATURED_SCREEN, ri.args[0].toString(), ri.args[1].toString(), page + storesPageSize, storesPageSize));
                break;
            case PEOPLE:
                // The tab bar is added only on the first page, so paged requests don't append a
                // second one.
                if (page == 0) {
                    result.addFeed(new TabFeed("tab_people", Requests.REFRESH.create(), false,
                            new TabFeed.Tab("Facebook Friends"),
                            new TabFeed.Tab("Featured People")));
                }
                // Index 0 is the Facebook friends view, which ignores paging and loads all friends
                // at once. Any other index pages through selectHighPurchases and may get a
                // spinner.
                if (genderPeopleFilterIndex == 0) {
                    // Without a linked Facebook account the friends list is replaced by a prompt
                    // and a connect action, and no friend query runs.
                    if (!ParseFacebookUtils.isLinked(Users.getCurrent())) {
                        result.addFeed(new ActionFeed(ActionFeed.Types.HTML, "<br/><br/><br/><br/><p>To see your facebook friends</p><br/>", "FREE", Requests.NOTHING, null, null));
                        result.addFeed(new ActionFeed(ActionFeed.Types.FACEBOOK, "connect with facebook", null, null, null, "facebook_icon"));
                    } else {
                        users = Users.selectFbFriends(0, Integer.MAX_VALUE);
                        // Null and empty results both show the invite prompt instead of an empty
                        // grid.
                        if (users == null || users.isEmpty()) {
                            result.addFeed(new ActionFeed(ActionFeed.Types.HTML, "<br/><br/><br/><br/><p>You don't have any Facebook friend in GOTit</p><br/>", "FREE", Requests.NOTHING, null, null));
                            result.addFeed(new ActionFeed(ActionFeed.Types.FACEBOOK, "invite facebook friends", null, Requests.INVITE_FRIENDS_SCREEN, null, "facebook_icon"));
                        } else {
                            result.addFeed(new CellsGridFeed(UserCell.fromUsers(users, 3.3f, false), true));
                            // Blank HTML feeds are placed above and below the invite action, after
                            // the friends grid.
                            result.addFeed(new ActionFeed(ActionFeed.Types.HTML, " ", "FREE", Requests.NOTHING, null, null));
                            result.addFeed(new ActionFeed(ActionFeed.Types.FACEBOOK, "invite more facebook friends", null, Requests.INVITE_FRIENDS_SCREEN, null, "facebook_icon"));
                            result.addFeed(new ActionFeed(ActionFeed.Types.HTML, " ", "FREE", Requests.NOTHING, null, null));
                        }
                    }

                } else {
                    // An exception from the query or the cell conversion is caught, leaving this
                    // view without a grid or spinner; the header below is still set.
                    try {
                        users = Users.selectHighPurchases(page, pageSize);
                        result.addFeed(new CellsGridFeed(UserCell.fromUsers(users, 3.3f, false), true));
                        if (users.size() == pageSize)
                            result.setSpinnerFeed(new SpinnerFeed(Requests.FEATURED_SCREEN, ri.args[0].toString(), ri.args[1].toString(), page + pageSize, pageSize));
                    }catch (Exception e){}
                }
                result.setHeader(new TitleFeed("PEOPLE", true,
                        new TitleFeed.Button("action_icon_red_back", Requests.BACK),
                        new TitleFeed.Button("action_icon_red_search", Requests.SEARCH_SCREEN, "-1"),
                        new TitleFeed.Button("action_icon_red_replay", Requests.REFRESH)
                ));
                break;
            default:
        }


        return result.toXmlString(ServerResult.Types.SUCCESSED, page > 0);
    }
}
