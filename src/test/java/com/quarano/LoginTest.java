/*
 * Walks a registered user through logging out, a refused login, a password-reset request and a
 * successful login under Robolectric. The static helpers drive the UI through App and read state
 * from BackStack. openSettings must start from a screen with the nav bar and logIn from the first
 * screen. resetMails reads the backend's mail log, so the reset check relies on that file being
 * written.
 */
package com.quarano;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_NEUTRAL;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.parse.ParseUser;
import com.quarano.gui.screens.FirstScreen;
import com.quarano.logic.feeds.NavBarFeed;
import com.quarano.logic.requests.BackStack;
import com.quarano.logic.requests.Requests;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginTest {

    /**
     * Popup text expected for a refused login, compared whole against what App.popup returns.
     */
    static final String WRONG = "Oops!: Please enter a correct username and password";

    /**
     * True only when the top back stack entry is the home request and the footer is the nav bar,
     * so a home screen still being built without its footer does not count.
     */
    static boolean home() {
        return BackStack.last().request == Requests.HOME_SCREEN && App.screen().getFooter() instanceof NavBarFeed;
    }

    /** Home → own profile (nav tab 4) → its settings icon. */
    static void openSettings() {
        Browse.nav(4);
        App.until("own profile", () -> BackStack.last().request == Requests.PROFILE_SCREEN && App.screen().getFeeds().size() > 1);
        // Taps the centre of a square of side U.titleFeedHeight at the right end of the first
        // feed; the wait below confirms the tap by the Log out action appearing.
        App.tap(App.screen().getFeeds().get(0).getView(U.getContext()), U.width - U.titleFeedHeight / 2f, U.titleFeedHeight / 2f);
        App.until("settings", () -> App.action("Log out"));
    }

    /** First screen → "log in" → the form, filled and sent. */
    static void logIn(String username, String password) {
        App.tap(App.until("first screen", () -> (FirstScreen) U.getContentView()).getChildAt(3));
        App.until("log in form", () -> App.action("LOG IN"));
        App.type("username", username);
        App.type("password", password);
        App.press("LOG IN");
    }

    /** The password-reset lines parse-server's mail recorder wrote for this address. */
    static long resetMails(String to) throws Exception {
        Path p = Paths.get("backend/.data/mail.log");
        // Counts lines holding both the quoted passwordReset tag and the quoted address, so resets
        // for other addresses are not counted; with no log file it returns 0, and the assertion
        // fails rather than the test throwing.
        return Files.exists(p) ? Files.readAllLines(p).stream().filter(l -> l.contains("\"passwordReset\"") && l.contains("\"" + to + "\"")).count() : 0;
    }

    @Test
    public void logsInAndOut() throws Exception {
        App.start(App.launcher());
        ParseUser user = App.register("Lou", false);
        App.restart(App.launcher());
        App.until("home", LoginTest::home);

        // settings → log out → the first screen, with no session left
        openSettings();
        App.press("Log out");
        App.until("first screen", () -> U.getContentView() instanceof FirstScreen);
        // Logging out must clear the Parse session, not only change screens.
        assertNull(ParseUser.getCurrentUser());
        assertFalse(App.loading());

        // a wrong password is refused and the form stays
        logIn(user.getUsername(), "wrong1");
        assertEquals(WRONG, App.until("refusal", App::popup));
        assertFalse(App.loading());
        assertNull(ParseUser.getCurrentUser());
        App.answer(BUTTON_NEUTRAL);

        // forgot password: parse-server mails the reset link
        App.press("Forgot password?");
        assertEquals("Password Recovery: Please enter your email address", App.until("recovery", App::popup));
        ((EditText) shadowOf(App.dialog()).getView()).setText(user.getEmail());
        App.answer(BUTTON_POSITIVE);
        assertEquals("Password Recovery: A mail with password reset instructions was sent to your email", App.until("sent", App::popup));
        assertFalse(App.loading());
        // Exactly one matching line is expected, so a second reset mail for this address also
        // fails the check.
        assertEquals(1, resetMails(user.getEmail()));
        App.answer(BUTTON_NEUTRAL);

        // the right password logs in; Back from home no longer leads to the form
        App.type("password", "pass1");
        App.press("LOG IN");
        App.until("home", LoginTest::home);
        assertEquals(user.getObjectId(), ParseUser.getCurrentUser().getObjectId());
        Requests.BACK.execute();
        // Back on home asks to quit instead of returning to the login form; the negative answer
        // dismisses the question.
        assertEquals("Exit: Are you sure you want to quit?", App.until("quit question", App::popup));
        App.answer(BUTTON_NEGATIVE);
    }
}
