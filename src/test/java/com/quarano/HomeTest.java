package com.quarano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.parse.ParseObject;
import com.parse.ParseUser;
import com.quarano.gui.screens.FeedsScreen;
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
public class HomeTest {

    /** Taps the filter strip's left (filter) or right (gender) part, then a row of the overlay. */
    static void pick(boolean gender, int row) {
        FeedsScreen home = App.screen();
        App.tap(home.getFeeds().get(0).getView(U.getContext()), gender ? U.width * 5 / 6f : 10, 10);
        View overlay = home.getChildAt(home.getChildCount() - 1);
        App.until("the overlay opened", () -> overlay.getHeight() > U.titleFeedHeight * 4);
        App.tap(overlay, 10, (row + 1.5f) * U.titleFeedHeight);
        App.until("the overlay closed", () -> overlay.getParent() == null);
        App.until("home reloaded", () -> App.screen() != home && !App.screen().isLoading());
    }

    static void feature(List<ParseObject> rows, ParseObject item, int filter) {
        ParseObject row = new ParseObject("Featured");
        row.put("type", 0);
        row.put("isActive", true);
        row.put("filter", filter);
        row.put("order", -System.currentTimeMillis() / 1000.0);
        row.put("item", item);
        rows.add(row);
    }

    @Test
    public void homeFilters() throws Exception {
        App.start(App.launcher());
        ParseUser alma = App.register("Alma", false);
        ParseObject dress = App.postItem("Linen dress #womens", "150");
        ParseObject shirt = App.postItem("Oxford shirt #mens", "90");
        ParseObject scarf = App.postItem("Silk scarf #womens #recommended", "60");
        ParseUser carl = App.register("Carl", false);
        ParseObject lamp = App.postItem("Desk lamp", "70");
        App.background(() -> Parse.callFunction("wantit", "userId", carl.getObjectId(), "itemId", shirt.getObjectId(), "newState", true));
        ParseUser me = App.register("Bea", false);
        List<ParseObject> featured = new ArrayList<>();
        feature(featured, dress, 1);
        feature(featured, shirt, 0);
        App.background(() -> {
            Follow.follow(alma.getObjectId());
            ParseObject.saveAll(featured);
            return Parse.callFunction("wantit", "userId", me.getObjectId(), "itemId", shirt.getObjectId(), "newState", true);
        });
        try {
            App.restart(App.launcher());
            // "Everything" is the first filter
            App.until("home with everything", () -> App.shows(lamp, dress));
            App.until("the session sync", () -> ((java.util.Set<?>) Type.getVariable("set_following").value).contains(alma.getObjectId()));

            pick(false, 0); // Following
            assertTrue(App.shows(dress) && !App.shows(lamp));
            pick(false, 5); // Women's
            assertTrue(App.shows(dress, scarf) && !App.shows(shirt));
            pick(false, 6); // Men's
            assertTrue(App.shows(shirt) && !App.shows(dress));
            pick(false, 4); // Recommended, all genders
            assertTrue(App.shows(scarf) && !App.shows(dress));
            pick(true, 2); // ... for men
            assertFalse(App.shows(scarf));
            pick(false, 3); // Today's most wanted, for men
            assertTrue(App.shows(shirt) && !App.shows(dress));
            pick(true, 1); // ... for women
            assertFalse(App.shows(shirt));
            pick(false, 2); // Special deals (featured), for women
            assertTrue(App.shows(dress) && !App.shows(shirt));
            pick(true, 2); // ... for men
            assertTrue(App.shows(shirt) && !App.shows(dress));

            // the choice is kept: leaving home and coming back shows the same filter
            assertEquals(2, U.kvs.get("home_filter"));
            App.tap(App.screen().getFooter().getView(U.getContext()), U.width * 3 / 10f, 10);
            App.until("explore", () -> "EXPLORE".equals(App.title()));
            App.tap(App.screen().getFooter().getView(U.getContext()), 10, 10);
            App.until("home again", () -> App.shows(shirt) && !App.shows(dress));

            // the title's REFRESH reloads: my newer items push Alma's off the first page
            pick(false, 0);
            List<ParseObject> mugs = new ArrayList<>();
            App.background(() -> {
                for (int i = 0; i < 21; i++) // with the dress's photo
                    mugs.add(Items.add(dress, new Object[0], "Mug " + i, "10", null, "", "", "", null, true, "-1", "-1", false, 0));
                return null;
            });
            FeedsScreen before = App.screen();
            App.tap(before.getHeader().getView(U.getContext()), U.width - U.titleFeedHeight / 2f, U.titleFeedHeight / 2f);
            App.until("the refreshed home", () -> App.screen() != before && App.shows(mugs.get(20)));
            assertFalse(App.shows(dress));

            // scrolling to the spinner appends the next page
            FeedsScreen home = App.screen();
            ListView list = (ListView) home.getChildAt(home.getChildCount() - 2);
            App.until("the end of the list", () -> {
                list.scrollListBy(list.getHeight());
                return list.getLastVisiblePosition() == list.getCount() - 1;
            });
            App.until("the second page", () -> home.getFeeds().size() > 21 && App.shown(home).contains(dress.getObjectId()));
        } finally {
            for (ParseObject row : featured) row.put("isActive", false);
            App.background(() -> {
                ParseObject.saveAll(featured);
                return null;
            });
        }
    }
}
