package com.quarano;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import com.parse.ParseObject;
import com.parse.ParseUser;
import com.quarano.gui.feeds.BuyFeedView;
import com.quarano.gui.feeds.item.ButtonsFeedView;
import com.quarano.logic.feeds.ItemFeed;
import com.quarano.logic.requests.BackStack;
import com.quarano.logic.requests.Requests;

import org.robolectric.shadows.ShadowActivity;

/**
 * Helpers of the commerce tests: a store that takes PayPal, the "Buy it" button and the buy form.
 */
final class Shop {

    private Shop() {
    }

    /** A store made by register, whose PayPal email is saved on the user (a test's own call). */
    static ParseUser storeWithPayPal(String name) {
        ParseUser store = App.register(name, true);
        return App.background(() -> {
            store.put("acceptPayPalPayment", true);
            store.put("payPalEmail", "pay@shop.test");
            store.save();
            return store;
        });
    }

    /** Opens the item and taps "Buy it" in its button row, once the row is drawn. */
    static void buyIt(ParseObject item) {
        Requests.ITEM_SCREEN.execute(item.getObjectId());
        ItemFeed feed = App.until("the item", () -> (ItemFeed) App.screen().getFeeds().get(0));
        ButtonsFeedView buttons = App.until("the button row", () -> {
            ButtonsFeedView b = App.find(feed.getView(U.getContext()), ButtonsFeedView.class);
            return b.getHeight() > 0 ? b : null;
        });
        App.draw(buttons);
        App.tap(buttons, U.width * 2 / 3f, buttons.getHeight() / 2f);
    }

    /**
     * The rows of the filled buy form: 1 "Delivery", then a row per delivery, a title and a row
     * per value of each property, "Delivery address", ten address fields, the comment, the PayPal
     * button and the PayPal website link.
     */
    static ViewGroup form() {
        BuyFeedView form = App.until("the buy form", () -> BackStack.last().request == Requests.BUY_FORM ? App.find(U.getContentView(), BuyFeedView.class) : null);
        ViewGroup rows = (ViewGroup) form.getChildAt(0);
        App.until("the form filled", () -> rows.getChildCount() > 16);
        return rows;
    }

    /** The PayPal app's checkout the app started for its result, as the host recorded it. */
    static ShadowActivity.IntentForResult checkout() {
        ShadowActivity.IntentForResult checkout = App.until("the PayPal app", () -> shadowOf(U.getActivity()).getNextStartedActivityForResult());
        assertEquals(GOTit.REQUEST_CODE_PAYPAL, checkout.requestCode);
        return checkout;
    }
}
