/*
 * Checks the news screen end to end under Robolectric. A second user likes, wants, comments on and
 * follows a store user's item. The store user then gets the unread count on the badge after a
 * push. The You tab shows four rows with filter tabs, Following fills once she follows back, and
 * the Likes filter opens the item. row picks a news row of one type from the current screen;
 * settled, profile and opened come from PushTest and ProfileTest.
 */
package com.quarano;

import static com.quarano.App.feed;
import static com.quarano.PushTest.settled;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.KeyEvent;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.quarano.gui.screens.FirstScreen;
import com.quarano.gui.screens.FullPopupScreen;
import com.quarano.logic.feeds.FollowingNewsFeed;
import com.quarano.logic.feeds.NewsFeed;
import com.quarano.logic.feeds.TabFeed;
import com.quarano.logic.requests.BackStack;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.types.Comment;
import com.quarano.logic.types.Type;
import com.quarano.server.parse.News;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsTest {

    /**
     * Returns the first NewsFeed of the given type, or null when none matches, as the null checks
     * further down rely on.
     */
    static NewsFeed row(NewsFeed.Types type) {
        return feed(NewsFeed.class, f -> f.type == type);
    }

    @Test
    public void newsTabsBadgeAndRows() throws Exception {
        App.start(App.launcher());
        ParseUser nia = App.register("Nia", true);
        String vase = App.postItem("Green vase", "80").getObjectId();
        // The relaunch after this registration runs as the second user, so the like, want, comment
        // and follow below are that user's.
        ParseUser kai = App.register("Kai", false);
        App.restart(App.launcher());
        App.until("Kai's home", () -> settled(Requests.HOME_SCREEN));

        // Kai likes, wants and comments on Nia's item and follows Nia
        Requests.ITEM_SCREEN.execute(vase);
        App.until("the item", () -> settled(Requests.ITEM_SCREEN));
        Requests.SUBMIT_LIKE.execute(vase, false);
        Requests.SUBMIT_WANT.execute(vase);
        App.until("the want tutorial", () -> U.getContentView() instanceof FullPopupScreen);
        // Hardware Back dismisses the want tutorial before the comments screen is requested.
        U.getActivity().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Requests.COMMENTS_SCREEN.execute(Comment.Types.ITEM, vase);
        App.until("comments", () -> BackStack.last().request == Requests.COMMENTS_SCREEN && App.screen().getFooter() != null);
        Requests.SUBMIT_COMMENT.execute(Comment.Types.ITEM, vase, "Lovely");
        Requests.PROFILE_SCREEN.execute(nia.getObjectId());
        App.until("Nia's profile", () -> ProfileTest.profile(nia.getObjectId()));
        Requests.SUBMIT_FOLLOW.execute(nia.getObjectId(), false, true);
        // Each of the four actions writes one News row addressed to the item's owner; the count is
        // queried in the background and polled until it reaches 4.
        App.until("4 News rows for Nia", () -> App.background(() -> ParseQuery.getQuery("News").whereEqualTo("UserGetID", nia).count()) == 4);

        Requests.SUBMIT_LOGOUT.execute();
        App.until("logged out", () -> U.getContentView() instanceof FirstScreen);
        // Logging the store user in before relaunching makes the app start as that user.
        App.background(() -> ParseUser.logIn(nia.getUsername(), "pass1"));
        App.restart(App.launcher());
        App.until("Nia's home", () -> settled(Requests.HOME_SCREEN));

        // a push brings the unseen rows' count to the badge
        PushTest.push("{\"alert\":\"Kai Liked your photo\",\"typeOfPush\":1}");
        // Calling equals on the Integer tolerates the variable being null or of another type while
        // polling.
        App.until("4 unread", () -> Integer.valueOf(4).equals(Type.getVariable("unread_news").value));

        // the news open on Following, empty while Nia follows nobody; You lists the rows, with a
        // store's filter tabs, and marks them seen
        Requests.NEWS_SCREEN.execute();
        App.until("news", () -> settled(Requests.NEWS_SCREEN));
        assertNull(feed(FollowingNewsFeed.class));
        // Opening the news screen resets the unread count to 0.
        assertEquals(0, Type.getVariable("unread_news").value);
        App.tab(feed(TabFeed.class), 1);
        // Four rows, plus a second TabFeed holding the store's filter tabs, show that the You tab
        // has loaded.
        App.until("Nia's news", () -> App.feeds(NewsFeed.class).size() == 4 && App.feeds(TabFeed.class).size() == 2);
        for (NewsFeed.Types t : new NewsFeed.Types[] {NewsFeed.Types.LIKE, NewsFeed.Types.WANT_IT, NewsFeed.Types.COMMENT, NewsFeed.Types.FOLLOW})
            assertEquals(kai.getObjectId(), row(t).initiator.id);
        // Checked on the server and polled, since the rows are only counted as seen some time
        // after they are shown.
        App.until("the rows seen", () -> App.background(News::unreadCount) == 0);

        // the follow row opens Kai's profile; once Nia follows him, Following shows his like,
        // want and follow
        App.tap(row(NewsFeed.Types.FOLLOW).getView(U.getContext()), U.width / 2f, 10);
        App.until("Kai's profile", () -> ProfileTest.profile(kai.getObjectId()));
        Requests.SUBMIT_FOLLOW.execute(kai.getObjectId(), false, true);
        App.until("Kai followed", () -> Type.getUser(kai.getObjectId()).followersCount == 1);
        Requests.BACK.execute();
        App.until("news again", () -> settled(Requests.NEWS_SCREEN) && App.feeds(TabFeed.class).size() == 2);
        App.tab(feed(TabFeed.class), 0);
        // Three rows under Following: the like, the want and the follow. The comment is not among
        // them.
        App.until("Kai's activity", () -> App.feeds(FollowingNewsFeed.class).size() == 3);

        // the Likes filter; a like row opens the item
        App.tab(feed(TabFeed.class), 1);
        App.until("Nia's news", () -> App.feeds(NewsFeed.class).size() == 4 && App.feeds(TabFeed.class).size() == 2);
        // Finds the TextView reading Likes inside the second feed, the filter tabs, and clicks it.
        App.find(App.screen().getFeeds().get(1).getView(U.getContext()), v -> v instanceof TextView && "Likes".contentEquals(((TextView) v).getText())).performClick();
        App.until("likes only", () -> App.feeds(NewsFeed.class).size() == 1 && row(NewsFeed.Types.LIKE) != null);
        App.tap(row(NewsFeed.Types.LIKE).getView(U.getContext()), U.width / 2f, 10);
        // The like row leads to the item screen of the liked vase.
        App.until("the liked item", () -> PushTest.opened(Requests.ITEM_SCREEN, vase));
    }
}
