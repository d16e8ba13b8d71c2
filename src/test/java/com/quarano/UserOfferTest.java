package com.quarano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.quarano.logic.feeds.Feed;
import com.quarano.logic.feeds.OfferFeed;
import com.quarano.logic.feeds.TabFeed;
import com.quarano.logic.requests.BackStack;
import com.quarano.logic.requests.Requests;
import com.quarano.server.parse.Items;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserOfferTest {

    static ParseObject storeItem(String name, String price, float offerMinPrice) {
        return App.background(() -> Items.add(null, new Object[] {App.photo()}, name, price, null, "", name, "Dizengoff Center", null, true, "-1", "-1", false, offerMinPrice));
    }

    static OfferFeed offerOn(String itemId) {
        for (Feed f : App.screen().getFeeds())
            if (f instanceof OfferFeed && itemId.equals(((OfferFeed) f).item.id)) return (OfferFeed) f;
        return null;
    }

    static void send(String price) {
        App.type("offerPrice", price);
        App.tap(App.screen().getById("submit").getView(U.getContext()));
    }

    static void offerIt(ParseObject item) {
        Requests.ITEM_SCREEN.execute(item.getObjectId());
        View footer = App.until("the item's footer", () -> {
            View v = App.screen().getFooter().getView(U.getContext());
            return v.getHeight() > 0 ? v : null;
        });
        App.tap(footer, U.width / 2f, footer.getHeight() / 2f);
    }

    static ParseObject row(String className, String key, ParseObject item) {
        return App.background(() -> ParseQuery.getQuery(className).whereEqualTo(key, item).getFirst());
    }

    @Test
    public void userOffer() throws Exception {
        App.start(App.launcher());
        ParseUser store = App.register("Shop", true);
        ParseObject bag = storeItem("Red bag", "100", 50);
        ParseObject belt = storeItem("Belt", "100", 50);
        App.logIn(App.register("Buyer", false));

        // "Offer it" on an item with a minimum price opens the form; an empty price, or one at
        // the item's price, is stopped by the form
        offerIt(bag);
        App.until("the offer form", () -> App.screen().getById("offerPrice") != null);
        send("");
        assertEquals("Offer: Please enter a minimum price for offers", App.popup());
        App.press(DialogInterface.BUTTON_NEUTRAL);
        send("100");
        assertEquals("Offer: Please enter a minimum price for offers", App.popup());
        App.press(DialogInterface.BUTTON_NEUTRAL);

        // an offer under the item's minimum is kept, and not sent on to the backend's route
        offerIt(belt);
        App.until("the offer form", () -> App.screen().getById("offerPrice") != null);
        send("45");
        App.until("sent", () -> "Offer: Your price offer was sent successfully".equals(App.popup()));
        App.press(DialogInterface.BUTTON_NEUTRAL);

        // an offer from the minimum up reaches the route, which makes it an offer to the buyer
        offerIt(bag);
        App.until("the offer form", () -> App.screen().getById("offerPrice") != null);
        send("60");
        App.until("sent", () -> "Offer: Your price offer was sent successfully".equals(App.popup()));
        App.press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(Requests.ITEM_SCREEN, BackStack.last().request);
        ParseObject future = row("FutureOffers", "item", bag);
        assertEquals("60.0", future.getString("offerSum"));
        assertEquals(ParseUser.getCurrentUser().getObjectId(), future.getParseUser("offerBelongsToUser").getObjectId());
        ParseObject offer = App.until("the offer made by the route", () -> row("offer", "item", bag));
        assertEquals("60.0", offer.getString("offerSum"));
        assertTrue(offer.getBoolean("isOfferedByBuyer"));
        assertNull(row("FutureOffers", "item", belt).getParseObject("offer"));

        // one offer per item
        offerIt(bag);
        assertEquals("Offer: You can offer only once per item", App.popup());
        App.press(DialogInterface.BUTTON_NEUTRAL);

        // the buyer finds it under "All Offers", with its price and a buy button
        Requests.OFFERS_SCREEN.execute();
        App.tab(App.until("the buyer's offers", () -> (TabFeed) App.screen().getFeeds().get(0)), 1);
        OfferFeed mine = App.until("the accepted offer", () -> offerOn(bag.getObjectId()));
        assertTrue(mine.isByUser);
        assertEquals(60f, mine.pricePost, 0.01);
        App.snapshot(new java.io.File("target/user-offer.png"));

        // the store finds it under its sent offers
        App.logIn(store);
        Requests.OFFERS_SCREEN.execute();
        OfferFeed sent = App.until("the store's sent offer", () -> offerOn(bag.getObjectId()));
        assertEquals(ParseUser.getCurrentUser().getObjectId(), sent.store.id);
    }
}
