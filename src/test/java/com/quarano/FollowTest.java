package com.quarano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.quarano.logic.cells.Cell;
import com.quarano.logic.cells.TagCell;
import com.quarano.logic.feeds.CellsGridFeed;
import com.quarano.logic.feeds.Feed;
import com.quarano.logic.feeds.ProfileFeed;
import com.quarano.logic.feeds.UserFeed;
import com.quarano.logic.requests.BackStack;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.requests.handlers.onserver.FeaturedScreenHandler;
import com.quarano.logic.types.Type;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FollowTest {

    static ProfileFeed profile(String userId) {
        for (Feed f : App.screen().getFeeds())
            if (f instanceof ProfileFeed && !((ProfileFeed) f).isLoading && ((ProfileFeed) f).user.id.equals(userId)) return (ProfileFeed) f;
        return null;
    }

    static UserFeed row(String userId) {
        for (Feed f : App.screen().getFeeds())
            if (f instanceof UserFeed && ((UserFeed) f).user.id.equals(userId)) return (UserFeed) f;
        return null;
    }

    /**
     * Draws the view as a frame on the device would; the profile's buttons take their bounds
     * from the last draw.
     */
    static void frame(View v) {
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    static ParseObject first(String className, String key, Object value, String key2, Object value2) {
        return App.background(() -> {
            java.util.List<ParseObject> rows = ParseQuery.getQuery(className).whereEqualTo(key, value).whereEqualTo(key2, value2).find();
            return rows.isEmpty() ? null : rows.get(0);
        });
    }

    @Test
    public void followUsersAndCategories() throws Exception {
        App.start(App.launcher());
        ParseUser bea = App.register("Bea", false);
        ParseUser ari = App.register("Ari", false);
        App.restart(App.launcher());
        App.until("home", () -> BackStack.last().request == Requests.HOME_SCREEN && App.screen().getFeeds().size() > 1);
        int following = Type.getCurrentUser().followingCount;

        // the Follow button on another user's profile: shown at once, sent through the queue,
        // both users' counters recounted, a News row for the followed user
        Requests.PROFILE_SCREEN.execute(bea.getObjectId());
        ProfileFeed bp = App.until("Bea's profile", () -> profile(bea.getObjectId()));
        View buttons = App.child(bp.getView(U.getContext()), 0, 3);
        frame(buttons);
        App.tap(buttons, U.width / 2f, U.width / 10f);
        assertTrue(bp.user.followed);
        App.until("Bea's followers counted", () -> Type.getUser(bea.getObjectId()).followersCount == 1);
        assertEquals(following + 1, Type.getCurrentUser().followingCount);
        assertNotNull(first("userFollow", "user", ari, "targetUser", bea));
        assertEquals(2, first("News", "UserDidID", ari, "UserGetID", bea).getInt("Type"));

        // the profile's stats open the followers list; the own following list shows Bea
        App.tap(buttons, U.width / 4f, buttons.getHeight() - 2);
        App.until("Bea's followers", () -> BackStack.last().request == Requests.FOLLOW_SCREEN && row(ari.getObjectId()) != null);
        assertEquals("FOLLOWERS", ((com.quarano.logic.feeds.TitleFeed) App.screen().getHeader()).text);
        Requests.FOLLOW_SCREEN.execute(ari.getObjectId(), false);
        UserFeed beaRow = App.until("Ari's followings", () -> row(bea.getObjectId()));
        assertTrue(beaRow.user.followed);

        // the follow button of a user row unfollows
        App.tap(beaRow.getView(U.getContext()), U.width * 3 / 4f, beaRow.getView(U.getContext()).getHeight() / 2f);
        assertFalse(beaRow.user.followed);
        App.until("Bea's followers recounted", () -> Type.getUser(bea.getObjectId()).followersCount == 0);
        assertEquals(following, Type.getCurrentUser().followingCount);
        assertNull(first("userFollow", "user", ari, "targetUser", bea));
        Requests.REFRESH.execute();
        App.until("Ari's followings without Bea", () -> App.screen().getHeader() != null && row(bea.getObjectId()) == null
                && App.screen().getFeeds().size() > 0 && App.screen().getFeeds().get(0) instanceof UserFeed);

        // a category's tag cell follows and unfollows the category
        Requests.FEATURED_SCREEN.execute(FeaturedScreenHandler.Types.CATEGORIES);
        CellsGridFeed grid = App.until("categories", () -> (CellsGridFeed) App.screen().getFeeds().get(0));
        TagCell women = null;
        for (Cell c : grid.cells)
            if (((TagCell) c).tag.id.equals("catWomens1")) women = (TagCell) c;
        View cell = women.getView(U.getContext());
        App.tap(cell, cell.getWidth() - 5, cell.getHeight() - 5);
        assertTrue(women.tag.followed);
        ParseObject categoryHash = ParseObject.createWithoutData("Hashtags", "catWomens1");
        App.until("category followed", () -> first("CategoryFollow", "user", ari, "categoryHash", categoryHash));
        App.tap(cell, cell.getWidth() - 5, cell.getHeight() - 5);
        assertFalse(women.tag.followed);
        App.until("category unfollowed", () -> first("CategoryFollow", "user", ari, "categoryHash", categoryHash) == null);
    }
}
