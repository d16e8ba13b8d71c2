/*
 * Drives the profile screens end to end under Robolectric: a profile opened by username and by id,
 * the refusal of an unknown name, a store's items, info popup and reviews, editing the signed-in
 * user's profile with a photo, and a store's details with a payment email. Accounts and data are
 * created first and the app is restarted. Later steps wait with App.until on helper predicates.
 * The own-profile steps expect the last account registered before the restart to be signed in, and
 * the store section changes user by logging out, logging in and restarting.
 */
package com.quarano;

import static com.quarano.App.feed;
import static com.quarano.App.find;
import static com.quarano.App.input;
import static com.quarano.App.shown;
import static com.quarano.App.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;

import com.parse.ParseUser;
import com.quarano.gui.feeds.ProfileFeedView;
import com.quarano.gui.screens.FirstScreen;
import com.quarano.gui.screens.userphoto.CameraScreen;
import com.quarano.logic.feeds.CellsGridFeed;
import com.quarano.logic.feeds.ProfileFeed;
import com.quarano.logic.feeds.ReviewFeed;
import com.quarano.logic.feeds.SpinnerFeed;
import com.quarano.logic.requests.BackStack;
import com.quarano.logic.requests.Requests;
import com.quarano.server.parse.Users;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

    /**
     * Matches only a finished load for this user id, so a spinner or another user's profile on
     * screen does not count.
     */
    static ProfileFeed profile(String userId) {
        return feed(ProfileFeed.class, f -> !f.isLoading && f.user.id.equals(userId));
    }

    /**
     * The profile's buttons and stats, drawn as on a device: the buttons' bounds come from it.
     */
    static View buttons(ProfileFeed profile) {
        View v = App.child(profile.getView(U.getContext()), 0, 3);
        App.draw(v);
        return v;
    }

    static void save() {
        // The SAVE action's request is run directly with an empty argument, and the pump lets the
        // save's follow-up work run before callers look for a popup.
        App.action("SAVE").request.execute("");
        App.pump(200);
    }

    @Test
    public void profilesFormsReviewsAndStoreInfo() throws Exception {
        App.start(App.launcher());
        ParseUser shop = App.register("Shop", true);
        App.postItem("Red lamp", "120");
        ParseUser bea = App.register("Bea", false);
        App.background(() -> Users.addReview(shop.getObjectId(), 4, "Quick delivery"));
        ParseUser ari = App.register("Ari", false);
        App.restart(App.launcher());
        App.until("home", () -> PushTest.settled(Requests.HOME_SCREEN));

        // an @username link: the unknown-profile loader until the lookup finds Bea; an unknown
        // name goes back with the app's message
        Requests.PROFILE_SCREEN.execute(bea.getUsername());
        // Checked straight after execute, before any polling: the loader shows at once while the
        // username lookup is still running.
        assertTrue(App.screen().getFeeds().get(0) instanceof SpinnerFeed);
        App.until("Bea by username", () -> profile(bea.getObjectId()));
        Requests.PROFILE_SCREEN.execute("nobody" + bea.getUsername());
        assertEquals("Oops!: Cannot find nobody" + bea.getUsername() + " in the system", App.until("popup", App::popup));
        App.dialog().dismiss();
        // After dismissing, the last back-stack entry is still the earlier username request, not
        // the failed one.
        assertEquals(bea.getUsername(), BackStack.last().args[0]);

        // a store: its items, the info popup from the title icon, the reviews from the stats
        Requests.PROFILE_SCREEN.execute(shop.getObjectId());
        ProfileFeed store = App.until("the store", () -> profile(shop.getObjectId()));
        assertTrue(feed(CellsGridFeed.class) != null);
        // Taps the centre of the right-most square of the title bar: for a width of 1080 and a
        // title height of 150 that is (1005, 75).
        App.tap(store.getView(U.getContext()), U.width - U.titleFeedHeight / 2f, U.titleFeedHeight / 2f);
        App.tap(shown(ProfileFeedView.InfoPopup.class), 5, 5);
        View stats = buttons(store);
        // Five sixths of the width is the middle of the third of three equal columns; two pixels
        // above the bottom keeps the tap inside the drawn row.
        App.tap(stats, U.width * 5 / 6f, stats.getHeight() - 2);
        App.until("reviews", () -> feed(ReviewFeed.class) != null);

        // Edit Profile: a short username is refused; name, phone and photo are saved and shown
        Requests.PROFILE_SCREEN.execute();
        App.tap(buttons(App.until("own profile", () -> profile(ari.getObjectId()))), U.width * 7 / 10f, U.width / 10f);
        App.until("profile form", () -> input("phone") != null);
        // A plain user's form has no payment email field.
        assertNull(input("payment_email"));
        type("username", "ab1");
        save();
        assertEquals("Oops!!!: Username should be at least 5 characters", App.popup());
        App.dialog().dismiss();
        type("username", ari.getUsername());
        type("full_name", "Ari Renamed");
        type("phone", "0509999999");
        // the photo: the camera screen's gallery button; the host hands back the picked image
        ((ViewGroup) App.screen().getFeeds().get(0).getView(U.getContext())).getChildAt(0).performClick();
        Posting.gallery(U.getActivity(), shown(CameraScreen.class), Activity.RESULT_OK);
        Posting.accept(U.getContentView());
        App.until("back at the form", () -> input("phone") != null);
        save();
        // Yields the profile only once its name has changed, so the profile still shown from
        // before the save is not taken.
        ProfileFeed own = App.until("own profile renamed", () -> profile(ari.getObjectId()) != null
                && "Ari Renamed".equals(profile(ari.getObjectId()).user.name) ? profile(ari.getObjectId()) : null);
        assertEquals("0509999999", own.user.phone);
        // The saved image is a file URL on the test's Parse server, not a device path.
        assertTrue(own.user.image.startsWith("http://127.0.0.1:1337/parse/files/"));

        // a store edits its details from Manage My Store; accepting PayPal adds the payment
        // email, typed twice; back through the store menu to the profile
        Requests.SUBMIT_LOGOUT.execute();
        App.until("logged out", () -> U.getContentView() instanceof FirstScreen);
        // Logs in as the store on a background thread, then restarts so the app opens as the
        // store.
        App.background(() -> ParseUser.logIn(shop.getUsername(), "pass1"));
        App.restart(App.launcher());
        App.until("the store's home", () -> PushTest.settled(Requests.HOME_SCREEN));
        Requests.PROFILE_SCREEN.execute();
        App.tap(buttons(App.until("the store's own profile", () -> profile(shop.getObjectId()))), U.width / 2f, U.width / 10f);
        View manage = shown(ProfileFeedView.ManageStorePopup.class);
        App.tap(manage, U.width / 2f, manage.getHeight() * 5 / 8f);
        App.until("store form", () -> input("website") != null);
        assertNull(input("payment_email"));
        // Sets the switch directly; the payment email field appears only afterwards, which the
        // next wait relies on.
        find(input("user_payment").getView(U.getContext()), Switch.class).setChecked(true);
        App.until("payment form", () -> input("payment_email") != null);
        type("website", "shop.example");
        type("info", "Lamps and lights");
        type("payment_email", "pay@shop.example");
        save();
        // Saving with a payment email brings up a dialog whose text field must repeat the address
        // before the positive button is pressed.
        AlertDialog confirm = App.until("confirm the payment email", App::dialog);
        find(confirm.getWindow().getDecorView(), EditText.class).setText("pay@shop.example");
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.tap(shown(ProfileFeedView.ManageStorePopup.class), U.titleFeedHeight / 2f, U.titleFeedHeight / 2f);
        // Same pattern as the rename wait, keyed on the new website.
        store = App.until("the store's details", () -> profile(shop.getObjectId()) != null
                && "shop.example".equals(profile(shop.getObjectId()).user.website) ? profile(shop.getObjectId()) : null);
        assertEquals("Lamps and lights", store.user.bio);
        assertEquals("pay@shop.example", store.user.paymentEmail);
        assertTrue(store.user.acceptPayment);
    }
}
