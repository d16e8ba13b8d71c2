/*
 * Checks that tapping the first screen's second child ends in a refusal popup whose text is
 * REFUSAL, with no loading dialog and no user logged in. The negative answer keeps the first
 * screen, and the positive answer starts a mail intent to support whose subject is the error's
 * title.
 */
package com.quarano;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.parse.ParseUser;
import com.quarano.gui.screens.FirstScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FacebookLoginTest {

    static final String REFUSAL = "Facebook connect error: Please contact Acme support for login assistance (Facebook sign-in is not available)";

    @Test
    public void showsTheSignInRefusal() throws Exception {
        App.start(App.launcher());
        FirstScreen first = App.until("first screen", () -> (FirstScreen) U.getContentView());

        // the stand-in refuses at once: the app's popup, no loading dialog, still logged out
        App.tap(first.getChildAt(1));
        assertEquals(REFUSAL, App.until("refusal", App::popup));
        assertFalse(App.loading());
        assertNull(ParseUser.getCurrentUser());
        // BUTTON_NEGATIVE dismisses the popup and leaves the same FirstScreen instance shown.
        App.answer(BUTTON_NEGATIVE);
        assertEquals(first, U.getContentView());

        // GET SUPPORT opens the mail app to support
        App.tap(first.getChildAt(1));
        App.until("refusal", App::popup);
        App.answer(BUTTON_POSITIVE);
        Intent mail = App.started();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mail target is rebuilt from scheme and scheme-specific part, so the check compares
        // only those two parts of the intent's data.
        assertEquals("mailto:support@acme.example", mail.getData().getScheme() + ":" + mail.getData().getSchemeSpecificPart());
        assertEquals("Facebook connect error", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertFalse(App.loading());
    }
}
