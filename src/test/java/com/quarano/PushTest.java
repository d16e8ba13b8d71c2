package com.quarano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.quarano.gui.screens.FirstScreen;
import com.quarano.logic.feeds.SpinnerFeed;
import com.quarano.logic.requests.BackStack;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.types.Type;
import com.quarano.server.feeds.NewsFeed;
import com.quarano.server.parse.News;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushTest {

    /**
     * The host's part: the push broadcast goes to the receivers the manifest declares for it
     * (Robolectric registers none from a binary manifest). Returns the posted notification.
     */
    static Notification push(String data) throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.quarano").setPackage("com.quarano").putExtra("data", data);
        for (ResolveInfo ri : ctx.getPackageManager().queryBroadcastReceivers(intent, 0))
            ((BroadcastReceiver) Class.forName(ri.activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(ctx, intent);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        return posted.isEmpty() ? null : posted.get(0);
    }

    /**
     * Starts GOTit in a new process; the old process's screen leaves the window with it (two
     * attached screens with a drawer would pass the one drawer back and forth).
     */
    static void restart(Intent intent) throws Exception {
        U.getActivity().setContentView(new View(U.getActivity()));
        App.restart(intent);
    }

    static void tap(Notification n) throws Exception {
        restart(shadowOf(n.contentIntent).getSavedIntent());
    }

    static boolean settled(Requests request) {
        return BackStack.last().request == request && App.screen() != null && !App.screen().getFeeds().isEmpty()
                && !(App.screen().getFeeds().get(0) instanceof SpinnerFeed);
    }

    static boolean opened(Requests screen, String id) {
        return settled(screen) && (id == null || id.equals(BackStack.last().args[screen == Requests.CATEGORIES_SCREEN ? 1 : 0]));
    }

    @Test
    public void pushNotificationsAndLinks() throws Exception {
        App.start(App.launcher());
        ParseUser ola = App.register("Ola", false);
        String itemId = App.postItem("Straw hat", "45").getObjectId(), maxId = App.register("Max", false).getObjectId();
        App.background(() -> News.add(NewsFeed.Types.FOLLOW, ola.getObjectId(), null));
        App.background(() -> ParseUser.logIn(ola.getUsername(), "pass1"));
        App.restart(App.launcher());
        App.until("home", () -> settled(Requests.HOME_SCREEN));

        // a push as Parse sends it: the notification shows its alert, the open app fetches the
        // unread count; a negative typeOfPush stays silent
        Notification n = push("{\"alert\":\"Max Started following you\",\"badge\":\"Increment\",\"typeOfPush\":2}");
        assertEquals("Max Started following you", shadowOf(n).getContentText());
        App.until("unread news counted", () -> Integer.valueOf(1).equals(Type.getVariable("unread_news").value));
        assertNull(push("{\"alert\":\"silent\",\"typeOfPush\":-1}"));

        // its tap: no uri opens the news, clears the notifications and records the click
        tap(push("{\"alert\":\"Max Started following you\",\"typeOfPush\":2}"));
        App.until("news", () -> settled(Requests.NEWS_SCREEN));
        assertTrue(shadowOf((NotificationManager) U.getActivity().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
        ParseObject click = App.until("the click recorded", () -> App.background(() -> ParseQuery.getQuery("PushClicks").whereEqualTo("user", ola).getFirst()));
        assertEquals("2", click.getString("uri"));
        assertEquals("-1", click.getString("campaign"));

        // uri 0 explore, 1 deals, 2/item, 3/user, 4/category, from a push and from a link
        String[] uris = {"0", "1", "2/" + itemId, "3/" + maxId, "4/catWomens1"};
        Requests[] screens = {Requests.EXPLORE_SCREEN, Requests.FEATURED_SCREEN, Requests.ITEM_SCREEN, Requests.PROFILE_SCREEN, Requests.CATEGORIES_SCREEN};
        for (int i = 0; i < uris.length; i++) {
            String uri = uris[i], id = uri.length() > 2 ? uri.substring(2) : null;
            Requests screen = screens[i];
            Intent tap = shadowOf(push("{\"alert\":\"Of the day!\",\"uri\":\"" + uri + "\"}").contentIntent).getSavedIntent();
            for (Intent start : new Intent[] {tap, App.link("http://l.links.example/?uri=" + uri)}) {
                U.setContentView(new View(U.getContext()));
                restart(start);
                App.until(start + " " + uri, () -> opened(screen, id));
            }
        }

        // malformed: a uri without its id and an unknown link go home; a payload that is not
        // JSON posts nothing and opens nothing
        tap(push("{\"alert\":\"x\",\"uri\":\"2\"}"));
        App.until("home after a bare 2", () -> settled(Requests.HOME_SCREEN));
        U.setContentView(new View(U.getContext()));
        restart(App.link("http://l.links.example/?uri=9/x"));
        App.until("home after an unknown link", () -> settled(Requests.HOME_SCREEN));
        assertNull(push("not json"));
        View before = new View(U.getContext());
        U.setContentView(before);
        restart(App.push("not json"));
        assertSame(before, U.getContentView());

        // logged out, a link or a stale notification opens the first screen, not an endless
        // splash
        App.background(() -> {
            ParseUser.logOut();
            return null;
        });
        restart(App.link("http://l.links.example/?uri=2/" + itemId));
        App.until("first screen after a link", () -> U.getContentView() instanceof FirstScreen);
        restart(App.push("{\"uri\":\"3/" + maxId + "\"}"));
        App.until("first screen after a push", () -> U.getContentView() instanceof FirstScreen);
    }
}
