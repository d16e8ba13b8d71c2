package com.quarano;

import static com.quarano.App.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.quarano.gui.feeds.ProfileFeedView;
import com.quarano.gui.feeds.item.MoreFeedView;
import com.quarano.logic.feeds.CommentFeed;
import com.quarano.logic.requests.BackStack;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.types.Comment;
import com.quarano.logic.types.Item;
import com.quarano.server.feeds.NewsFeed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommentsTest {

    /** The first comment shown, or null. */
    static CommentFeed comment() {
        return App.feed(CommentFeed.class);
    }

    /** Waits for the comments screen of id, loaded, and returns its first comment. */
    static CommentFeed commentsOf(String id) {
        App.until("the comments of " + id, () -> BackStack.last().request == Requests.COMMENTS_SCREEN && id.equals(BackStack.last().args[1])
                && App.screen().getFooter() != null && !App.screen().isLoading());
        return comment();
    }

    /** Types text into the footer's comment field and taps send. */
    static void send(String text) {
        View footer = App.screen().getFooter().getView(U.getContext());
        find(footer, EditText.class).setText(text);
        App.tap(footer, footer.getWidth() - 10, 10);
    }

    /** Taps the left (0) or right (1) action of the comment's slide-out strip. */
    static void action(CommentFeed c, int half) {
        View strip = ((ViewGroup) find(c.getView(U.getContext()), HorizontalScrollView.class).getChildAt(0)).getChildAt(1);
        App.tap(strip, strip.getWidth() * (half * 2 + 1) / 4f, 10);
    }

    static void yes() {
        App.until("a question", App::dialog);
        App.answer(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void commentsMessagesAndBlocks() throws Exception {
        App.start(App.launcher());
        App.register("Omer", false);
        String id = App.postItem("Straw hat", "60").getObjectId();
        ParseObject item = ParseObject.createWithoutData("item", id);
        ParseUser mia = App.register("Mia", false);
        ParseUser store = App.register("Hat shop", true);
        ParseUser viewer = App.register("Vera", false);
        OpenItemTest.home(viewer);

        // the item's comment zone opens its comments; an empty comment is not sent
        Requests.ITEM_SCREEN.execute(id);
        Item shown = OpenItemTest.itemScreen(id).item;
        App.tap(find(U.getContentView(), MoreFeedView.class), U.width * 3 / 8f, 10);
        assertNull(commentsOf(id));
        send("  ");
        assertNull(comment());

        // a comment with a mention shows at once, is stored and counted, and tells the mentioned user
        String text = "Lovely @" + mia.getUsername() + " look";
        send(text);
        assertEquals(text, comment().comment.text);
        App.until("the stored comment", () -> !comment().comment.commentId.equals("ITEM"));
        assertEquals("1 1 1 1", App.count("comment", "item", item) + " " + App.background(() -> item.fetch().getInt("commentsCount")) + " " + shown.comments.size()
                + " " + App.background(() -> ParseQuery.getQuery("News").whereEqualTo("UserGetID", mia).whereEqualTo("ItemID", item)
                        .whereEqualTo("Type", NewsFeed.Types.USERNAME_MENTIONED_IN_COMMENT.ordinal()).count()));

        // the own comment's delete action asks: NO keeps it, YES removes it
        action(comment(), 0);
        App.until("a question", App::dialog);
        App.answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, shown.comments.size());
        action(comment(), 0);
        yes();
        assertNull(comment());
        assertEquals(0, shown.comments.size());
        App.until("the comment deleted", () -> App.count("comment", "item", item) == 0 && App.background(() -> item.fetch().getInt("commentsCount")) == 0);

        // a private message from a store's profile
        Requests.PROFILE_SCREEN.execute(store.getObjectId());
        View buttons = App.until("the store's profile", () -> find(U.getContentView(), ProfileFeedView.BottomView.class));
        App.snapshot(new java.io.File("target/store.png")); // its buttons take taps once drawn
        App.tap(buttons, U.width * 3 / 4f, U.width / 10f);
        commentsOf(store.getObjectId());
        send("Do you have it in blue?");
        App.until("the message stored", () -> App.count("Messages", "userRecieved", store) == 1);

        // the store blocks the sender from messaging it: asked first; a second tap unblocks at once
        OpenItemTest.home(store);
        for (int block : new int[] {1, 0, 1}) {
            Requests.COMMENTS_SCREEN.execute(Comment.Types.PRIVATE, viewer.getObjectId());
            action(commentsOf(viewer.getObjectId()), 1);
            if (block == 1) yes();
            else assertEquals("Block User: You unblocked " + viewer.get("name"), App.popup());
            App.until("the block stored", () -> App.count("BlockedUsers", "userIsBlocked", viewer) == block);
            Requests.BACK.execute();
        }

        // the blocked user can no longer message the store
        OpenItemTest.home(viewer);
        Requests.COMMENTS_SCREEN.execute(Comment.Types.PRIVATE, store.getObjectId());
        commentsOf(store.getObjectId());
        send("Hello?");
        assertEquals("Blocked User: You were blocked for sending messages by " + store.get("name"), App.popup());
        assertEquals(1, App.count("Messages", "userRecieved", store));
    }
}
