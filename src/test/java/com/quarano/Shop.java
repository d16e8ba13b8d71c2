package com.quarano;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.parse.ParseObject;
import com.parse.ParseUser;
import com.quarano.gui.feeds.BuyFeedView;
import com.quarano.gui.feeds.item.ButtonsFeedView;
import com.quarano.logic.feeds.ItemFeed;
import com.quarano.logic.requests.Requests;

import org.robolectric.shadows.ShadowActivity;

/**
 * Helpers of the commerce tests: a store that takes PayPal, an item's buttons, the buy form.
 */
final class Shop {

    private Shop() {
    }

    /** A store made by register, with its PayPal email saved on the user by the test. */
    static ParseUser storeWithPayPal() {
        ParseUser store = App.register("Shop", true);
        return App.background(() -> {
            store.put("acceptPayPalPayment", true);
            store.put("payPalEmail", "pay@shop.test");
            store.save();
            return store;
        });
    }

    /** Opens the item; its footer (Want it, Offer it, GOTit) once laid out. */
    static View footer(ParseObject item) {
        Requests.ITEM_SCREEN.execute(item.getObjectId());
        return App.until("the item's footer", () -> {
            View v = App.screen().getFooter().getView(U.getContext());
            return v.getHeight() > 0 ? v : null;
        });
    }

    /** Opens the item and taps "Buy it" in its button row, once the row is drawn. */
    static void buyIt(ParseObject item) {
        Requests.ITEM_SCREEN.execute(item.getObjectId());
        ButtonsFeedView buttons = App.until("the button row", () -> {
            ButtonsFeedView b = App.find(App.feed(ItemFeed.class).getView(U.getContext()), ButtonsFeedView.class);
            return b.getHeight() > 0 ? b : null;
        });
        App.draw(buttons);
        App.tap(buttons, U.width * 2 / 3f, buttons.getHeight() / 2f);
    }

    /**
     * The rows of the filled buy form: "Delivery" at 1, a row per delivery, a title and a row per
     * value of each property, "Delivery address", ten address fields, the comment, the PayPal
     * button and the PayPal website link.
     */
    static ViewGroup form(String... address) {
        ViewGroup rows = App.until("the buy form", () -> (ViewGroup) App.find(U.getContentView(), BuyFeedView.class).getChildAt(0));
        App.until("the form filled", () -> rows.getChildCount() > 16);
        for (int i = 0; i < address.length; i++)
            if (address[i] != null) App.find(rows.getChildAt(rows.getChildCount() - 13 + i), EditText.class).setText(address[i]);
        return rows;
    }

    /** The PayPal app's checkout that the app started for its result, as the host recorded it. */
    static ShadowActivity.IntentForResult checkout() {
        ShadowActivity.IntentForResult checkout = App.until("the PayPal app", () -> shadowOf(U.getActivity()).getNextStartedActivityForResult());
        assertEquals(GOTit.REQUEST_CODE_PAYPAL, checkout.requestCode);
        return checkout;
    }
}
