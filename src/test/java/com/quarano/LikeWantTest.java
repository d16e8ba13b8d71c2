/*
 * Checks liking and wanting one item from its item screen: a double tap on the photo likes it, the
 * heart unlikes it, and the footer's "Want it" toggles the want. After each step the test compares
 * the in-memory item, the local like and want sets, the server rows counted by rows, and the first
 * names that listed reads from the users list opened from the item's links bar. listed always ends
 * back on the item screen, so the next step can tap that screen again.
 */
package com.quarano;

import static com.quarano.App.find;
import static com.quarano.OpenItemTest.itemScreen;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.parse.ParseObject;
import com.parse.ParseUser;
import com.quarano.gui.feeds.item.ImageFeedView;
import com.quarano.gui.feeds.item.LinksFeedView;
import com.quarano.gui.feeds.item.MoreFeedView;
import com.quarano.gui.screens.FullPopupScreen;
import com.quarano.logic.feeds.Feed;
import com.quarano.logic.feeds.UserFeed;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.types.Item;
import com.quarano.server.parse.Items;
import com.quarano.server.parse.Parse;
import com.quarano.server.parse.Users;

import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LikeWantTest {

    /**
     * Counts the server rows of the class whose "item" pointer is this id; createWithoutData
     * builds the pointer without fetching the item.
     */
    static int rows(String className, String id) {
        return App.count(className, "item", ParseObject.createWithoutData("item", id));
    }

    /** The first names the item's WANTit (1) or LIKERS (2) column lists; back on the item afterwards. */
    static String listed(int column, String id) {
        // The links bar is split into three equal columns and the tap lands at the centre of the
        // chosen one, e.g. column 2 gives x = 5/6 of the width.
        App.tap(find(U.getContentView(), LinksFeedView.class), U.width * (2 * column + 1) / 6f, 10);
        App.until("the users list", () -> App.screen().getHeader() != null && !App.screen().isLoading());
        TreeSet<String> names = new TreeSet<>();
        // A TreeSet sorts the names and drops duplicates, so two likers come back as "Lia Vera".
        for (Feed f : App.screen().getFeeds()) if (f instanceof UserFeed) names.add(((UserFeed) f).user.name.split(" ")[0]);
        Requests.BACK.execute();
        itemScreen(id);
        return String.join(" ", names);
    }

    @Test
    public void likesAndWantsAnItem() throws Exception {
        App.start(App.launcher());
        App.register("Omer", false);
        String id = App.postItem("Green vase", "75").getObjectId();
        ParseUser lia = App.register("Lia", false);
        ParseUser viewer = App.register("Vera", false);
        OpenItemTest.home(viewer);
        Requests.ITEM_SCREEN.execute(id);
        Item item = itemScreen(id).item;

        // meanwhile another user likes it, so this screen's count is behind the server's
        App.background(() -> Users.login(lia.getUsername(), "pass1")
                && Parse.callFunction("like", "userId", lia.getObjectId(), "itemId", id, "newState", true) != null
                && Users.login(viewer.getUsername(), "pass1"));

        // a double tap on the photo likes at once; the queued cloud call answers with both likes
        View image = find(U.getContentView(), ImageFeedView.class);
        // Four events at one point: i % 2 alternates ACTION_DOWN (0) and ACTION_UP (1), and
        // downTime t + i/2*150 pairs them into two taps 150 ms apart, with event times 75 ms
        // apart.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 4; i++)
            image.dispatchTouchEvent(MotionEvent.obtain(t + i / 2 * 150, t + i * 75, i % 2, 100, 100, 0));
        // The like shows before the server answers, with one like, because this screen loaded
        // before Lia's like.
        assertEquals("true 1", item.liked + " " + item.likesCount);
        // Waits for the cloud call's answer to raise the count to 2, which includes Lia's like.
        App.until("the like stored and answered", () -> item.likesCount == 2 && Items.likeSet.contains(id));
        assertEquals(2, rows("like", id));
        assertEquals("Lia Vera", listed(2, id));

        // the heart undoes it
        App.tap(find(U.getContentView(), MoreFeedView.class), 10, 10);
        assertEquals("false 1", item.liked + " " + item.likesCount);
        App.until("the like removed", () -> !Items.likeSet.contains(id) && rows("like", id) == 1);
        assertEquals("Lia", listed(2, id));

        // "Want it" wants the item (the first want shows the want tutorial); a second tap undoes it
        for (int want = 1; want >= 0; want--) {
            View footer = App.screen().getFooter().getView(U.getContext());
            App.tap(footer, 20, footer.getHeight() / 2f);
            // want runs 1 then 0, so the first pass expects "true 1" and the second "false 0".
            assertEquals((want == 1) + " " + want, item.want + " " + item.wantCount);
            // Only the first pass taps through the tutorial's three pages; when want is 0 the loop
            // runs zero times.
            for (int i = 0; i < 3 * want; i++)
                App.tap(App.until("a want tutorial", () -> U.getContentView() instanceof FullPopupScreen ? U.getContentView() : null));
            itemScreen(id);
            // An effectively final copy of want, so the lambda below can use it.
            int w = want;
            App.until("the want stored", () -> Items.wantSet.contains(id) == (w == 1) && rows("wantit", id) == w
                    && App.background(() -> ParseUser.getCurrentUser().fetch().getInt("wantitCount")) == w);
            assertEquals(want == 1 ? "Vera" : "", listed(1, id));
        }
    }
}
