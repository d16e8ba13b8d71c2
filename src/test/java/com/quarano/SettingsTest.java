/*
 * Registers a plain user, opens settings from the own profile through the login test's helpers,
 * and checks that two settings rows change nothing.
 */
package com.quarano;

import static android.app.AlertDialog.BUTTON_NEUTRAL;
import static org.junit.Assert.assertEquals;

import com.quarano.logic.requests.BackStack;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.types.Type;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    @Test
    public void opensSettingsFromTheOwnProfile() throws Exception {
        App.start(App.launcher());
        App.register("Seth", false);
        App.restart(App.launcher());
        App.until("home", LoginTest::home);
        LoginTest.openSettings();
        assertEquals(Requests.SETTINGS_SCREEN, BackStack.last().request);
        // Waits for the currency row, whose label carries the shekel sign, before pressing it.
        App.until("labels", () -> App.action("Currency (\u20aa)"));

        // only the shekel is offered: the popup says so and the currency stays
        App.press("Currency (\u20aa)");
        assertEquals("Currency Support: At the moment only Israeli Shekel is supported", App.until("currency popup", App::popup));
        App.answer(BUTTON_NEUTRAL);
        // After the popup the currency variable still holds the shekel sign.
        assertEquals("\u20aa", Type.getVariable("currency").value);
        assertEquals(Requests.SETTINGS_SCREEN, BackStack.last().request);

        // the Facebook row asks the sign-in stand-in, which never links
        App.press("Connect to Facebook");
        App.until("the loading dialog down", () -> !App.loading());
        // Compared as text so the check holds whether the variable is a Boolean or a String; the
        // row keeps its fblink id, so it still offers to connect.
        assertEquals("false", Type.getVariable("fb_linked").value.toString());
        assertEquals("fblink", App.action("Connect to Facebook").id);
    }
}
