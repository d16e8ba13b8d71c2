package com.quarano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.parse.ParseObject;
import com.parse.ParseUser;
import com.quarano.gui.cells.ItemCellView;
import com.quarano.gui.feeds.NewsFeedView;
import com.quarano.gui.feeds.item.ImageFeedView;
import com.quarano.gui.feeds.item.LinksFeedView;
import com.quarano.gui.screens.ImageScreen;
import com.quarano.gui.screens.ScreenCache;
import com.quarano.gui.views.Slider;
import com.quarano.logic.feeds.Feed;
import com.quarano.logic.feeds.ItemFeed;
import com.quarano.logic.feeds.NewsFeed;
import com.quarano.logic.feeds.TabFeed;
import com.quarano.logic.feeds.TitleFeed;
import com.quarano.logic.feeds.UserFeed;
import com.quarano.logic.requests.BackStack;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.requests.handlers.onserver.UpdateVariablesBackground2Handler;
import com.quarano.logic.requests.handlers.onserver.UpdateVariablesBackgroundHandler;
import com.quarano.logic.types.Item;
import com.quarano.logic.types.Type;
import com.quarano.server.parse.Items;
import com.quarano.server.parse.Users;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OpenItemTest {

    static <T extends View> T find(View v, Class<T> c) {
        if (c.isInstance(v)) return c.cast(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), c);
            if (t != null) return t;
        }
        return null;
    }

    static <T extends Feed> T feed(Class<T> c) {
        for (Feed f : App.screen().getFeeds()) if (c.isInstance(f)) return c.cast(f);
        return null;
    }

    /**
     * Starts the app as a new process would (no cached screens, the background sync not yet
     * sent), with user's session, and waits for home and that sync.
     */
    static void home(ParseUser user) throws Exception {
        if (user != null) App.background(() -> Users.login(user.getUsername(), "pass1"));
        Object sets = Type.getVariable("set_blocking").value;
        ScreenCache.clear();
        UpdateVariablesBackgroundHandler.sent = UpdateVariablesBackground2Handler.sent = UpdateVariablesBackgroundHandler.done = false;
        App.restart(App.launcher());
        App.until("home and the background sync", () -> Type.getVariable("set_blocking").value != sets
                && BackStack.last().request == Requests.HOME_SCREEN && !App.screen().isLoading());
    }

    /** The item screen of itemId, settled. */
    static ItemFeed itemScreen(String itemId) {
        return App.until("the item screen of " + itemId, () -> BackStack.last().request == Requests.ITEM_SCREEN
                && U.getContentView() == App.screen() && !App.screen().isLoading() && !App.screen().isLayoutRequested() && feed(ItemFeed.class) != null
                && itemId.equals(feed(ItemFeed.class).item.id) ? feed(ItemFeed.class) : null);
    }

    /** Whether the window, as drawn, shows the posted photo's blue at the centre of view. */
    static boolean showsPhoto(View view, File png) throws Exception {
        App.snapshot(png);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        byte[] bytes = java.nio.file.Files.readAllBytes(png.toPath());
        Bitmap b = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        int c = b.getPixel(at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
        return Math.abs(Color.red(c) - 0x19) < 12 && Math.abs(Color.green(c) - 0x76) < 12 && Math.abs(Color.blue(c) - 0xD2) < 12;
    }

    @Test
    public void opensAnItem() throws Exception {
        App.start(App.launcher());
        ParseUser owner = App.register("Omer", false);
        String id = App.background(() -> Items.add(null, new Object[] {App.photo(), App.photo()}, "Red lamp", "120", null, "", "A red desk lamp",
                "Dizengoff Center", null, true, "-1", "-1", false, 0)).getObjectId();
        ParseUser viewer = App.register("Vera", false);
        home(null);

        // from an item cell on the owner's profile: title, owner, price, description, counts
        Requests.PROFILE_SCREEN.execute(owner.getObjectId());
        App.tap(App.until("the owner's item cell", () -> find(U.getContentView(), ItemCellView.class)));
        ItemFeed shown = itemScreen(id);
        assertEquals("RED LAMP", ((TitleFeed) App.screen().getHeader()).text);
        assertEquals(owner.getObjectId(), shown.user.id);
        assertEquals(120f, shown.item.price, 0);
        assertEquals("A red desk lamp", shown.item.description);
        Item source = Type.getItem(shown.item.sourceItemId);
        assertEquals(1, source.totalGotitCount);
        assertEquals(0, source.wantCount);
        assertEquals(0, shown.item.likesCount);
        // the photos: two pages, the first drawn once Picasso has loaded it
        Slider slider = find(U.getContentView(), Slider.class);
        assertEquals(2, slider.getAdapter().getCount());
        App.until("the item's photo drawn", () -> showsPhoto(slider, new File("target/item.png")));

        // a tap on the photo opens the gallery; its close button goes back to the item
        App.tap(find(U.getContentView(), ImageFeedView.class));
        ImageScreen gallery = App.until("the gallery", () -> (ImageScreen) U.getContentView());
        App.until("the gallery's photo drawn", () -> showsPhoto(gallery.getChildAt(0), new File("target/gallery.png")));
        App.tap(gallery, gallery.getWidth() / 16f, (U.height - U.width) / 6f);
        itemScreen(id);

        // the GOTit column lists who got it
        LinksFeedView links = find(U.getContentView(), LinksFeedView.class);
        App.tap(links, U.width / 6f, links.getHeight() / 2f);
        UserFeed gotter = App.until("the GOTit list", () -> BackStack.last().request == Requests.USERS_SCREEN ? feed(UserFeed.class) : null);
        assertEquals(owner.getObjectId(), gotter.user.id);
        assertEquals("GOTit", ((TitleFeed) App.screen().getHeader()).text);
        Requests.BACK.execute();
        itemScreen(id);

        // the viewer's want makes a news row for the owner
        Requests.SUBMIT_WANT.execute(id);
        App.until("the want stored", () -> App.background(() -> Items.selectWant(id)).size() == 1);

        // the owner, in a new process, opens the item from a link and from the news row
        App.background(() -> Users.login(owner.getUsername(), "pass1"));
        App.restart(App.link("http://l.links.example/?uri=2/" + id));
        itemScreen(id);
        Requests.NEWS_SCREEN.execute();
        View tabs = App.until("the news tabs", () -> feed(TabFeed.class).getView(U.getContext()));
        App.tap(tabs, tabs.getWidth() * 3 / 4f, tabs.getHeight() / 2f);
        NewsFeed news = App.until("the want news", () -> {
            for (Feed f : App.screen().getFeeds())
                if (f instanceof NewsFeed && ((NewsFeed) f).type == NewsFeed.Types.WANT_IT && id.equals(((NewsFeed) f).item.id)) return (NewsFeed) f;
            return null;
        });
        NewsFeedView row = (NewsFeedView) news.getView(U.getContext());
        App.tap(row, row.getWidth() / 2f, row.getHeight() / 2f);
        assertEquals(viewer.getObjectId(), news.initiator.id);
        assertEquals(1, itemScreen(id).item.wantCount);

        // an unknown id shows the app's own failure instead of an endless loader
        Requests.ITEM_SCREEN.execute("noSuchItem");
        App.until("the failure popup", () -> "Oops!: Item not found".equals(App.popup()));
        itemScreen(id);
        assertFalse(App.screen().isLoading());
        assertTrue(BackStack.last().args[0].equals(id));
    }
}
