package com.quarano;

import static com.quarano.App.feed;
import static com.quarano.App.find;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;

import com.parse.ParseUser;
import com.quarano.gui.cells.ItemCellView;
import com.quarano.gui.feeds.TabFeedView;
import com.quarano.gui.feeds.item.ImageFeedView;
import com.quarano.gui.feeds.item.LinksFeedView;
import com.quarano.gui.screens.ImageScreen;
import com.quarano.gui.views.Slider;
import com.quarano.logic.feeds.ItemFeed;
import com.quarano.logic.feeds.NewsFeed;
import com.quarano.logic.feeds.TitleFeed;
import com.quarano.logic.requests.BackStack;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.types.Type;
import com.quarano.server.parse.Items;
import com.quarano.server.parse.Users;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OpenItemTest {

    /** Starts the app from intent as user, as a new process would: no cached screens, no sync sent yet. */
    static void start(ParseUser user, Intent intent) throws Exception {
        App.background(() -> Users.login(user.getUsername(), "pass1"));
        App.newProcess(intent);
    }

    /** Starts the app as user and waits for home and the background sync. */
    static void home(ParseUser user) throws Exception {
        Object sets = Type.getVariable("set_blocking").value;
        start(user, App.launcher());
        App.until("home and the sync", () -> Type.getVariable("set_blocking").value != sets && !App.screen().isLoading());
    }

    /** The item screen of id, loaded and laid out. */
    static ItemFeed itemScreen(String id) {
        return App.until("the item " + id, () -> BackStack.last().request == Requests.ITEM_SCREEN && U.getContentView() == App.screen()
                && !App.screen().isLoading() && !App.screen().isLayoutRequested() ? feed(ItemFeed.class, f -> id.equals(f.item.id)) : null);
    }

    /** Whether the window, as drawn, shows the posted photo's blue (0x1976D2) at the centre of view. */
    static boolean showsPhoto(View view) throws Exception {
        File png = new File("target/" + view.getClass().getSimpleName() + ".png");
        App.snapshot(png);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        byte[] b = Files.readAllBytes(png.toPath());
        int c = BitmapFactory.decodeByteArray(b, 0, b.length).getPixel(at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
        return Math.abs((c >> 16 & 255) - 0x19) + Math.abs((c >> 8 & 255) - 0x76) + Math.abs((c & 255) - 0xD2) < 24;
    }

    @Test
    public void opensAnItem() throws Exception {
        App.start(App.launcher());
        ParseUser owner = App.register("Omer", false);
        String id = App.background(() -> Items.add(null, new Object[] {App.photo(), App.photo()}, "Red lamp", "120", null, "", "A red desk lamp",
                "Dizengoff Center", null, null, true, "-1", "-1", false, 0)).getObjectId();
        ParseUser viewer = App.register("Vera", false);
        home(viewer);

        // from an item cell on the owner's profile: title, owner, price, description, counts
        Requests.PROFILE_SCREEN.execute(owner.getObjectId());
        App.tap(App.until("the owner's item cell", () -> find(U.getContentView(), ItemCellView.class)));
        var item = itemScreen(id).item;
        var source = Type.getItem(item.sourceItemId);
        assertEquals("RED LAMP", ((TitleFeed) App.screen().getHeader()).text);
        assertEquals(owner.getObjectId() + " 120.0 A red desk lamp 1 0 0", item.userId + " " + item.price + " " + item.description
                + " " + source.totalGotitCount + " " + source.wantCount + " " + item.likesCount);
        // two photos; the first shows once Picasso has loaded it (a page starts loading when drawn)
        Slider slider = find(U.getContentView(), Slider.class);
        assertEquals(2, slider.getAdapter().getCount());
        App.until("the item's photo drawn", () -> showsPhoto(slider));

        // a tap on the photo opens the gallery; its close button goes back to the item
        App.tap(find(U.getContentView(), ImageFeedView.class));
        ImageScreen gallery = App.until("the gallery", () -> (ImageScreen) U.getContentView());
        App.until("the gallery's photo drawn", () -> showsPhoto(gallery.getChildAt(0)));
        App.tap(gallery, U.width / 16f, (U.height - U.width) / 6f);
        itemScreen(id);

        // the GOTit column lists who got it
        App.tap(find(U.getContentView(), LinksFeedView.class), U.width / 6f, 10);
        App.until("the GOTit list", () -> "GOTit".equals(((TitleFeed) App.screen().getHeader()).text)
                && App.user(owner) != null);
        Requests.BACK.execute();
        itemScreen(id);

        // the viewer wants it; the owner opens it from a link and from the news row
        Requests.SUBMIT_WANT.execute(id);
        App.until("the want stored", () -> App.background(() -> Items.selectWant(id)).size() == 1);
        start(owner, App.link("http://l.links.example/?uri=2/" + id));
        itemScreen(id);
        Requests.NEWS_SCREEN.execute();
        App.tap(App.until("the news tabs", () -> App.screen().isLoading() ? null : find(App.screen(), TabFeedView.class)), U.width * 3 / 4f, 10);
        NewsFeed news = App.until("the want news", () -> feed(NewsFeed.class, n -> n.type == NewsFeed.Types.WANT_IT && id.equals(n.item.id)));
        assertEquals(viewer.getObjectId(), news.initiator.id);
        App.tap(news.getView(U.getContext()));
        assertEquals(1, itemScreen(id).item.wantCount);

        // an unknown id shows the app's own failure instead of an endless loader
        Requests.ITEM_SCREEN.execute("noSuchItem");
        App.until("the failure popup", () -> "Oops!: Item not found".equals(App.popup()));
        itemScreen(id);
    }
}
