package com.quarano;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.parse.ParseObject;
import com.parse.ParseUser;
import com.quarano.gui.drawables.Fonts;
import com.quarano.gui.screens.FullPopupScreen;
import com.quarano.logic.feeds.CellsScrollerFeed;
import com.quarano.logic.requests.BackStack;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.types.Type;
import com.quarano.server.parse.Follow;
import com.quarano.server.parse.Items;
import com.quarano.server.parse.Parse;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExploreTest {

    static ParseObject feature(List<ParseObject> rows, int type, String key, ParseObject target) {
        ParseObject row = new ParseObject("Featured");
        row.put("type", type);
        row.put("isActive", true);
        row.put("filter", 1);
        row.put("order", -System.currentTimeMillis() / 1000.0);
        row.put(key, target);
        rows.add(row);
        return row;
    }

    static boolean in(String feedId, ParseObject o) {
        return App.ids(App.screen().getById(feedId)).contains(o.getObjectId());
    }

    static View view(String rowText) {
        return App.action(rowText).getView(U.getContext());
    }

    /** Opens a section row of explore, checks the screen it shows, and goes back. */
    static void row(String text, String title, String shown) {
        App.tap(view(text), view(text).getWidth() - 5, 5);
        App.until(title, () -> title.equals(App.title()) && App.shown(App.screen()).contains(shown));
        back();
    }

    static void back() {
        Requests.BACK.execute();
        App.until("explore", () -> "EXPLORE".equals(App.title()));
        // the fourth explore shows its tutorial once
        if (U.parseInt(Type.getVariable("explore_count").value) == 5 && BackStack.last().args.length == 1) {
            FullPopupScreen tutorial = App.until("the tutorial", () -> (FullPopupScreen) U.getContentView());
            tutorial.hide();
        }
    }

    static void want(ParseObject item) {
        App.background(() -> Parse.callFunction("wantit", "userId", ParseUser.getCurrentUser().getObjectId(), "itemId", item.getObjectId(), "newState", true));
    }

    @Test
    public void exploreAndFeatured() throws Exception {
        App.start(App.launcher());
        // a store's coat wanted by three, a buyer, a featured banner, deal and store
        ParseUser shop = App.register("Shop", true);
        ParseObject coat = App.postItem("Velvet coat #womens", "300");
        want(coat);
        ParseUser dina = App.register("Dina", false);
        want(coat);
        App.background(() -> {
            dina.put("numOfPurchases", 1);
            dina.save();
            return null;
        });
        App.register("Eli", false);
        want(coat);
        List<ParseObject> rows = new ArrayList<>();
        feature(rows, 0, "item", coat);
        feature(rows, 1, "item", coat);
        feature(rows, 2, "user", shop);
        App.background(() -> {
            ParseObject.saveAll(rows);
            return Follow.follow(shop.getObjectId());
        });
        try {
            App.restart(App.launcher());
            App.until("home", () -> App.screen().getFooter() != null);
            App.tap(App.screen().getFooter().getView(U.getContext()), U.width * 3 / 10f, 10);
            App.until("explore with all its strips", () -> App.ids(App.screen().getFeeds().get(App.screen().getFeeds().indexOf(App.action("Categories")) + 1)).contains("catWomens1")
                    && in("featured", coat) && in("special_deals", coat) && in("wanted_items", coat) && in("people", dina)
                    && in("featured_stores", shop) && in("popular_stores", shop));

            row("Special deals", "SPECIAL DEALS", coat.getObjectId());
            row("Most wanted", "MOST WANTED ITEMS", coat.getObjectId());
            row("Featured stores", "FEATURED", shop.getObjectId());
            row("Popular stores", "POPULAR STORES", shop.getObjectId());
            row("Categories", "CATEGORIES", "catWomens1");

            // people: Facebook friends need a link; the featured people tab lists buyers
            App.tap(view("People"), view("People").getWidth() - 5, 5);
            App.until("people", () -> App.action("connect with facebook") != null);
            App.tap(App.screen().getFeeds().get(0).getView(U.getContext()), U.width * 3 / 4f, 5);
            App.until("featured people", () -> App.shows(dina));
            back();

            // the drawer's special deals
            App.tap(App.screen().getHeader().getView(U.getContext()), 5, 5);
            View deals = App.child(App.screen().getChildAt(0), 0, 0, 2);
            App.until("the drawer open", () -> App.screen().isDrawerOpen());
            App.tap(deals);
            App.until("deals from the drawer", () -> "SPECIAL DEALS".equals(App.title()) && App.shows(coat));
            back();

            // the most wanted strip for men only
            App.tap(view("Most wanted"), U.leftMargin * 3 + Fonts.blackLeft.getWidth("Most wanted"), 5);
            shadowOf(App.dialog()).clickOnItem(2);
            App.until("most wanted for men", () -> App.screen().getById("wanted_items") instanceof CellsScrollerFeed && !in("wanted_items", coat));
        } finally {
            // leave no data that crowds out others' lists
            for (ParseObject row : rows) row.put("isActive", false);
            App.background(() -> {
                ParseObject.saveAll(rows);
                Follow.unfollow(shop.getObjectId());
                return Items.delete(coat.getObjectId());
            });
        }
    }
}
