/*
 * Checks when the tutorial popups appear and what tapping them does. Picasso gets a downloader
 * that records every URL in asked and loads only the explore tutorial's image. Two users are
 * registered, and the second restarts the app so home shows the first user's bowl. Wanting it
 * brings up three tutorials without images; the second home page brings the filter tutorial; the
 * third explore round brings home-buy and buy; the fourth explore tutorial shows its image. The
 * kvs flags checked along the way keep each tutorial from showing twice.
 */
package com.quarano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.parse.ParseObject;
import com.quarano.gui.screens.FeedsScreen;
import com.quarano.gui.screens.FullPopupScreen;
import com.quarano.gui.screens.ScreenCache;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TutorialsTest {

    /**
     * Tutorial images are asked for as this base plus "tutorial.", the tutorial's name and ".png".
     */
    static final String CDN = "http://cdn.example/android/tutorials/";

    /** The network as Picasso sees it: the explore tutorial's image loads, every other fails. */
    static final List<String> asked = new ArrayList<>();

    static FullPopupScreen popup() {
        return App.until("a tutorial", () -> (FullPopupScreen) U.getContentView());
    }

    /** Taps a tutorial at (x, y) and waits until it is gone. */
    static void close(FullPopupScreen tutorial, float x, float y) {
        App.tap(tutorial, x, y);
        // Compares by identity, so a new tutorial replacing this one also counts as gone.
        App.until("the tutorial gone", () -> U.getContentView() != tutorial);
    }

    static Bitmap image(FullPopupScreen tutorial) {
        android.graphics.drawable.Drawable d = ((ImageView) tutorial.getChildAt(0)).getDrawable();
        // The image is the popup's first child; a null drawable means nothing loaded.
        return d == null ? null : ((android.graphics.drawable.BitmapDrawable) d).getBitmap();
    }

    static void nav(int tab) {
        Browse.nav(tab);
        // A tab may be covered by a tutorial instead of finishing its load, so either ends the
        // wait.
        App.until("tab " + tab, () -> U.getContentView() instanceof FullPopupScreen || !App.screen().isLoading());
    }

    @Test
    public void tutorials() throws Exception {
        // Set before App.start so the app's image loads go through this downloader; Picasso throws
        // if a singleton already exists.
        Picasso.setSingletonInstance(new Picasso.Builder(RuntimeEnvironment.getApplication()).downloader(new Downloader() {
            @Override
            public Response load(Uri uri, int networkPolicy) throws IOException {
                // Picasso loads on its own threads, so the shared list is locked while it is added
                // to.
                synchronized (asked) {
                    asked.add(uri.toString());
                }
                if (!uri.toString().equals(CDN + "tutorial.explore.png")) throw new IOException("unreachable");
                // Decodes App.photo's bytes; false marks the response as not read from a cache.
                return new Response(android.graphics.BitmapFactory.decodeByteArray(App.photo(), 0, App.photo().length), false);
            }

            @Override
            public void shutdown() {
            }
        }).build());
        App.start(App.launcher());
        App.register("Ido", false);
        ParseObject bowl = App.postItem("Clay bowl", "45");
        App.register("Mia", false);
        // Restarting as the second user makes home load with the first user's bowl.
        App.restart(App.launcher());
        App.until("home", () -> Browse.shows(bowl));
        FeedsScreen home = App.screen();

        // wanting an item shows want, home-buy and buy, once; their images fail to load
        Requests.SUBMIT_WANT.execute(bowl.getObjectId());
        for (String name : new String[] {"home.want", "home.buy", "buy"}) {
            FullPopupScreen tutorial = popup();
            App.until("the image asked for", () -> asked.contains(CDN + "tutorial." + name + ".png"));
            assertNull(image(tutorial));
            close(tutorial, 10, 10);
        }
        // After the three tutorials the same home screen instance is back.
        assertEquals(home, U.getContentView());
        assertEquals("true", U.kvs.get("tutorial_home_want"));

        // the second home page (the spinner's request) shows the filter tutorial once; its band
        // opens the filter
        Requests.HOME_SCREEN.executeIgnorePush(1, 0, 20, 20);
        // A tap 1.5 title heights down lands in the tutorial's band that opens the filter.
        close(popup(), 10, U.titleFeedHeight * 1.5f);
        View filter = home.getChildAt(home.getChildCount() - 1);
        // The filter overlay is home's last child and counts as open once it is over four title
        // heights tall.
        App.until("the filter overlay", () -> filter.getHeight() > U.titleFeedHeight * 4);
        App.tap(filter, 10, 10);
        App.until("the overlay closed", () -> filter.getParent() == null);
        // Creating the instance first keeps a reference to look up in ScreenCache once the third
        // page is shown.
        RequestInstance page3 = Requests.HOME_SCREEN.create(1, 0, 40, 20);
        page3.executeIgnorePush();
        App.until("the third page", () -> ScreenCache.get(page3) != null);
        assertTrue(U.getContentView() instanceof FeedsScreen);

        // the third explore makes home show home-buy, then buy
        for (int i = 0; i < 3; i++) {
            nav(1);
            nav(0);
        }
        // The first popup is home-buy, then buy.
        for (int i = 0; i < 2; i++) close(popup(), 10, 10);
        assertEquals("true", U.kvs.get("tutorial_pressed_buy"));

        // the fourth explore shows its tutorial with the loaded image; its corner opens the drawer
        nav(1);
        FullPopupScreen explore = popup();
        App.until("the explore image", () -> image(explore) != null);
        // The corner at (5, 5) both closes the tutorial and opens the drawer.
        close(explore, 5, 5);
        App.until("the drawer open", () -> App.screen().isDrawerOpen());
    }
}
