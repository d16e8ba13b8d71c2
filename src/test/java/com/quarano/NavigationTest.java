package com.quarano;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.KeyEvent;

import com.quarano.gui.screens.FeedsScreen;
import com.quarano.gui.screens.FullPopupScreen;
import com.quarano.gui.screens.userphoto.CameraScreen;
import com.quarano.logic.requests.BackStack;
import com.quarano.logic.requests.Requests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NavigationTest {

    static GOTit gotit;

    static void back() {
        gotit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        App.pump(100);
    }

    static boolean at(Requests request, String title) {
        return U.getContentView() instanceof FeedsScreen && BackStack.last().request == request && title.equals(Browse.title())
                && !App.screen().isLoading() && App.screen().getHeader().getView(U.getContext()).getHeight() > 0;
    }

    @Test
    public void navigation() throws Exception {
        App.start(App.launcher());
        App.register("Tal", false);
        BackStack.clear(); // a new process starts with an empty back stack
        gotit = App.restart(App.launcher());
        App.until("home", () -> at(Requests.HOME_SCREEN, ""));

        // re-tapping the current tab refreshes home
        FeedsScreen home = App.screen();
        Browse.nav(0);
        App.until("home refreshed", () -> App.screen() != home && at(Requests.HOME_SCREEN, ""));

        // the explore tab; its list button opens the drawer and Back closes it
        Browse.nav(1);
        App.until("explore", () -> at(Requests.EXPLORE_SCREEN, "EXPLORE"));
        Browse.titleButton(-1);
        App.until("the drawer open", () -> App.screen().isDrawerOpen());
        back();
        App.until("the drawer closed", () -> !App.screen().isDrawerOpen());
        assertTrue(at(Requests.EXPLORE_SCREEN, "EXPLORE"));

        // a section, and its title's back button
        App.tap(App.action("Special deals").getView(U.getContext()));
        App.until("deals", () -> at(Requests.FEATURED_SCREEN, "SPECIAL DEALS"));
        Browse.titleButton(-1);
        App.until("explore again", () -> at(Requests.EXPLORE_SCREEN, "EXPLORE"));

        // the camera, news and profile tabs; hardware Back walks the back stack down
        Browse.nav(2);
        App.until("the camera", () -> U.getContentView() instanceof CameraScreen);
        back();
        App.until("explore after the camera", () -> at(Requests.EXPLORE_SCREEN, "EXPLORE"));
        Browse.nav(3);
        App.until("news", () -> at(Requests.NEWS_SCREEN, "NEWS"));
        Browse.nav(4);
        App.until("my profile", () -> BackStack.last().request == Requests.PROFILE_SCREEN && !App.screen().isLoading());
        back();
        App.until("news again", () -> at(Requests.NEWS_SCREEN, "NEWS"));
        back();
        // the fourth explore shows its tutorial over it; Back hides it
        App.until("the explore tutorial", () -> U.getContentView() instanceof FullPopupScreen);
        back();
        App.until("explore last", () -> at(Requests.EXPLORE_SCREEN, "EXPLORE"));
        back();
        App.until("home last", () -> at(Requests.HOME_SCREEN, ""));

        // Back at the bottom of the stack asks before quitting; with nothing left it goes home
        back();
        AlertDialog quit = App.until("the quit question", () -> App.dialog());
        assertTrue(App.popup().startsWith("Exit"));
        quit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        back();
        App.until("home from an empty stack", () -> at(Requests.HOME_SCREEN, ""));
    }
}
