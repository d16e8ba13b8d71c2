/*
 * Exercises an item owner's "…" menu under Robolectric: editing the item and adding a second
 * photo, marking it sold out, deleting it, and, as a store, putting an item on sale and taking it
 * off again. startWithItem registers a user, posts an item and opens its screen. item reads the
 * item back from the top back stack entry, and saved fetches the server copy afresh. Both only
 * reflect a change once the screen or the server has caught up, which is why the checks on them
 * are wrapped in App.until.
 */
package com.quarano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.parse.ParseObject;
import com.quarano.gui.feeds.LeftPhotoFeedView;
import com.quarano.gui.feeds.item.MoreFeedView;
import com.quarano.gui.screens.userphoto.CameraScreen;
import com.quarano.gui.screens.userphoto.EditPhotoScreen;
import com.quarano.gui.screens.userphoto.UserPhoto;
import com.quarano.logic.feeds.ProfileFeed;
import com.quarano.logic.feeds.TitleFeed;
import com.quarano.logic.requests.BackStack;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.types.Item;
import com.quarano.logic.types.Type;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ManageItemTest {

    /**
     * Returns the relaunched activity because Posting.gallery needs it to deliver the gallery
     * result; the item screen is opened by executing the request with the posted object id, not by
     * tapping.
     */
    static GOTit startWithItem(String user, boolean isStore, String item) throws Exception {
        App.register(user, isStore);
        ParseObject posted = App.postItem(item, "250");
        GOTit activity = App.restart(App.launcher());
        Posting.at(Requests.HOME_SCREEN);
        Requests.ITEM_SCREEN.execute(posted.getObjectId());
        itemScreen();
        return activity;
    }

    static void itemScreen() {
        App.until("item screen", () -> BackStack.last().request == Requests.ITEM_SCREEN && Posting.settled());
        App.pump(200);
    }

    /**
     * Looks the item up by the id that ITEM_SCREEN was executed with, the first argument of the
     * top back stack entry, so it only works while the item screen is on top.
     */
    static Item item() {
        return Type.getItem(BackStack.last().args[0].toString());
    }

    /**
     * Queries the server's item table on every call, so each App.until poll sees the latest saved
     * state.
     */
    static ParseObject saved(Item item) {
        return App.background(() -> com.parse.ParseQuery.getQuery("item").get(item.id));
    }

    /** Opens the item's "…" menu, checks the option's text and picks it. */
    static void menu(int option, String text) {
        View more = App.find(U.getContentView(), MoreFeedView.class);
        // Taps 10 pixels inside the right edge of the "…" row at mid-height; the dialog that opens
        // lists the options by index.
        App.tap(more, more.getWidth() - 10, more.getHeight() / 2f);
        // Checking the option's text first makes a reordered menu fail here instead of picking the
        // wrong action.
        assertEquals(text, shadowOf(App.dialog()).getItems()[option].toString());
        shadowOf(App.dialog()).clickOnItem(option);
        App.pump(100);
    }

    @Test
    public void manageItem() throws Exception {
        App.start(App.launcher());
        // The nanoTime remainder, 0 to 99999, varies the item name between runs.
        GOTit activity = startWithItem("Gali", false, "Leather bag " + System.nanoTime() % 100000);
        Item bag = item();

        // edit: the form holds the item; its photo opens the editor, a second photo is added
        menu(0, "Edit");
        Posting.inForm();
        assertEquals("UPDATE", ((com.quarano.logic.feeds.ActionFeed) App.screen().getById("submit")).text);
        assertEquals(bag.name, Type.getVariable("item_name").value);
        App.type("item_name", "Leather tote");
        // Clicking the first child of the photo row opens the existing photo in the editor.
        App.child(App.find(U.getContentView(), LeftPhotoFeedView.class), 0).performClick();
        EditPhotoScreen editor = App.until("the item's photo", () -> Posting.shown(EditPhotoScreen.class));
        assertNotNull(UserPhoto.get(0).getUri());
        App.tap(editor, U.width * 3 / 10f, U.height - U.width / 10f);
        Posting.gallery(activity, App.until("camera", () -> Posting.shown(CameraScreen.class)), Activity.RESULT_OK);
        Posting.accept(App.until("editor", () -> Posting.shown(EditPhotoScreen.class)));
        Posting.inForm();
        assertEquals(2, UserPhoto.size());
        Posting.submit();
        itemScreen();
        // The header shows the saved name upper-cased: Leather tote becomes LEATHER TOTE.
        assertEquals("LEATHER TOTE", ((TitleFeed) App.screen().getHeader()).text);
        assertEquals("Leather tote", saved(bag).getString("name"));
        assertNotNull(saved(bag).getParseFile("image2"));

        // sold out
        menu(2, "Mark as soldout");
        App.until("sold out", () -> saved(bag).getBoolean("soldOut"));
        itemScreen();
        assertTrue(item().soldOut);

        // delete, once confirmed: home and the profile no longer have it
        menu(1, "Delete");
        assertEquals("Delete Item: Are you sure you want delete the item?", App.popup());
        App.answer(DialogInterface.BUTTON_POSITIVE);
        // Deleting returns to home; waiting until home has finished loading and has more than one
        // feed keeps the absence check below from passing on an empty screen.
        App.until("home", () -> BackStack.last().request == Requests.HOME_SCREEN && !App.screen().isLoading() && App.screen().getFeeds().size() > 1);
        assertFalse(Posting.shows(bag.id));
        assertTrue(saved(bag).getBoolean("isDeleted"));
        Browse.nav(4);
        App.until("profile", () -> BackStack.last().request == Requests.PROFILE_SCREEN && App.screen().getFeeds().get(0) instanceof ProfileFeed && Posting.settled());
        // The profile's item count drops back to 0 once its only item is deleted.
        assertEquals(0, ((ProfileFeed) App.screen().getFeeds().get(0)).user.gotitCount);
        assertFalse(Posting.shows(bag.id));

        // a store puts its own item on SALEit at a price, and takes it off again
        startWithItem("Shop", true, "Linen shirt " + System.nanoTime() % 100000);
        Item shirt = item();
        View footer = App.screen().getFooter().getView(U.getContext());
        // The first tap at a quarter of the footer's width opens a price prompt; the same spot on
        // the footer fetched later asks before removing the sale.
        App.tap(footer, U.width / 4f, footer.getHeight() / 2f);
        App.find(App.dialog().getWindow().getDecorView(), EditText.class).setText("199");
        App.answer(DialogInterface.BUTTON_POSITIVE);
        // The typed 199 is saved as the string 199.0; putting the constant first yields false, not
        // an exception, while the field is still absent.
        App.until("on sale", () -> "199.0".equals(saved(shirt).getString("SALEitPrice")));
        itemScreen();
        assertEquals(199f, item().salePrice, 0);
        // The footer view is fetched again from the current screen instead of reusing the one from
        // before the reload.
        App.tap(footer = App.screen().getFooter().getView(U.getContext()), U.width / 4f, footer.getHeight() / 2f);
        assertTrue(App.popup().startsWith("SALEit: Are you sure"));
        App.answer(DialogInterface.BUTTON_POSITIVE);
        App.until("off sale", () -> !saved(shirt).has("SALEitPrice"));
        itemScreen();
        // With the sale removed, the item's salePrice reads 0.
        assertEquals(0f, item().salePrice, 0);
    }
}
