package com.quarano;

import android.content.Intent;

import com.parse.ParseUser;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host, Robolectric: the launcher intent, or -Dlink=URL, or -Ddata=JSON (a
 * push payload). -Dlogin=USERNAME:PASSWORD starts with that user's session on the device. It
 * prints the screen once it settles and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        String login = System.getProperty("login", "");
        if (!login.isEmpty()) {
            ParseUser.logIn(login.substring(0, login.indexOf(':')), login.substring(login.indexOf(':') + 1));
        }
        Intent intent = System.getProperty("link", "").isEmpty() ? App.launcher() : App.link(System.getProperty("link"));
        if (!System.getProperty("data", "").isEmpty()) intent.putExtra("data", System.getProperty("data"));
        App.start(intent);
        // settled once the screen has stayed the same for two seconds
        String shown = "";
        long end = System.currentTimeMillis() + 60000, stable = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - stable < 2000) {
            App.pump(200);
            String now = App.describe();
            if (!now.equals(shown)) {
                shown = now;
                stable = System.currentTimeMillis();
            }
        }
        System.out.println(shown);
        // photos start loading when first drawn, so the second picture shows them
        App.snapshot(new File("target/start.png"));
        App.pump(2000);
        App.snapshot(new File("target/start.png"));
    }
}
