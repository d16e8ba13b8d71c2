/*
 * Checks that the app's contact and link actions start the right Android intents. A store with a
 * web field and an address posts an item; a viewer then uses the item's report menu, the store's
 * info popup and an upgrade redirect, and finally the store uses its own manage popup. intent()
 * waits for the next started intent and compares its action with its decoded data, so each tap
 * needs one such check before the next tap.
 */
package com.quarano;

import static com.quarano.App.find;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.parse.ParseUser;
import com.quarano.gui.feeds.ProfileFeedView;
import com.quarano.gui.feeds.item.MoreFeedView;
import com.quarano.gui.screens.FullPopupScreen;
import com.quarano.gui.screens.WebviewScreen;
import com.quarano.logic.requests.BackStack;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.requests.handlers.actions.RedirectHandler;
import com.quarano.server.parse.Parse;
import com.quarano.server.parse.Users;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactLinksTest {

    /** Opens the shown profile's info popup, or the own store's manage popup, by a tap. */
    static View popup(boolean info) throws Exception {
        ProfileFeedView profile = App.until("the profile", () -> find(U.getContentView(), ProfileFeedView.class));
        App.snapshot(new java.io.File("target/profile.png")); // its buttons take taps once drawn
        if (info) App.tap(profile, U.width - U.titleFeedHeight / 2f, U.titleFeedHeight / 2f);
        else App.tap(find(profile, ProfileFeedView.BottomView.class), U.width / 2f, U.width / 10f);
        return App.shown(FullPopupScreen.class);
    }

    static Intent intent(String action, String data) {
        Intent i = App.until("the intent", App::started);
        // Action and decoded data are joined into one string so that a failing check shows both;
        // decoding turns escaped spaces in the query back into plain spaces.
        assertEquals(action + " " + data, i.getAction() + " " + Uri.decode(i.getDataString()));
        return i;
    }

    @Test
    public void contactsAndLinks() throws Exception {
        App.start(App.launcher());
        ParseUser store = App.register("Hat shop", true);
        String id = App.postItem("Felt hat", "200").getObjectId();
        App.background(() -> {
            // The web field and the address are saved on the store while it is the current user,
            // before the viewer registers, so they appear on its profile.
            ParseUser.getCurrentUser().put("web", "hatshop.example");
            return Users.updateAddress("0501234567", "Dizengoff 50", "Tel Aviv", "IL", "6433222");
        });
        ParseUser viewer = App.register("Vera", false);
        OpenItemTest.home(viewer);

        // "Report inappropriated" in an item's "..." menu composes a mail to support
        Requests.ITEM_SCREEN.execute(id);
        OpenItemTest.itemScreen(id);
        App.tap(find(U.getContentView(), MoreFeedView.class), U.width - 10, 10);
        ShareTest.pick(0);
        assertEquals("Inappropriate item (" + id + ")", intent(Intent.ACTION_SENDTO, "mailto:support@mail.example").getStringExtra(Intent.EXTRA_SUBJECT));

        // a store's info popup: the address opens the map, the phone the dialer, the web site WebviewScreen
        Requests.PROFILE_SCREEN.execute(store.getObjectId());
        // The popup is treated as three equal bands: tapping at (2·third+1)/6 of its height hits
        // 1/6 for the address, 1/2 for the phone and 5/6 for the web site, and the popup is
        // reopened each round.
        for (int third = 0; third < 3; third++) {
            View popup = popup(true);
            App.tap(popup, U.width / 2f, popup.getHeight() * (2 * third + 1) / 6f);
            if (third == 0) intent(Intent.ACTION_VIEW, "http://maps.google.co.in/maps?q=Dizengoff 50, Tel Aviv");
            if (third == 1) intent(Intent.ACTION_CALL, "tel:0501234567");
        }
        // Only the third band opens a screen rather than an intent, so it is checked after the
        // loop.
        WebviewScreen web = App.until("the web view", () -> (WebviewScreen) U.getContentView());
        assertEquals("http://hatshop.example", shadowOf(find(web, WebView.class)).getLastLoadedUrl());
        // The web view is reached through a REDIRECT request, and BACK returns to the profile.
        assertEquals(Requests.REDIRECT, BackStack.last().request);
        Requests.BACK.execute();
        App.until("the profile again", () -> BackStack.last().request == Requests.PROFILE_SCREEN);

        // the upgrade popup's OK (it then exits the process) sends the user to the store's page
        String play = Parse.globals.getString("googlePlayUrl");
        // Executed directly, the redirect must start a view intent carrying the globals' store URL
        // unchanged.
        Requests.REDIRECT.execute(RedirectHandler.Types.STORE, play);
        intent(Intent.ACTION_VIEW, play);

        // the store's own "Manage My Store": support mail, and the manual in the browser
        OpenItemTest.home(store);
        Requests.PROFILE_SCREEN.execute(store.getObjectId());
        View manage = popup(false);
        // The manage popup's lower edge holds two buttons: the left quarter for support mail and
        // the right quarter for the manual.
        App.tap(manage, U.width / 4f, manage.getHeight() - 10);
        intent(Intent.ACTION_SENDTO, "mailto:support@helpdesk.example");
        App.tap(manage, U.width * 3 / 4f, manage.getHeight() - 10);
        intent(Intent.ACTION_VIEW, "http://manual.example/guide");
    }
}
