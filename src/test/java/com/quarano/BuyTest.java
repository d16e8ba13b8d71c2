package com.quarano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.paypal.android.MEP.PayPalActivity;
import com.quarano.gui.screens.PayPal;
import com.quarano.logic.requests.BackStack;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.types.Type;
import com.quarano.server.parse.Items;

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

    @Test
    public void buy() throws Exception {
        App.start(App.launcher());
        ParseUser store = Shop.storeWithPayPal("Shop");
        ParseObject size = new ParseObject("PropertiesTypes");
        String unique = store.getUsername();
        size.put("typeName", "size-" + unique);
        size.put("description", "Size");
        size.put("name", "Size");
        ParseObject s = new ParseObject("PropertiesValues"), m = new ParseObject("PropertiesValues");
        s.put("propertyType", size); s.put("value", "S");
        m.put("propertyType", size); m.put("value", "M");
        App.background(() -> { ParseObject.saveAll(Arrays.asList(size, s, m)); return null; });
        ParseObject coat = App.background(() -> Items.add(null, new Object[] {App.photo()}, "Coat", "300", null, "", "Coat", "Dizengoff Center",
                new HashSet<>(Arrays.asList(s.getObjectId(), m.getObjectId())), true, "20", "-1", true, 0));
        App.logIn(App.register("Buyer", false));

        Shop.buyIt(coat);
        ViewGroup form = Shop.form();
        // delivery by mail is chosen first, at its cost; pick up instead, and size M
        assertEquals(0, U.parseInt(Type.getVariable("order_delivery_type").value));
        assertEquals(20f, U.parseFloat(Type.getVariable("order_delivery_cost").value), 0.01);
        App.tap(form.getChildAt(3));
        int row = 5;
        for (String id : (Set<String>) Type.getVariable("item_properties").value) {
            if (Type.getProperty(id).value.equals("M")) break;
            row++;
        }
        App.tap(form.getChildAt(row));
        assertEquals(1, U.parseInt(Type.getVariable("order_delivery_type").value));
        assertEquals(0f, U.parseFloat(Type.getVariable("order_delivery_cost").value), 0.01);
        String[] address = {"Dana", "Levi", null, null, "Dizengoff", "50", "", "Tel Aviv", null, "6433222", "Gift wrap"};
        for (int i = 0; i < address.length; i++)
            if (address[i] != null) App.find(form.getChildAt(8 + i), EditText.class).setText(address[i]);

        // the PayPal website: its screen swallows Back; the order stays a draft
        App.tap(form.getChildAt(20));
        PayPal payPal = App.until("the PayPal web checkout", () -> (PayPal) U.getContentView());
        ParseObject draft = App.background(() -> ParseQuery.getQuery("DraftOrders").get(payPal.orderId));
        assertEquals(coat.getObjectId(), draft.getParseObject("item").getObjectId());
        assertEquals("300.0", draft.getString("orderPrice"));
        assertEquals(1, draft.getInt("orderGetBy"));
        assertEquals("Size: M", draft.getString("stringChosenProperties"));
        assertEquals("Dana", draft.getString("deliverFirstName"));
        assertTrue(U.getActivity().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertSame(payPal, U.getContentView());
        App.tap(payPal, U.width / 16f, U.titleFeedHeight / 2f);
        App.until("back at the item", () -> BackStack.last().request == Requests.ITEM_SCREEN);

        // the PayPal app: it answers unpaid, and the app says so
        Shop.buyIt(coat);
        form = Shop.form();
        assertEquals("Dana", Type.getVariable("order_first_name").value);
        App.tap(form.getChildAt(19));
        ShadowActivity.IntentForResult checkout = Shop.checkout();
        PayPalActivity app = Robolectric.buildActivity(PayPalActivity.class, checkout.intent).setup().get();
        ((GOTit) U.getActivity()).onActivityResult(checkout.requestCode, shadowOf(app).getResultCode(), shadowOf(app).getResultIntent());
        App.pump(100);
        assertEquals("Order Failed: Please try again", App.popup());
        assertEquals(Requests.ITEM_SCREEN, BackStack.last().request);
        assertEquals(0, (int) App.background(() -> ParseQuery.getQuery("PayPalConfirmations").whereEqualTo("item", coat).count()));
    }
}
