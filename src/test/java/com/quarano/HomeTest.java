package com.quarano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.parse.ParseObject;
import com.parse.ParseUser;
import com.quarano.gui.screens.FeedsScreen;
import com.quarano.logic.feeds.ActionFeed;
import com.quarano.logic.feeds.Feed;
import com.quarano.logic.feeds.SpinnerFeed;
import com.quarano.logic.types.Type;
import com.quarano.server.parse.Follow;
import com.quarano.server.parse.Items;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {

    /**
     * Taps the filter strip's filter (left) or gender (right) part, then a row of the overlay, and
     * checks which of the items home then shows.
     */
    static void pick(boolean gender, int row, ParseObject shown, ParseObject hidden) {
        FeedsScreen home = App.screen();
        App.tap(home.getFeeds().get(0).getView(U.getContext()), gender ? U.width * 5 / 6f : 10, 10);
        View overlay = home.getChildAt(home.getChildCount() - 1);
        App.until("the overlay opened", () -> overlay.getHeight() > U.titleFeedHeight * 4);
        App.tap(overlay, 10, (row + 1.5f) * U.titleFeedHeight);
        App.until("the overlay closed", () -> overlay.getParent() == null);
        App.until("home reloaded", () -> App.screen() != home && !App.screen().isLoading());
        List<Feed> feeds = App.screen().getFeeds();
        assertTrue("the strip first, no blank feed", feeds.get(0) instanceof ActionFeed
                && feeds.stream().noneMatch(f -> f.getClass().getName().startsWith(FeedsScreen.class.getName() + "$")));
        assertTrue((shown == null || Browse.shows(shown)) && (hidden == null || !Browse.shows(hidden)));
        // a screen from the cache too: its refresh spinner leaves however fast the answer came
        App.until("no spinner", () -> App.screen().getFeeds().stream().noneMatch(f -> f instanceof SpinnerFeed));
    }

    @Test
    public void homeFilters() throws Exception {
        App.start(App.launcher());
        ParseUser alma = App.register("Alma", false);
        ParseObject dress = App.postItem("Linen dress #womens", "150");
        ParseObject shirt = App.postItem("Oxford shirt #mens", "90");
        ParseObject scarf = App.postItem("Silk scarf #womens #recommended", "60");
        App.register("Carl", false);
        ParseObject lamp = App.postItem("Desk lamp", "70");
        ParseObject hat = App.postItem("Wool hat #mens", "30");
        Browse.want(shirt);
        App.register("Bea", false);
        Browse.want(shirt);
        List<ParseObject> featured = Arrays.asList(Browse.featured(0, 1, "item", dress), Browse.featured(0, 0, "item", shirt));
        App.background(() -> {
            ParseObject.saveAll(featured);
            Follow.followCat("catMens001");
            return Follow.follow(alma.getObjectId());
        });
        try {
            App.restart(App.launcher());
            // "Everything" is the first filter; the filters wait for the session sync
            App.until("home with everything", () -> Browse.shows(lamp, dress)
                    && ((Set<?>) Type.getVariable("set_following").value).contains(alma.getObjectId()));

            pick(false, 0, dress, lamp); // Following
            assertTrue("a followed category's item", Browse.shows(hat));
            pick(false, 1, lamp, null); // Everything again: its screen, refreshed when left, from the cache
            pick(false, 5, scarf, shirt); // Women's
            pick(false, 6, shirt, dress); // Men's
            pick(false, 4, scarf, dress); // Recommended, all genders
            pick(true, 2, null, scarf); // ... for men
            pick(false, 3, shirt, dress); // Today's most wanted, for men
            pick(true, 1, null, shirt); // ... for women
            pick(false, 2, dress, shirt); // Special deals (featured), for women
            pick(true, 2, shirt, dress); // ... for men

            // the choice is kept: leaving home and coming back shows the same filter
            assertEquals(2, U.kvs.get("home_filter"));
            Browse.nav(1);
            App.until("explore", () -> "EXPLORE".equals(Browse.title()));
            Browse.nav(0);
            App.until("home again", () -> Browse.shows(shirt) && !Browse.shows(dress));

            // the title's REFRESH reloads: my newer items push Alma's off the first page
            pick(false, 0, dress, lamp);
            List<ParseObject> mugs = new ArrayList<>();
            App.background(() -> {
                for (int i = 0; i < 21; i++) // with the dress's photo
                    mugs.add(Items.add(dress, new Object[0], "Mug " + i, "10", null, "", "", "", null, null, true, "-1", "-1", false, 0));
                return null;
            });
            FeedsScreen before = App.screen();
            Browse.titleButton(0);
            App.until("the refreshed home", () -> App.screen() != before && Browse.shows(mugs.get(20)) && !Browse.shows(dress));

            // scrolling to the spinner appends the next page
            FeedsScreen home = App.screen();
            ListView list = (ListView) home.getChildAt(1);
            App.until("the end of the list", () -> {
                list.scrollListBy(list.getHeight());
                return list.getLastVisiblePosition() == list.getCount() - 1;
            });
            App.until("the second page", () -> Browse.shown(home).contains(dress.getObjectId()));
        } finally {
            // leave nothing that crowds others' lists
            for (ParseObject row : featured) row.put("isActive", false);
            App.background(() -> {
                ParseObject.saveAll(featured);
                Items.delete(hat.getObjectId());
                return Items.delete(shirt.getObjectId());
            });
        }
    }
}
