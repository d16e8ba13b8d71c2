/*
 * Checks the explore screen's strips and the screens behind their section rows. A store posts a
 * coat that three users want, one of whom has a purchase, and three featured rows plus a follow of
 * the store are saved; a restart then lets explore load every strip. Each row opens a titled
 * screen that must contain the expected id, and back() returns to explore and hides the one-time
 * tutorial when it appears. The finally block deactivates the featured rows, unfollows the store
 * and deletes the coat.
 */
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

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExploreTest {

    /**
     * Looks up a strip by its id on the current screen and checks whether the object's id is among
     * the ids it shows.
     */
    static boolean in(String strip, ParseObject o) {
        return Browse.ids(App.screen().getById(strip)).contains(o.getObjectId());
    }

    static View row(String text) {
        return App.action(text).getView(U.getContext());
    }

    /** Opens a section row of explore, checks the screen it shows, and goes back. */
    static void open(String text, String title, String shown) {
        // A tap 5 px inside the row's right edge opens the section, whereas the men-only step
        // below taps just past the title text and gets a choice dialog instead.
        App.tap(row(text), row(text).getWidth() - 5, 5);
        App.until(title, () -> title.equals(Browse.title()) && Browse.shown(App.screen()).contains(shown));
        back();
    }

    static void back() {
        // After the EXPLORE title is back, the tutorial is awaited and hidden only when
        // explore_count reads 5 and the top request has one argument, so later taps reach explore
        // itself.
        Requests.BACK.execute();
        App.until("explore", () -> "EXPLORE".equals(Browse.title()));
        // the fourth explore shows its tutorial once
        if (U.parseInt(Type.getVariable("explore_count").value) == 5 && BackStack.last().args.length == 1)
            App.until("the tutorial", () -> (FullPopupScreen) U.getContentView()).hide();
    }

    @Test
    public void exploreAndFeatured() throws Exception {
        // a store's coat wanted by three, a buyer, a featured banner, deal and store
        App.start(App.launcher());
        ParseUser shop = App.register("Shop", true);
        ParseObject coat = App.postItem("Velvet coat #womens", "300");
        Browse.want(coat);
        ParseUser dina = App.register("Dina", false);
        Browse.want(coat);
        App.background(() -> {
            dina.put("numOfPurchases", 1);
            dina.save();
            return null;
        });
        App.register("Eli", false);
        Browse.want(coat);
        // Three featured rows are built, the first two for the coat and the third for the store
        // user.
        List<ParseObject> rows = Arrays.asList(Browse.featured(0, 1, "item", coat), Browse.featured(1, 1, "item", coat), Browse.featured(2, 1, "user", shop));
        App.background(() -> {
            ParseObject.saveAll(rows);
            return Follow.follow(shop.getObjectId());
        });
        try {
            App.restart(App.launcher());
            App.until("home", () -> !App.screen().isLoading());
            Browse.nav(1);
            // One wait covers every strip; the category strip is taken as the feed right after the
            // Categories row, and catWomens1 must be among its ids.
            App.until("explore with all its strips", () -> Browse.ids(App.screen().getFeeds().get(App.screen().getFeeds().indexOf(App.action("Categories")) + 1)).contains("catWomens1")
                    && in("featured", coat) && in("special_deals", coat) && in("wanted_items", coat) && in("people", dina)
                    && in("featured_stores", shop) && in("popular_stores", shop));

            open("Special deals", "SPECIAL DEALS", coat.getObjectId());
            open("Most wanted", "MOST WANTED ITEMS", coat.getObjectId());
            open("Featured stores", "FEATURED", shop.getObjectId());
            open("Popular stores", "POPULAR STORES", shop.getObjectId());
            open("Categories", "CATEGORIES", "catWomens1");

            // people: Facebook friends need a link; the featured people tab lists buyers
            App.tap(row("People"), row("People").getWidth() - 5, 5);
            App.until("people", () -> App.action("connect with facebook") != null);
            // Tapping the right half of the people screen's first feed switches to the featured
            // people tab, where Dina appears as the user with a purchase.
            App.tap(App.screen().getFeeds().get(0).getView(U.getContext()), U.width * 3 / 4f, 5);
            App.until("featured people", () -> Browse.shows(dina));
            back();

            // the drawer's special deals
            Browse.drawer(0, 2);
            App.until("deals from the drawer", () -> "SPECIAL DEALS".equals(Browse.title()) && Browse.shows(coat));
            back();

            // the most wanted strip for men only
            App.tap(row("Most wanted"), U.leftMargin * 3 + Fonts.blackLeft.getWidth("Most wanted"), 5);
            // After dialog item 2 is clicked, the wait expects the strip to reload without the
            // coat, which is tagged for women.
            shadowOf(App.dialog()).clickOnItem(2);
            App.until("most wanted for men", () -> App.screen().getById("wanted_items") instanceof CellsScrollerFeed && !in("wanted_items", coat));
        } finally {
            // leave nothing that crowds others' lists
            for (ParseObject row : rows) row.put("isActive", false);
            App.background(() -> {
                ParseObject.saveAll(rows);
                Follow.unfollow(shop.getObjectId());
                return Items.delete(coat.getObjectId());
            });
        }
    }
}
