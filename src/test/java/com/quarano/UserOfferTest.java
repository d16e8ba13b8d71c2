package com.quarano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.quarano.logic.feeds.OfferFeed;
import com.quarano.logic.feeds.TabFeed;
import com.quarano.logic.requests.Requests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserOfferTest {

    static final String SENT = "Offer: Your price offer was sent successfully", NO_PRICE = "Offer: Please enter a minimum price for offers";

    /** Taps "Offer it" on the item, sends the price (null: no form) and closes the answer. */
    static void offer(ParseObject item, String price, String answer) {
        View footer = Shop.footer(item);
        App.tap(footer, U.width / 2f, footer.getHeight() / 2f);
        if (price != null) {
            App.until("the form", () -> App.screen().getById("offerPrice"));
            App.typeById("offerPrice", price);
            App.tap(App.screen().getById("submit").getView(U.getContext()));
        }
        App.until(answer, () -> answer.equals(App.popup()));
        App.answer(DialogInterface.BUTTON_NEUTRAL);
    }

    static ParseObject row(String className, ParseObject item) {
        return App.background(() -> ParseQuery.getQuery(className).whereEqualTo("item", item).getFirst());
    }

    @Test
    public void userOffer() throws Exception {
        App.start(App.launcher());
        ParseUser store = App.register("Shop", true);
        ParseObject bag = App.postItem("Red bag", "100", null, "-1", false, 50);
        ParseObject belt = App.postItem("Belt", "100", null, "-1", false, 50);
        App.logIn(App.register("Buyer", false));

        // the form stops an empty price and one not under the item's price
        offer(bag, "", NO_PRICE);
        offer(bag, "100", NO_PRICE);
        // under the item's minimum it is kept, not sent on; from it up the backend's route makes
        // it an offer to the buyer
        offer(belt, "45", SENT);
        offer(bag, "60", SENT);
        ParseObject offer = App.until("the route's offer", () -> row("offer", bag));
        assertEquals("60.0", offer.getString("offerSum"));
        assertEquals("60.0", row("FutureOffers", bag).getString("offerSum"));
        assertNull(row("FutureOffers", belt).getParseObject("offer"));
        offer(bag, null, "Offer: You can offer only once per item");

        // the buyer finds it under "All Offers", to buy at its price; the store in its sent offers
        Requests.OFFERS_SCREEN.execute();
        App.tab(App.until("the offers", () -> App.feed(TabFeed.class)), 1);
        OfferFeed mine = App.until("the offer", () -> App.feed(OfferFeed.class));
        assertEquals(offer.getObjectId(), mine.offerId);
        assertTrue(mine.isByUser);
        assertEquals(60f, mine.pricePost, 0.01);
        App.logIn(store);
        Requests.OFFERS_SCREEN.execute();
        assertEquals(offer.getObjectId(), App.until("the sent offer", () -> App.feed(OfferFeed.class)).offerId);
    }
}
