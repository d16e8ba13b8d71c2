package com.quarano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.quarano.logic.feeds.ItemFooterFeed;
import com.quarano.logic.requests.BackStack;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.types.Item;
import com.quarano.logic.types.Type;
import com.quarano.server.parse.Items;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GotItTest {

    static void open(ParseObject item) {
        Requests.ITEM_SCREEN.execute(item.getObjectId());
        // refreshed, the item comes whole from the server: a home built while the start-up sync ran may have marked it got
        Requests.REFRESH.execute();
        App.until("item screen", () -> BackStack.last().request == Requests.ITEM_SCREEN && App.screen().getFooter() instanceof ItemFooterFeed && Posting.settled());
        App.pump(200);
    }

    /** Taps the item footer's button at the given fraction of the width. */
    static void footer(float x) {
        View v = App.screen().getFooter().getView(U.getContext());
        App.tap(v, U.width * x, v.getHeight() / 2f);
    }

    static void gotItForm(ParseObject item, float button) {
        open(item);
        footer(button);
        Posting.inForm();
    }

    @Test
    public void gotIt() throws Exception {
        App.start(App.launcher());
        ParseUser store = App.register("Atelier", true);
        String coatName = "Velvet coat " + System.nanoTime() % 100000;
        ParseObject coat = App.postItem(coatName, "300", null, "-1", true, 200f);
        ParseUser rina = App.register("Rina", false);
        ParseObject scarf = App.postItem("Silk scarf " + System.nanoTime() % 100000, "90");
        ParseObject belt = App.postItem("Belt " + System.nanoTime() % 100000, "40");
        Posting.home("Tom", false);
        ParseUser tom = ParseUser.getCurrentUser();
        // the others posted through this process's own server code; Tom's start-up sync replaces their got set
        App.until("Tom's got set", () -> !Items.gotSet.contains(belt.getObjectId()) && !Items.gotSet.contains(coat.getObjectId())
                && !Items.gotSet.contains(scarf.getObjectId()));

        // the scarf takes no offers: Want it | GOTit. GOTit opens the form on the scarf; its WANTit tab wants it instead
        gotItForm(scarf, 0.75f);
        assertEquals(scarf.getString("name"), Type.getVariable("item_name").value);
        View tabs = App.screen().getFeeds().get(1).getView(U.getContext());
        App.tap(tabs, tabs.getWidth() * 0.75f, tabs.getHeight() / 2f);
        Posting.submit();
        App.until("Tom wants the scarf", () -> App.count("wantit", "user", tom, "item", scarf) == 1);
        assertEquals(0, App.count("item", "sourceItem", scarf, "user", tom));

        // GOTit: a copy of the scarf with its photo, linked to it; counts and the button change
        gotItForm(scarf, 0.75f);
        Posting.submit();
        Posting.at(Requests.HOME_SCREEN);
        ParseObject copy = App.background(() -> ParseQuery.getQuery("item").whereEqualTo("sourceItem", scarf).whereEqualTo("user", tom).getFirst());
        assertNotNull(copy.getParseFile("image"));
        assertFalse(copy.getBoolean("source"));
        assertEquals(2, App.background(() -> { scarf.fetch(); return scarf.getInt("itemTotalGotItCount"); }).intValue());
        assertEquals(1, Type.getCurrentUser().gotitCount);
        assertEquals(1, App.count("News", "UserGetID", rina, "ItemID", copy));
        open(scarf);
        Item seen = Type.getItem(scarf.getObjectId());
        assertTrue(seen.gotit);
        assertEquals(2, seen.totalGotitCount);
        footer(0.75f);
        assertEquals(Requests.ITEM_SCREEN, BackStack.last().request);

        // the coat takes offers: Want it | Offer it | GOTit; a second GOTit is refused
        gotItForm(coat, 0.85f);
        Posting.submit();
        Posting.at(Requests.HOME_SCREEN);
        open(coat);
        footer(0.85f);
        assertEquals("Oops!: Already GOTit", App.until("refusal", App::popup));
        App.answer(DialogInterface.BUTTON_POSITIVE);

        // a store cannot GOTit
        App.background(() -> ParseUser.logIn(store.getUsername(), "pass1"));
        App.restart(App.launcher());
        Posting.at(Requests.HOME_SCREEN);
        open(belt);
        footer(0.75f);
        assertTrue(App.until("refusal", App::popup).startsWith("You Are A Store"));
    }
}
