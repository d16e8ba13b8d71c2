/*
 * Runs the store-offer flow end to end in Robolectric. A store posts a 200 lamp, and a buyer wants
 * it. The store answers that want with an offer to the buyer alone, then uses "Offer it" to send a
 * 10% discount to all wanters. The test checks the store's sent offers and a deletion, then has
 * the buyer save the offer to all and delete it only for itself. Each App.logIn switches the
 * session, and each helper expects the screen the step before it opened, so the steps must keep
 * this order.
 */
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
import com.quarano.logic.feeds.InputFeed;
import com.quarano.logic.feeds.NewsFeed;
import com.quarano.logic.feeds.OfferFeed;
import com.quarano.logic.feeds.TabFeed;
import com.quarano.logic.requests.Requests;
import com.quarano.server.parse.Items;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreOfferTest {

    /** Taps the "+" of a wanter's news row, where NewsFeedView draws it. */
    static void plus(NewsFeed news) {
        // The x of the tap is the width less three image-left margins, the image size and half of
        // the plus bitmap's scaled width, which puts it at the icon's centre counted from the
        // right edge; y is three quarters down the row.
        int left = U.scaleIntX(U.i(R.integer.news_feed_image_left)), size = U.scaleIntX(U.i(R.integer.news_feed_image_size));
        View v = news.getView(U.getContext());
        App.tap(v, U.width - left * 3 - size - U.scaleIntX(U.bm(R.drawable.circle_plus_red_unselected).getWidth()) / 2f, v.getHeight() * 3 / 4f);
    }

    /** Types the offer's value, picks its valid-thru date (null: none) and sends. */
    static void send(String value, Integer days) {
        // Waiting for the submit feed makes sure the form is built before anything is typed into
        // it.
        App.until("the form", () -> App.screen().getById("submit"));
        App.typeById("price", value);
        if (days != null) {
            // Feed 5 of the form holds the valid-thru field; tapping its EditText opens the date
            // picker, read back as the latest dialog.
            App.tap(App.find(App.screen().getFeeds().get(5).getView(U.getContext()), EditText.class));
            Calendar c = Calendar.getInstance();
            // With days 5 the date is five days after today, and Calendar rolls over into the next
            // month or year as needed.
            c.add(Calendar.DAY_OF_MONTH, days);
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            // The positive button commits the picked date, and the short pump lets it reach the
            // field before submit is tapped.
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            App.pump(100);
        }
        App.tap(App.screen().getById("submit").getView(U.getContext()));
    }

    /** Taps an offer's icon (its row is at 31/40 of the width) and says YES to its question. */
    static void icon(OfferFeed offer, float x, String question) {
        // The y is 31/40 of the screen width, not of the height; x chooses which icon of the row
        // is tapped.
        App.tap(offer.getView(U.getContext()), x, 31 * U.width / 40f);
        assertEquals(question, App.popup());
        App.answer(DialogInterface.BUTTON_POSITIVE);
    }

    static int offers() {
        // Gives -1 while the screen loads, so a wait for a count cannot pass on the list of the
        // screen before.
        return App.screen().isLoading() ? -1 : App.feeds(OfferFeed.class).size();
    }

    @Test
    public void storeOffer() throws Exception {
        App.start(App.launcher());
        ParseUser store = App.register("Shop", true);
        ParseObject lamp = App.postItem("Lamp", "200");
        ParseUser buyer = App.register("Buyer", false);
        App.logIn(buyer);
        View footer = Shop.footer(lamp);
        // A quarter of the width is the first of the three footer buttons, "Want it".
        App.tap(footer, U.width / 4f, footer.getHeight() / 2f);
        // The store's news only lists the want once the wantit row exists on the backend.
        App.until("the want", () -> App.background(() -> ParseQuery.getQuery("wantit").whereEqualTo("item", lamp).getFirst()));

        // the store answers the wanter's news with an offer to that user; it needs a date
        App.logIn(store);
        Requests.NEWS_SCREEN.execute();
        App.tab(App.until("the news", () -> App.feed(TabFeed.class)), 1);
        plus(App.until("the want", () -> App.feed(NewsFeed.class)));
        send("150", null);
        // Sending without a date is refused with this popup; the neutral button closes it so the
        // form can be sent again.
        assertEquals("Oops!!!: You have to set the valid thru field", App.popup());
        App.answer(DialogInterface.BUTTON_NEUTRAL);
        send("150", 5);
        // The want counts as answered once its news row carries a non-empty objectId, which must
        // equal the new offer's id.
        NewsFeed answered = App.until("the answered want", () -> App.feed(NewsFeed.class).objectId.isEmpty() ? null : App.feed(NewsFeed.class));
        plus(answered);
        OfferFeed individual = App.until("its offer", () -> App.feed(OfferFeed.class));
        assertEquals(answered.objectId, individual.offerId);
        assertEquals(buyer.getObjectId(), individual.target.id);
        assertEquals(150f, individual.pricePost, 0.01);

        // "Offer it" on its own item offers to all its wanters, here as a discount
        footer = Shop.footer(lamp);
        // Three quarters of the width is "Offer it", the third footer button.
        App.tap(footer, U.width * 3 / 4f, footer.getHeight() / 2f);
        App.until("the form to all", () -> App.screen().getById("wanters"));
        // The switch in feed 2 turns the form into a discount, shown by the price input's unit
        // becoming "%".
        App.find(App.screen().getFeeds().get(2).getView(U.getContext()), Switch.class).performClick();
        App.until("the discount form", () -> "%".equals(((InputFeed) App.screen().getById("price")).character));
        send("10", 7);

        // both in its sent offers; the one deleted is gone for everyone
        App.until("the item", () -> App.screen().getFooter() != null);
        Requests.OFFERS_SCREEN.execute();
        App.until("two sent offers", () -> offers() == 2);
        OfferFeed toAll = App.feeds(OfferFeed.class).get(0);
        assertNull(toAll.target);
        // 180 is the lamp's 200 less the 10% discount.
        assertEquals(180f, toAll.pricePost, 0.01);
        // The second sent offer is the individual one; tapping the middle icon deletes it.
        icon(App.feeds(OfferFeed.class).get(1), U.width / 2f, "Delete Offer: Are you sure you want delete the offer?");
        App.until("one sent offer", () -> offers() == 1);

        // the buyer gets the offer to all, saves it, then deletes it for itself alone
        App.logIn(buyer);
        // The buyer's wants must be loaded before the offers screen can show the offer to all.
        App.until("the buyer's wants", () -> Items.wantSet.contains(lamp.getObjectId()));
        Requests.OFFERS_SCREEN.execute();
        App.tab(App.until("the offers", () -> App.feed(TabFeed.class)), 1);
        OfferFeed received = App.until("the offer to all", () -> offers() == 1 ? App.feed(OfferFeed.class) : null);
        assertEquals(toAll.offerId, received.offerId);
        icon(received, U.width / 2f, "Save Offer: Are you sure you want to save the offer?");
        // Saving moves the offer out of tab 1, so that tab's count drops to 0.
        App.until("no unsaved offer", () -> offers() == 0);
        App.tab(App.feed(TabFeed.class), 0);
        OfferFeed saved = App.until("the saved offer", () -> App.feed(OfferFeed.class));
        assertTrue(saved.isSaved);
        icon(saved, 5 * U.width / 6f, "Delete Offer: Are you sure you want delete the offer?");
        App.until("no saved offer", () -> offers() == 0);
        // The buyer's delete hides it only for the buyer: the offer row itself is not marked
        // deleted.
        assertFalse(App.background(() -> ParseQuery.getQuery("offer").get(toAll.offerId)).getBoolean("isDeleted"));
    }
}
