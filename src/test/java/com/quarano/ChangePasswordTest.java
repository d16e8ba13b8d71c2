/*
 * Exercises the change-password form: a registered user reopens the app, goes to settings, and
 * submits the old, new and confirmation fields. Two refused attempts check the popup and that the
 * session and the form remain; a valid change then returns to settings, and a log-out proves that
 * only the new password logs in.
 */
package com.quarano;

import static android.app.AlertDialog.BUTTON_NEUTRAL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.parse.ParseUser;
import com.quarano.logic.requests.BackStack;
import com.quarano.logic.requests.Requests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChangePasswordTest {

    /**
     * The same popup text answers both a wrong old password and a confirmation that differs, so
     * the message cannot tell them apart.
     */
    static final String REFUSED = "Oops!: You have to put the right previous password and the new password and the confirmation need to be the same";

    /**
     * Fills the three fields by name and then presses SAVE, so each call is one full submission.
     */
    static void change(String old, String fresh, String confirm) {
        App.type("old_password", old);
        App.type("new_password", fresh);
        App.type("confirm_password", confirm);
        App.press("SAVE");
    }

    @Test
    public void changesThePassword() throws Exception {
        App.start(App.launcher());
        ParseUser user = App.register("Cher", false);
        App.restart(App.launcher());
        App.until("home", LoginTest::home);
        LoginTest.openSettings();
        App.press("Change password");
        App.until("change password form", () -> App.action("SAVE"));

        // a wrong current password, then a confirmation that differs, are refused; the session stays
        change("wrong1", "newpw2", "newpw2");
        assertEquals(REFUSED, App.until("refusal", App::popup));
        App.answer(BUTTON_NEUTRAL);
        assertNotNull(ParseUser.getCurrentUser());
        // pass1 is the correct current password, as the later success shows, so only the mismatch
        // is refused here.
        change("pass1", "newpw2", "newpw3");
        assertEquals(REFUSED, App.until("refusal", App::popup));
        App.answer(BUTTON_NEUTRAL);
        assertEquals(Requests.CHANGE_PASSWORD_FORM, BackStack.last().request);

        // the change goes back to settings
        change("pass1", "newpw2", "newpw2");
        assertEquals("Password Changed: You have successfully changed your password", App.until("changed", App::popup));
        // No loading dialog remains once the success popup shows.
        assertFalse(App.loading());
        App.answer(BUTTON_NEUTRAL);
        assertEquals(Requests.SETTINGS_SCREEN, BackStack.last().request);

        // the old password no longer logs in, the new one does
        App.press("Log out");
        // Only the password field is retyped after this refusal before LOG IN is pressed again.
        LoginTest.logIn(user.getUsername(), "pass1");
        assertEquals(LoginTest.WRONG, App.until("refusal", App::popup));
        App.answer(BUTTON_NEUTRAL);
        App.type("password", "newpw2");
        App.press("LOG IN");
        App.until("home", LoginTest::home);
        // An equal object id confirms that the new password reached the same account.
        assertEquals(user.getObjectId(), ParseUser.getCurrentUser().getObjectId());
    }
}
