package com.quarano;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseUser;
import com.quarano.logic.feeds.ActionFeed;
import com.quarano.logic.feeds.Feed;
import com.quarano.logic.feeds.SearchTitleFeed;
import com.quarano.logic.feeds.TagFeed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchTest {

    /** Types the text into the search title and taps the "Search for" row. */
    static void search(String text) {
        U.getLastEditText().setText(text);
        App.tap(App.until("the search row", () -> App.action("Search for \"" + text + "\"")).getView(U.getContext()));
        App.until("results for " + text, () -> !App.screen().isLoading() && App.screen().getFeeds().size() > 0);
    }

    /** Taps a tab of the search title: people, stores, items, hashtags. */
    static void tab(int i) {
        com.quarano.gui.screens.FeedsScreen before = App.screen();
        App.tap(((SearchTitleFeed) App.screen().getHeader()).tab.getView(U.getContext()), U.width * (2 * i + 1) / 8f, 5);
        App.until("the tab's results", () -> App.screen() != before && !App.screen().isLoading());
    }

    @Test
    public void search() throws Exception {
        App.start(App.launcher());
        ParseUser store = App.register("Quill", true);
        String tag = "Tray" + store.getUsername();
        ParseObject tray = App.postItem("Walnut " + tag.toLowerCase() + " #" + tag, "80");
        ParseUser person = App.register("Zelda", false);
        App.restart(App.launcher());
        App.until("home", () -> !App.screen().isLoading());

        // explore's search icon opens an empty search title
        Browse.nav(1);
        App.until("explore", () -> App.action("Special deals") != null);
        Browse.titleButton(0);
        App.until("the search title", () -> App.screen().getHeader() instanceof SearchTitleFeed);

        // people: the name as shown, with its capital letter
        search(person.getString("name"));
        assertTrue(Browse.shows(person));
        // stores: the same text finds no store; the store's user name, capitalised, finds it
        tab(1);
        assertFalse(Browse.shows(person));
        search("Q" + store.getUsername().substring(1));
        App.until("the store", () -> Browse.shows(store));
        // items, by a word of the name in capitals
        tab(2);
        search(tag.toUpperCase());
        App.until("the item", () -> Browse.shows(tray));
        // a search that finds nothing says so, with the text as typed
        search("<b>" + tag + "x");
        View sorry = App.feed(ActionFeed.class, f -> f.type == ActionFeed.Types.HTML).getView(U.getContext());
        assertTrue(App.find(sorry, TextView.class).getText().toString().contains("'<b>" + tag + "x'"));
        // hashtags; a result opens the items of that tag, in grid and list
        tab(3);
        search(tag);
        TagFeed found = null;
        for (Feed f : App.screen().getFeeds())
            if (f instanceof TagFeed && ((TagFeed) f).tag.name.equals(tag)) found = (TagFeed) f;
        App.tap(found.getView(U.getContext()));
        ItemListsTest.gridAndList("#" + tag.toUpperCase(), tray);
    }
}
