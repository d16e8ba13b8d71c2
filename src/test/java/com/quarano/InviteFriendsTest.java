package com.quarano;

import static com.quarano.App.on;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.View;

import com.quarano.logic.requests.BackStack;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.requests.handlers.onserver.FeaturedScreenHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 27: inviting Facebook friends. Facebook is the sign-in stand-in: no token, never linked, no
 * friends. The invite screen goes back with its own "not connected" message, the people tab shows
 * its "connect with facebook" row, and the invite action and submit run to their end.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InviteFriendsTest {

    @Test
    public void inviteFriends() throws Exception {
        App.start(App.launcher());
        App.register("Ori", false);
        App.restart(App.launcher());
        App.until("home", () -> on(Requests.HOME_SCREEN));

        // The settings row opens the invite screen; with no Facebook token it goes back to
        // settings with its own message, and no loading dialog is left up.
        Requests.SETTINGS_SCREEN.execute();
        App.press(App.until("settings", () -> on(Requests.SETTINGS_SCREEN) ? App.action("Invite friends") : null));
        App.until("the not-connected message", () -> App.popup() != null);
        assertEquals("Oops!: You are not connected to Facebook", App.popup());
        assertEquals(Requests.SETTINGS_SCREEN, BackStack.last().request);
        assertFalse(App.loading());
        App.dialog().dismiss();

        // The people tab of an unlinked account offers "connect with facebook", not invites.
        Requests.FEATURED_SCREEN.execute(FeaturedScreenHandler.Types.PEOPLE);
        App.until("the connect row", () -> on(Requests.FEATURED_SCREEN) ? App.action("connect with facebook") : null);
        assertNull(App.action("invite facebook friends"));
        assertNull(App.action("invite more facebook friends"));

        // A friend row's invite sends the Facebook app request; the stand-in's dialog shows
        // nothing, and the screen stays.
        View screen = App.screen();
        RequestInstance last = BackStack.last();
        Requests.INVITE_FRIENDS_ACTION.execute("100000000000001");
        App.pump(200);
        assertSame(screen, App.screen());
        assertSame(last, BackStack.last());
        assertNull(App.popup());

        // The invite submit only goes back.
        Requests.SUBMIT_INVITE_FRIENDS.execute();
        App.until("settings again", () -> on(Requests.SETTINGS_SCREEN));
    }
}
