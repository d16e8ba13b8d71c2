package com.quarano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.quarano.logic.feeds.Feed;
import com.quarano.logic.feeds.NewsFeed;
import com.quarano.logic.feeds.OfferFeed;
import com.quarano.logic.feeds.TabFeed;
import com.quarano.logic.requests.BackStack;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.types.Type;
import com.quarano.server.parse.Items;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreOfferTest {

    static View footer(ParseObject item) {
        Requests.ITEM_SCREEN.execute(item.getObjectId());
        return App.until("the item's footer", () -> {
            View v = App.screen().getFooter().getView(U.getContext());
            return v.getHeight() > 0 ? v : null;
        });
    }

    static void tap(Feed feed, float x, float y) {
        App.tap(feed.getView(U.getContext()), x, y);
    }

    /** The "+" of a wanter's news row, where NewsFeedView draws it. */
    static void plus(NewsFeed news) {
        int left = U.scaleIntX(U.i(R.integer.news_feed_image_left)), size = U.scaleIntX(U.i(R.integer.news_feed_image_size));
        int plus = U.scaleIntX(U.bm(R.drawable.circle_plus_red_unselected).getWidth());
        tap(news, U.width - left * 3 - size - plus / 2f, news.getView(U.getContext()).getHeight() * 3 / 4f);
    }

    /** Picks a date some days ahead in the form's valid-thru field, through its date picker. */
    static void validThru(int days) {
        List<Feed> feeds = App.screen().getFeeds();
        App.tap(App.find(feeds.get(feeds.size() - 3).getView(U.getContext()), EditText.class));
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.pump(100);
    }

    static void submit() {
        tap(App.screen().getById("submit"), U.width / 2f, 10);
    }

    static List<OfferFeed> offers() {
        List<OfferFeed> offers = new ArrayList<>();
        for (Feed f : App.screen().getFeeds()) if (f instanceof OfferFeed) offers.add((OfferFeed) f);
        return offers;
    }

    /** Taps an offer's icon row (y at 31/40 of the width) at x, and says YES to its question. */
    static void icon(OfferFeed offer, float x, String question) {
        tap(offer, x, 31 * U.width / 40f);
        assertEquals(question, App.popup());
        App.press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void storeOffer() throws Exception {
        App.start(App.launcher());
        ParseUser store = App.register("Shop", true);
        ParseObject lamp = App.postItem("Lamp", "200");
        ParseUser buyer = App.register("Buyer", false);
        App.logIn(buyer);
        View want = footer(lamp);
        App.tap(want, U.width / 4f, want.getHeight() / 2f);
        App.until("the want", () -> App.background(() -> ParseQuery.getQuery("wantit").whereEqualTo("item", lamp).getFirst()));

        // the store answers the wanter's news with an offer to that user; the form wants a date
        App.logIn(store);
        Requests.NEWS_SCREEN.execute();
        App.tab(App.until("news", () -> (TabFeed) App.screen().getFeeds().get(0)), 1);
        plus(App.until("the want news", () -> (NewsFeed) App.screen().getFeeds().get(2)));
        App.until("the offer form to the wanter", () -> App.screen().getById("submit"));
        App.type("price", "150");
        submit();
        assertEquals("Oops!!!: You have to set the valid thru field", App.popup());
        App.press(DialogInterface.BUTTON_NEUTRAL);
        validThru(5);
        submit();
        NewsFeed answered = App.until("the news again", () -> {
            NewsFeed n = (NewsFeed) App.screen().getFeeds().get(2);
            return n.objectId.isEmpty() ? null : n;
        });
        ParseObject individual = App.background(() -> ParseQuery.getQuery("offer").get(answered.objectId));
        assertTrue(individual.getBoolean("individual"));
        assertEquals("150.0", individual.getString("offerSum"));
        assertEquals(buyer.getObjectId(), individual.getParseUser("offerBelongsToUser").getObjectId());

        // the "+" of an answered want opens that offer
        plus(answered);
        OfferFeed shown = App.until("the offer", () -> offers().get(0));
        assertEquals(answered.objectId, shown.offerId);
        assertEquals(buyer.getObjectId(), shown.target.id);

        // "Offer it" on its own item offers to all wanters, here as a discount
        View own = footer(lamp);
        App.tap(own, U.width * 3 / 4f, own.getHeight() / 2f);
        App.until("the offer form to all", () -> App.screen().getById("wanters"));
        App.find(App.screen().getFeeds().get(2).getView(U.getContext()), Switch.class).performClick();
        App.until("the discount form", () -> "%".equals(((com.quarano.logic.feeds.InputFeed) App.screen().getById("price")).character));
        App.type("price", "10");
        validThru(7);
        submit();
        App.until("back at the item", () -> BackStack.last().request == Requests.ITEM_SCREEN && App.screen().getFooter() != null);

        // its sent offers: both; one deleted is gone for everyone
        Requests.OFFERS_SCREEN.execute();
        App.until("two sent offers", () -> offers().size() == 2);
        OfferFeed toAll = offers().get(0);
        assertNull(toAll.target);
        assertFalse(toAll.isPrice);
        assertEquals(180f, toAll.pricePost, 0.01);
        icon(offers().get(1), U.width / 2f, "Delete Offer: Are you sure you want delete the offer?");
        App.until("one sent offer", () -> offers().size() == 1);

        // the buyer sees the offer to all, saves it, then deletes it for itself
        App.logIn(buyer);
        App.until("the buyer's wants", () -> Items.wantSet.contains(lamp.getObjectId()));
        Type.getVariable("tab_offers").value = 1;
        Requests.OFFERS_SCREEN.execute();
        OfferFeed received = App.until("the offer to all", () -> offers().get(0));
        assertEquals(toAll.offerId, received.offerId);
        assertEquals(1, offers().size());
        icon(received, U.width / 2f, "Save Offer: Are you sure you want to save the offer?");
        App.until("saved away from all offers", () -> offers().isEmpty() && !App.screen().isLoading());
        App.tab((TabFeed) App.screen().getFeeds().get(0), 0);
        OfferFeed saved = App.until("the saved offer", () -> offers().get(0));
        assertTrue(saved.isSaved);
        icon(saved, 5 * U.width / 6f, "Delete Offer: Are you sure you want delete the offer?");
        App.until("no saved offer", () -> offers().isEmpty() && !App.screen().isLoading());
        assertFalse(App.background(() -> ParseQuery.getQuery("offer").get(toAll.offerId)).getBoolean("isDeleted"));
    }
}
