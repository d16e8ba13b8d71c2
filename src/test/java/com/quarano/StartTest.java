package com.quarano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.quarano.gui.screens.FirstScreen;
import com.quarano.logic.requests.BackStack;
import com.quarano.logic.requests.Requests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void startsLoggedOutAtTheFirstScreen() throws Exception {
        App.start(App.launcher());
        FirstScreen first = App.until("first screen", () -> (FirstScreen) U.getContentView());
        // the slides, then the Facebook, register and log-in buttons
        assertEquals(4, first.getChildCount());
        assertTrue(first.getChildAt(3) instanceof Button);
        assertEquals(Requests.FIRST_SCREEN, BackStack.last().request);
        App.snapshot(new java.io.File("target/first-screen.png"));

        // a link to the links host whose query is too short falls back to the first screen
        U.setContentView(new android.view.View(U.getContext()));
        App.start(App.link("http://l.links.example/?u"));
        App.until("first screen after a malformed link", () -> U.getContentView() instanceof FirstScreen);
    }
}
