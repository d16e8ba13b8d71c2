/*
 * Drives one purchase of a single item through the app under Robolectric. A store with PayPal
 * posts a coat with two size values, a buyer fills the order form and leaves the PayPal web
 * screen, then retries through the PayPal activity. Parse rows are saved and queried inside
 * App.background, while screen state is read from the back stack, the content view and the Type
 * variables that the order form writes. The second purchase relies on the name saved by the first,
 * so the two halves must run in this order.
 */
package com.quarano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.ViewGroup;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.paypal.android.MEP.PayPalActivity;
import com.quarano.gui.screens.PayPal;
import com.quarano.logic.requests.BackStack;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.types.Type;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BuyTest {

    /**
     * Builds an unsaved PropertiesValues row that points at the given property type; it has no
     * object id until the saveAll call in buy.
     */
    static ParseObject size(ParseObject type, String value) {
        ParseObject p = new ParseObject("PropertiesValues");
        p.put("propertyType", type);
        p.put("value", value);
        return p;
    }

    /**
     * Reads a form variable by name; the order form keeps its current choices there, so the
     * assertions check state rather than views.
     */
    static Object variable(String name) {
        return Type.getVariable(name).value;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void buy() throws Exception {
        App.start(App.launcher());
        Shop.storeWithPayPal();
        ParseObject type = new ParseObject("PropertiesTypes");
        // The nanoTime suffix keeps the type name unique on each run against the same backend.
        type.put("typeName", "size" + System.nanoTime());
        type.put("description", "Size");
        type.put("name", "Size");
        ParseObject s = size(type, "S"), m = size(type, "M");
        App.background(() -> {
            ParseObject.saveAll(Arrays.asList(type, s, m));
            return null;
        });
        // The id set can only be built after the background save, because Parse assigns object ids
        // when it saves.
        ParseObject coat = App.postItem("Coat", "300", new HashSet<>(Arrays.asList(s.getObjectId(), m.getObjectId())), "20", true, 0);
        App.logIn(App.register("Buyer", false));

        // the form starts at mail delivery and its cost; pick up instead, and size M
        Shop.buyIt(coat);
        ViewGroup form = Shop.form("Dana", "Levi", null, null, "Dizengoff", "50", "", "Tel Aviv", null, "6433222", "Gift wrap");
        // Mail delivery is the default, so the cost equals the 20 posted with the coat; tapping
        // child 3 switches to delivery type 1 with cost 0.
        assertEquals(20f, U.parseFloat(variable("order_delivery_cost")), 0.01);
        App.tap(form.getChildAt(3));
        assertEquals(1, U.parseInt(variable("order_delivery_type")));
        assertEquals(0f, U.parseFloat(variable("order_delivery_cost")), 0.01);
        // Size rows start at child 5 and follow the iteration order of item_properties, so the
        // loop adds one row per value until it meets M; with S first, M is row 6.
        int row = 5;
        for (String id : (Set<String>) variable("item_properties")) {
            if (Type.getProperty(id).value.equals("M")) break;
            row++;
        }
        App.tap(form.getChildAt(row));

        // the PayPal website: its screen swallows Back; the order stays a draft
        App.tap(form.getChildAt(form.getChildCount() - 1));
        PayPal payPal = App.until("the PayPal website", () -> (PayPal) U.getContentView());
        ParseObject draft = App.background(() -> ParseQuery.getQuery("DraftOrders").get(payPal.orderId));
        assertEquals(coat.getObjectId(), draft.getParseObject("item").getObjectId());
        assertEquals("300.0", draft.getString("orderPrice"));
        assertEquals(1, draft.getInt("orderGetBy"));
        assertEquals("Size: M", draft.getString("stringChosenProperties"));
        assertEquals("Dana", draft.getString("deliverFirstName"));
        assertTrue(U.getActivity().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertSame(payPal, U.getContentView());
        // The tap at the left sixteenth of the title bar is the way out, and the wait confirms it
        // lands on the item screen.
        App.tap(payPal, U.width / 16f, U.titleFeedHeight / 2f);
        App.until("the item", () -> BackStack.last().request == Requests.ITEM_SCREEN);

        // the PayPal app, with the address saved: it answers unpaid, and the app says so
        Shop.buyIt(coat);
        form = Shop.form();
        assertEquals("Dana", variable("order_first_name"));
        App.tap(form.getChildAt(form.getChildCount() - 2));
        ShadowActivity.IntentForResult checkout = Shop.checkout();
        // The activity is built from the checkout intent, and its result code and intent are
        // handed to onActivityResult by hand, since nothing routes them back otherwise.
        PayPalActivity app = Robolectric.buildActivity(PayPalActivity.class, checkout.intent).setup().get();
        ((GOTit) U.getActivity()).onActivityResult(checkout.requestCode, shadowOf(app).getResultCode(), shadowOf(app).getResultIntent());
        // Pumping lets the result's handling finish before the popup is read.
        App.pump(100);
        assertEquals("Order Failed: Please try again", App.popup());
        assertEquals(Requests.ITEM_SCREEN, BackStack.last().request);
        // No PayPalConfirmations row exists for the coat, so the failed result stored nothing.
        assertEquals(0, (int) App.background(() -> ParseQuery.getQuery("PayPalConfirmations").whereEqualTo("item", coat).count()));
    }
}
