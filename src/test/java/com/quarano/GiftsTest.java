package com.quarano;

import static com.quarano.App.feed;
import static com.quarano.App.find;
import static com.quarano.App.input;
import static com.quarano.App.on;
import static com.quarano.App.press;
import static com.quarano.App.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import com.parse.ParseObject;
import com.parse.ParseUser;
import com.quarano.gui.feeds.ProfileFeedView;
import com.quarano.logic.feeds.ActionFeed;
import com.quarano.logic.feeds.Feed;
import com.quarano.logic.feeds.GiftFeed;
import com.quarano.logic.feeds.LeftPhotoFeed;
import com.quarano.logic.feeds.NewsFeed;
import com.quarano.logic.feeds.ProfileFeed;
import com.quarano.logic.feeds.TabFeed;
import com.quarano.logic.feeds.UserFeed;
import com.quarano.logic.requests.BackStack;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.types.Type;
import com.quarano.server.parse.Follow;
import com.quarano.server.parse.Gifts;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 25: gifts. A user opens GIFTit from the own profile bar, sees followed users' birthdays,
 * opens the gift form from a friend's item, fills it for a followed user with a friend to share
 * it, the friend confirms and deletes the request, and the starter reads the news of both.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GiftsTest {

    static View view(Feed f) {
        return f.getView(U.getContext());
    }

    static void tab(int i) {
        press(feed(TabFeed.class), U.width * (2 * i + 1) / 4f, 10);
    }

    /** Logs out through the app, then in through the login submit, as a user switching accounts. */
    static void as(ParseUser u) {
        Requests.SUBMIT_LOGOUT.execute();
        App.until("the first screen", () -> BackStack.last().request == Requests.FIRST_SCREEN);
        Type.getVariable("username").value = u.getUsername();
        Type.getVariable("password").value = "pass1";
        Requests.SUBMIT_FORM_LOGIN.execute();
        App.until("home as " + u.getUsername(), () -> on(Requests.HOME_SCREEN) && Type.getCurrentUser().id.equals(u.getObjectId()));
    }

    /** The news row of this type on the "You" tab, tapped on its item side. */
    static void openNews(NewsFeed.Types type) {
        Requests.NEWS_SCREEN.execute();
        App.until("news", () -> on(Requests.NEWS_SCREEN));
        if (U.parseInt(Type.getVariable("tab_news").value) == 0) tab(1);
        NewsFeed n = App.until("news " + type, () -> on(Requests.NEWS_SCREEN) ? feed(NewsFeed.class, f -> f.type == type) : null);
        press(n);
    }

    /** The gifts screen on its "GIFTit Requests" tab. */
    static void requests() {
        Requests.GIFTS_SCREEN.execute();
        App.until("gifts", () -> on(Requests.GIFTS_SCREEN));
        tab(1);
        App.until("the requests tab", () -> on(Requests.GIFTS_SCREEN) && feed(UserFeed.class) == null);
    }

    static ParseObject request(String giftId, ParseUser u) {
        for (ParseObject r : App.background(() -> Gifts.selectRequests(giftId, false)))
            if (r.getParseUser("user").getObjectId().equals(u.getObjectId())) return r;
        return null;
    }

    @Test
    public void gifts() throws Exception {
        App.start(App.launcher());
        ParseUser friend = App.register("Noa", false);
        ParseUser target = App.register("Tal", false);
        ParseObject item = App.postItem("Green lamp", "120");
        ParseUser giver = App.register("Gil", false);
        App.background(() -> Follow.follow(target.getObjectId()));
        App.background(() -> Follow.follow(friend.getObjectId()));
        App.restart(App.launcher());
        App.until("home with the follows synced", () -> on(Requests.HOME_SCREEN)
                && ((Set<?>) Type.getVariable("set_following").value).contains(friend.getObjectId()));

        // The own profile bar's "Gift it" opens the birthdays of followed users; a birthday row
        // opens that friend's profile on the WANTit tab.
        Requests.PROFILE_SCREEN.execute();
        ProfileFeed me = App.until("own profile", () -> on(Requests.PROFILE_SCREEN) ? feed(ProfileFeed.class, f -> !f.isLoading) : null);
        ProfileFeedView.BarView bar = App.until("the profile bar", () -> find(view(me), ProfileFeedView.BarView.class).getWidth() > 0 ? find(view(me), ProfileFeedView.BarView.class) : null);
        App.tap(bar, bar.getWidth() * 5 / 8f, bar.getHeight() / 2f);
        App.until("birthdays", () -> on(Requests.GIFTS_SCREEN) && user(target) != null);
        assertEquals(UserFeed.Types.BIRTHDAY, user(target).type);
        assertEquals(UserFeed.Types.BIRTHDAY, user(friend).type);
        press(user(target));
        App.until("the friend's profile", () -> on(Requests.PROFILE_SCREEN) && target.getObjectId().equals(BackStack.last().args[0]));
        assertEquals(1, U.parseInt(Type.getVariable("gotit_wantit").value));

        // The gift form, from the friend's item: "…" → GIFTit.
        Requests.ITEM_SCREEN.execute(item.getObjectId());
        ManageItemTest.itemScreen();
        ManageItemTest.menu(2, "GIFTit");
        App.until("the gift form", () -> on(Requests.ITEM_GIFT_FORM));
        LeftPhotoFeed photo = feed(LeftPhotoFeed.class);
        assertEquals("Green lamp", ((ActionFeed) photo.feeds[0]).text);
        assertEquals(item.getObjectId(), photo.item.id);

        // Without a friend to gift, the form's own check stops it.
        press(App.action("GIFTit Now"));
        assertEquals("Oops!: You have to choose a friend for the gift", App.popup());
        assertTrue(on(Requests.ITEM_GIFT_FORM));
        App.dialog().dismiss();

        // Gift for: the followed users, one picked.
        press(input("giftit_target"));
        App.until("followed users", () -> on(Requests.SELECTION_FOLLOWING) && user(target) != null);
        assertEquals(UserFeed.Types.FOLLOWING, user(friend).type);
        press(user(target));
        App.until("the form", () -> on(Requests.ITEM_GIFT_FORM));
        assertEquals(target.getObjectId(), Type.getVariable("giftit_target").value);

        // No friends to share with: the gift is a plain buy, and a user's item has nothing to buy.
        press(App.action("GIFTit Now"));
        assertTrue(on(Requests.ITEM_SCREEN));
        assertNull(App.popup());

        // Again from a reset form, with a friend to share and a message.
        ManageItemTest.itemScreen();
        ManageItemTest.menu(2, "GIFTit");
        App.until("the gift form", () -> on(Requests.ITEM_GIFT_FORM));
        assertEquals("", Type.getVariable("giftit_target").value);
        press(input("giftit_target"));
        App.until("followed users", () -> on(Requests.SELECTION_FOLLOWING) && user(target) != null);
        press(user(target));
        press(input("giftit_buy_friends"));
        App.until("friends to choose", () -> on(Requests.SELECTION_FOLLOWINGS) && user(friend) != null);
        press(user(friend));
        assertEquals(Set.of(friend.getObjectId()), Type.getVariable("giftit_buy_friends").value);
        Requests.BACK.execute();
        App.field(input("comment")).setText("Happy birthday");
        press(App.action("Send Request"));
        App.until("the item after sending", () -> on(Requests.ITEM_SCREEN));

        // The friend: the request's news opens the gift, its participants, a confirm and a delete.
        as(friend);
        openNews(NewsFeed.Types.GIFT_IT_REQUEST);
        GiftFeed gift = App.until("the gift", () -> on(Requests.GIFT_SCREEN) ? feed(GiftFeed.class) : null);
        assertEquals(target.getObjectId(), gift.target.id);
        assertEquals(giver.getObjectId(), gift.initiator.id);
        assertEquals(item.getObjectId(), gift.item.id);
        assertEquals(1, gift.requestsCount);
        assertEquals(1, gift.commentsCount);
        press(gift, U.width / 2f, U.width * 19 / 40f);
        App.until("participants", () -> on(Requests.USERS_SCREEN) && user(friend) != null);
        assertTrue(user(giver).isSelected);
        assertFalse(user(friend).isSelected);
        press(user(giver));
        assertNull("only the own row confirms", App.popup());
        press(user(friend));
        assertEquals("Gift Confirmation: Would you like to confirm?", App.popup());
        App.answer(DialogInterface.BUTTON_POSITIVE);
        App.until("confirmed", () -> request(gift.giftId, friend).getBoolean("confirmed"));
        Requests.BACK.execute();
        App.until("the gift again", () -> on(Requests.GIFT_SCREEN));
        press(feed(GiftFeed.class), U.width / 2f, U.width * 31 / 40f);
        assertEquals("Delete Gift Request: Are you sure you want to delete this Gift Request?", App.popup());
        App.answer(DialogInterface.BUTTON_POSITIVE);
        App.until("deleted", () -> request(gift.giftId, friend).getBoolean("rejected"));
        requests();
        assertNull(feed(GiftFeed.class, f -> f.giftId.equals(gift.giftId)));

        // The starter: news of the confirm and the delete, and the own request on its tab.
        as(giver);
        openNews(NewsFeed.Types.GIFT_IT_CONFIRMATION);
        App.until("the gift from the confirm news", () -> on(Requests.GIFT_SCREEN) && feed(GiftFeed.class, f -> f.giftId.equals(gift.giftId)) != null);
        Requests.BACK.execute();
        App.until("the delete news", () -> on(Requests.NEWS_SCREEN) && feed(NewsFeed.class, f -> f.type == NewsFeed.Types.GIFT_IT_REJECT) != null);
        requests();
        GiftFeed mine = feed(GiftFeed.class, f -> f.giftId.equals(gift.giftId));
        press(mine, U.width * 5 / 6f, U.width * 31 / 40f);
        App.answer(DialogInterface.BUTTON_POSITIVE);
        App.until("own request deleted", () -> request(gift.giftId, giver).getBoolean("rejected"));
        App.until("the list without it", () -> on(Requests.GIFTS_SCREEN) && feed(GiftFeed.class, f -> f.giftId.equals(gift.giftId)) == null);
    }
}
