/*
 * Registers two accounts through the sign-up screens under Robolectric: a plain user with a
 * gallery photo, then a store whose place comes from the venue search. Each form check is provoked
 * with a bad value, its popup is read and closed, and only the failing field is retyped.
 * landedOnExplore confirms a finished sign-up and re-reads the user from the server. The store run
 * first reuses the taken username to reach the server's refusal, then goes back to page one with a
 * fresh name.
 */
package com.quarano;

import static android.app.AlertDialog.BUTTON_NEUTRAL;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.parse.ParseUser;
import com.quarano.gui.screens.FirstScreen;
import com.quarano.gui.screens.userphoto.CameraScreen;
import com.quarano.gui.screens.userphoto.EditPhotoScreen;
import com.quarano.logic.feeds.ActionFeed;
import com.quarano.logic.requests.BackStack;
import com.quarano.logic.requests.Requests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegisterTest {

    /**
     * Opens sign-up through the first screen's third child and fills page one; the store switch is
     * clicked only when store is true.
     */
    static void stepOne(String username, String password, String email, boolean store) {
        FirstScreen first = App.until("first screen", () -> (FirstScreen) U.getContentView());
        App.tap(first.getChildAt(2));
        App.until("register step 1", () -> App.action("NEXT"));
        App.type("username", username);
        App.type("password", password);
        App.type("email", email);
        if (store) App.inputView("user_store").performClick();
        App.press("NEXT");
    }

    static void refused(String message) {
        // Popups from the form's own checks carry the three-exclamation prefix; the server refusal
        // further down is checked with a single one.
        assertEquals("Oops!!!: " + message, App.until(message, App::popup));
        App.answer(BUTTON_NEUTRAL);
    }

    /** The host's gallery answers the photo tap's pick with an image; the crop is accepted. */
    static void pickPhoto(GOTit activity) {
        App.until("register step 2", () -> App.action("REGISTER"));
        View slot = App.screen().getFeeds().get(0).getView(U.getContext());
        // Taps the photo slot at its horizontal centre, five pixels above its bottom edge.
        App.tap(slot, U.width / 2f, slot.getHeight() - 5);
        Posting.gallery(activity, App.until("camera", () -> (CameraScreen) U.getContentView()), Activity.RESULT_OK);
        Posting.accept(App.until("photo crop", () -> (EditPhotoScreen) U.getContentView()));
        App.until("register step 2 again", () -> App.action("REGISTER"));
    }

    static ParseUser landedOnExplore() {
        // Explore counts as reached only when it is the last back-stack request and shows more
        // than one feed.
        App.until("explore", () -> BackStack.last().request == Requests.EXPLORE_SCREEN && App.screen().getFeeds().size() > 1);
        assertFalse(App.loading());
        ParseUser current = ParseUser.getCurrentUser();
        // A finished sign-up must leave exactly two userFollow rows for the new user.
        assertEquals(2, App.count("userFollow", "user", current));
        // Fetched again from the server so the checks read saved fields, not the session's copy of
        // the user.
        return App.background(() -> ParseUser.getQuery().get(current.getObjectId()));
    }

    @Test
    public void registersAUserAndAStore() throws Exception {
        GOTit activity = App.start(App.launcher());
        String name = App.unique("reg");

        // the first page's checks send the user back to it
        stepOne("ab", "pass1", name + "@example.com", false);
        // Two characters fail the username check; each refusal keeps the other fields, so only the
        // failing one is retyped.
        refused("Username should be at least 5 characters");
        App.type("username", name);
        // Nine characters, one over the eight-character maximum.
        App.type("password", "password9");
        App.press("NEXT");
        refused("Password should be between 4 and 8 characters");
        App.type("password", "pass1");
        // An address without an at sign fails the mail check.
        App.type("email", "no-mail.example.com");
        App.press("NEXT");
        refused("Please enter a valid mail address");
        App.type("email", name + "@example.com");
        App.press("NEXT");

        // a plain user, with a photo from the gallery; the name needs five characters
        pickPhoto(activity);
        App.type("full_name", "Dan");
        App.press("REGISTER");
        // Three characters, under the five-character minimum for the name.
        refused("Your name should be at least 5 characters");
        App.type("full_name", "Dana Reg");
        App.press("REGISTER");
        ParseUser user = landedOnExplore();
        assertEquals(name, user.getUsername());
        assertEquals("Dana Reg", user.getString("name"));
        assertFalse(user.getBoolean("isStore"));
        assertNotNull(user.getParseFile("image"));

        // a store: the taken name is refused by the server, here through the "not a store" link
        Requests.SUBMIT_LOGOUT.execute();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(32.0745);
        here.setLongitude(34.7919);
        // Set before the store form opens, so the venue search has a device place to start from.
        shadowOf((LocationManager) U.getContext().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // Reuses the username registered above, so page one passes and the server refuses it only
        // when the account is submitted.
        stepOne(name, "pass1", name + "@example.com", true);
        App.until("store step 2", () -> App.action("NEXT"));
        App.type("full_name", "Sam Store");
        App.type("phone", "0501234567");
        App.press("NEXT");
        App.until("store step 3", () -> App.action("REGISTER"));
        // The not-a-store link submits the sign-up; the refusal must also take the loading dialog
        // down.
        App.tap(App.screen().getById("notStore").getView(U.getContext()));
        assertEquals("Oops!: Account already exists for this username.", App.until("server refusal", App::popup));
        assertFalse(App.loading());
        App.answer(BUTTON_NEUTRAL);

        String store = App.unique("sto");
        // Two backs lead from page three through page two to page one.
        Requests.BACK.execute();
        Requests.BACK.execute();
        App.until("register step 1 again", () -> App.inputView("user_store"));
        App.type("username", store);
        App.type("email", store + "@example.com");
        App.inputView("user_store").performClick();
        App.press("NEXT");
        App.until("store step 2", () -> App.action("NEXT"));
        App.press("NEXT");
        App.until("store step 3", () -> App.action("REGISTER"));

        // the location comes from the device's place through the venue search
        App.tap(App.inputView("store_location"));
        App.until("locations", () -> App.screen().getFeeds().get(0) instanceof ActionFeed);
        // The first result feed is the nearest venue; its label is what ends up in the forsquare
        // field.
        ActionFeed nearest = (ActionFeed) App.screen().getFeeds().get(0);
        assertEquals("Azrieli Mall", nearest.text);
        App.tap(nearest.getView(U.getContext()));

        // no store name: CLOSE leaves the user to type it
        App.press("REGISTER");
        assertEquals("Oops!!!: Please enter a valid store name or press continue if you are not a store", App.until("store name", App::popup));
        App.answer(BUTTON_POSITIVE);
        App.type("store_name", "Shop " + store);
        App.press("REGISTER");
        ParseUser shop = landedOnExplore();
        assertEquals(store, shop.getUsername());
        assertEquals("Shop " + store, shop.getString("name"));
        assertTrue(shop.getBoolean("isStore"));
        assertEquals("Azrieli Mall", shop.getString("forsquare"));
    }
}
