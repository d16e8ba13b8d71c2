/*
 * Checks following of users and of categories by Ari, the user registered last. Following Bea from
 * her profile flips the button state at once, while both users' counters, the userFollow row and a
 * News row arrive later, so each server effect is asserted only after a wait. The followers list,
 * Ari's followings row and a tag cell of the categories grid are then used to undo and redo
 * follows, each confirmed through App.count.
 */
package com.quarano;

import static com.quarano.App.feed;
import static com.quarano.ProfileTest.profile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.parse.ParseObject;
import com.parse.ParseUser;
import com.quarano.logic.cells.Cell;
import com.quarano.logic.cells.TagCell;
import com.quarano.logic.feeds.CellsGridFeed;
import com.quarano.logic.feeds.ProfileFeed;
import com.quarano.logic.feeds.TitleFeed;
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

    @Test
    public void followUsersAndCategories() throws Exception {
        App.start(App.launcher());
        ParseUser bea = App.register("Bea", false);
        ParseUser ari = App.register("Ari", false);
        App.restart(App.launcher());
        App.until("home", () -> PushTest.settled(Requests.HOME_SCREEN));
        // The baseline lets the checks below expect one more and then the same number again.
        int following = Type.getCurrentUser().followingCount;

        // the Follow button of a profile: shown at once, sent through the queue, both users'
        // counters recounted, a FOLLOW News row for Bea
        Requests.PROFILE_SCREEN.execute(bea.getObjectId());
        ProfileFeed profile = App.until("Bea's profile", () -> profile(bea.getObjectId()));
        View buttons = ProfileTest.buttons(profile);
        App.tap(buttons, U.width / 2f, U.width / 10f);
        // followed is set before any server reply, which is why this assertion needs no wait.
        assertTrue(profile.user.followed);
        App.until("Bea's followers counted", () -> Type.getUser(bea.getObjectId()).followersCount == 1);
        assertEquals(following + 1, Type.getCurrentUser().followingCount);
        assertEquals(1, App.count("userFollow", "user", ari, "targetUser", bea));
        assertEquals(1, App.count("News", "UserGetID", bea, "Type", 2));

        // the profile's stats open Bea's followers; Ari's followings list Bea
        App.tap(buttons, U.width / 4f, buttons.getHeight() - 2);
        App.until("Bea's followers", () -> BackStack.last().request == Requests.FOLLOW_SCREEN && App.user(ari) != null);
        assertEquals("FOLLOWERS", ((TitleFeed) App.screen().getHeader()).text);
        // false as the second argument opens Ari's followings, where Bea's row is then sought.
        Requests.FOLLOW_SCREEN.execute(ari.getObjectId(), false);
        UserFeed beaRow = App.until("Ari's followings", () -> App.user(bea));

        // the follow button of a user row unfollows
        View v = beaRow.getView(U.getContext());
        // The follow button of a user row sits in its right quarter at mid height.
        App.tap(v, U.width * 3 / 4f, v.getHeight() / 2f);
        assertFalse(beaRow.user.followed);
        App.until("Bea's followers recounted", () -> Type.getUser(bea.getObjectId()).followersCount == 0);
        assertEquals(following, Type.getCurrentUser().followingCount);
        assertEquals(0, App.count("userFollow", "user", ari, "targetUser", bea));
        // REFRESH reloads the list, and the wait needs a user row to be present but none for Bea.
        Requests.REFRESH.execute();
        App.until("Ari's followings without Bea", () -> feed(UserFeed.class) != null && App.user(bea) == null);

        // a tag cell follows and unfollows its category
        Requests.FEATURED_SCREEN.execute(FeaturedScreenHandler.Types.CATEGORIES);
        CellsGridFeed grid = App.until("categories", () -> feed(CellsGridFeed.class));
        TagCell women = null;
        // The loop keeps the last cell whose tag id is catWomens1; women stays null when no cell
        // has that id.
        for (Cell c : grid.cells)
            if (((TagCell) c).tag.id.equals("catWomens1")) women = (TagCell) c;
        ParseObject category = ParseObject.createWithoutData("Hashtags", "catWomens1");
        // The first round follows and expects one CategoryFollow row; the second unfollows with
        // the same tap and expects none.
        for (boolean follow : new boolean[] {true, false}) {
            v = women.getView(U.getContext());
            // The view is fetched again each round and tapped 5 px inside its bottom-right corner.
            App.tap(v, v.getWidth() - 5, v.getHeight() - 5);
            assertEquals(follow, women.tag.followed);
            App.until("category follows: " + follow, () -> App.count("CategoryFollow", "user", ari, "categoryHash", category) == (follow ? 1 : 0));
        }
    }
}
