/*
 * Drives, under Robolectric, the prompt that asks a store for its PayPal email before it can sell,
 * and checks where the email ends up. The first store goes through an invalid address, a
 * confirmation that doesn't match, and then a matching pair. After that, the store is logged in
 * again to read acceptPayment and paymentEmail, and a buyer reaches the buy form. A second store
 * with three items is asked before the camera opens and again from its orders screen. Every step
 * acts on the same current user and back stack, so the steps must run in this order.
 */
package com.quarano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.parse.ParseObject;
import com.parse.ParseUser;
import com.quarano.gui.screens.userphoto.CameraScreen;
import com.quarano.logic.requests.BackStack;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.types.Type;
import com.quarano.server.parse.Users;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaymentEmailTest {

    /**
     * The popup's full text is the assertion message, so a failure shows what appeared. The check
     * is a prefix match because the message goes on after the prompt.
     */
    static void asked(String prompt) {
        assertTrue(App.popup(), App.popup().startsWith(prompt));
    }

    static void saved(ParseUser store, String email) throws Exception {
        // Waits until the current user has no unsaved changes, then logs the store in again. The
        // fields below are then read from a fresh login, not from the object the dialog just
        // edited.
        App.until("saved", () -> !ParseUser.getCurrentUser().isDirty());
        App.logIn(store);
        assertTrue(Type.getCurrentUser().acceptPayment);
        assertEquals(email, Type.getCurrentUser().paymentEmail);
    }

    @Test
    public void paymentEmail() throws Exception {
        App.start(App.launcher());
        ParseUser store = App.register("Shop", true);
        // The store is logged in before buying, so "Buy it" acts on the store's own item.
        ParseObject vase = App.postItem("Vase", "80");
        App.logIn(store);

        // "Buy it" on its own item asks the store for its PayPal email, twice, until both match
        Shop.buyIt(vase);
        asked("Conected Your Store to Paypal: Your 'Buy it' button is still not active");
        App.answer("not-an-email");
        assertEquals("Oops!!!: Please enter a valid mail address", App.popup());
        // The neutral button closes the error, and the next answer goes to the email prompt again.
        App.answer(DialogInterface.BUTTON_NEUTRAL);
        App.answer("pay@shop.test");
        assertEquals("Conected Your Store With Paypal: Please Confirm your email", App.popup());
        // The first answer was valid, so this is the confirmation; it differs, so the entry starts
        // over.
        App.answer("other@shop.test");
        assertEquals("Oops!!!: Your email don't match, please retry", App.popup());
        App.answer(DialogInterface.BUTTON_NEUTRAL);
        // Email and confirmation now match.
        App.answer("pay@shop.test");
        App.answer("pay@shop.test");
        assertEquals("Conected Your Store With Paypal: You successfully connected your store with Paypal", App.popup());
        App.answer(DialogInterface.BUTTON_NEUTRAL);
        // A successful connection ends on the store's profile.
        App.until("the store's profile", () -> BackStack.last().request == Requests.PROFILE_SCREEN);

        // saved on the user: the store's next process has it, and a buyer can buy
        saved(store, "pay@shop.test");
        ParseUser studio = App.register("Studio", true);
        for (int i = 0; i < 3; i++) App.postItem("Print " + i, "50");
        // Recounts items on the main-thread-free path, so the studio's three prints count toward
        // the limit the camera check below depends on.
        App.background(() -> {
            Users.updateItemsCount();
            return null;
        });
        // The false flag registers a plain buyer; with the store's email saved, "Buy it" leads
        // straight to the buy form.
        App.logIn(App.register("Buyer", false));
        Shop.buyIt(vase);
        App.until("the buy form", () -> BackStack.last().request == Requests.BUY_FORM);

        // a store with three items and no PayPal is asked before the camera opens; cancel saves
        // nothing; its orders ask too
        App.logIn(studio);
        Requests.CAMERA_SCREEN.execute();
        asked("Conected Your Store to Paypal: To add more items");
        // The negative button cancels: acceptPayment stays false and the camera is not opened, so
        // home is still last on the back stack.
        App.answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(Type.getCurrentUser().acceptPayment);
        assertEquals(Requests.HOME_SCREEN, BackStack.last().request);
        Requests.ORDERS_SCREEN.execute();
        asked("Conected Your Store With Paypal: Use Paypal to start selling");
        // Email, then its confirmation, then the neutral button closes the success message.
        App.answer("studio@shop.test");
        App.answer("studio@shop.test");
        App.answer(DialogInterface.BUTTON_NEUTRAL);
        // Waits for the orders screen to finish loading with no popup left, so the save check
        // reads settled state.
        App.until("its orders", () -> BackStack.last().request == Requests.ORDERS_SCREEN && !App.screen().isLoading() && App.popup() == null);
        saved(studio, "studio@shop.test");
        // With PayPal now saved, the camera opens without a prompt.
        Requests.CAMERA_SCREEN.execute();
        App.until("the camera", () -> U.getContentView() instanceof CameraScreen);
    }
}
