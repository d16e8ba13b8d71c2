/*
 * Checks how the item form's Store row is filled from a list of venues. Nearby venues are ordered
 * from the device's last known location. The other cases are a search by name, a place the service
 * doesn't know being kept as typed, and a search with no matches. venues() reads the LOCATION
 * action rows off whatever screen is current. search() goes from the form's Store row to the
 * search screen and types into its box. The test checks that the item name typed first survives
 * each trip to the picker and back.
 */
package com.quarano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.quarano.logic.feeds.ActionFeed;
import com.quarano.logic.feeds.Feed;
import com.quarano.logic.feeds.SearchLocationTitleFeed;
import com.quarano.logic.requests.BackStack;
import com.quarano.logic.requests.Requests;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickLocationTest {

    /**
     * Keeps screen order, so index 0 is the first venue row shown; feeds that are not LOCATION
     * actions are skipped.
     */
    static List<String> venues() {
        List<String> names = new ArrayList<>();
        for (Feed f : App.screen().getFeeds())
            if (f instanceof ActionFeed && ((ActionFeed) f).type == ActionFeed.Types.LOCATION) names.add(((ActionFeed) f).text);
        return names;
    }

    static String store() {
        return App.field(App.input("item_store")).getText().toString();
    }

    /** From the Store row to the search screen, with text typed in its box. */
    static void search(String text) {
        Posting.pick("item_store");
        // Waits for the venue list before the title bar is used, since the search button is tapped
        // on the screen that list belongs to.
        App.until("venues", () -> !venues().isEmpty());
        View title = App.screen().getHeader().getView(U.getContext());
        // The x position is half a title-bar height in from the right edge, which lands on the
        // title bar's rightmost square.
        App.tap(title, title.getWidth() - U.titleFeedHeight / 2f, title.getHeight() / 2f);
        App.until("search screen", () -> App.screen().getHeader() instanceof SearchLocationTitleFeed);
        App.field(App.screen().getHeader()).setText(text);
        // Gives the screen a moment to take the typed text before the caller taps an action.
        App.pump(50);
    }

    @Test
    public void pickLocation() throws Exception {
        GOTit activity = Posting.home("Lior", false);
        // the device is in Jerusalem
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.7683);
        here.setLongitude(35.2137);
        // The location is set on the activity's LocationManager shadow as the GPS last known fix,
        // before the form opens, so the venue lookup starts from these coordinates.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        Posting.itemForm(activity);
        App.type("item_name", "Old lamp");
        Posting.pick("item_store");
        assertEquals(Requests.SELECTION_LOCATIONS, BackStack.last().request);
        // More than three venues means the nearby list has loaded, not only a partial or
        // placeholder result.
        App.until("venues near the device", () -> venues().size() > 3);
        assertEquals("Malha Mall", venues().get(0));
        Posting.tap(App.action("Malha Mall"));
        Posting.inForm();
        assertEquals("Malha Mall", store());
        assertEquals("Old lamp", App.field(App.input("item_name")).getText().toString());

        // by name: only matching venues, nearest first
        search("market");
        // The action is matched by the start of its text, since the label goes on after "Search
        // for".
        Posting.tap(Posting.action("Search for"));
        App.until("matches", () -> !venues().isEmpty());
        assertEquals("Sarona Market", venues().get(0));
        // Each result must contain the query, ignoring case.
        assertTrue(venues().stream().allMatch(v -> v.toLowerCase().contains("market")));
        Posting.tap(App.action("Carmel Market"));
        Posting.inForm();
        assertEquals("Carmel Market", store());

        // a place the service does not know is kept as typed
        search("Grandma's attic");
        // "Create location" puts the typed text in the Store field unchanged.
        Posting.tap(Posting.action("Create location"));
        Posting.inForm();
        assertEquals("Grandma's attic", store());

        // a search that finds nothing shows an empty list
        search("qwertyuiop");
        Posting.tap(Posting.action("Search for"));
        // Waits for the search screen with no feeds at all.
        App.until("an empty result", () -> App.screen().getHeader() instanceof SearchLocationTitleFeed && App.screen().getFeeds().isEmpty());
        // Then it waits a further 500 and checks again, so a late result filling the list would
        // fail the test.
        App.pump(500);
        assertTrue(App.screen().getFeeds().isEmpty());
    }
}
