package com.quarano;

import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;

import com.parse.ParseObject;
import com.parse.ParseUser;
import com.quarano.gui.views.LinkableTextView;
import com.quarano.logic.feeds.CellsGridFeed;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.types.Type;
import com.quarano.server.parse.Comments;
import com.quarano.server.parse.Items;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ItemListsTest {

    /**
     * Checks the item list in the saved mode (grid or list), switches the mode, refreshes, checks
     * it again and goes back.
     */
    static void gridAndList(String title, ParseObject item) {
        for (int i = 0; i < 2; i++) {
            boolean grid = U.parseInt(Type.getVariable("icons_tab_list_grid").value) == 0;
            App.until(title, () -> title.equals(Browse.title()) && Browse.shows(item) && (App.screen().getFeeds().get(0) instanceof CellsGridFeed) == grid);
            Type.getVariable("icons_tab_list_grid").value = grid ? 1 : 0;
            if (i == 0) Browse.titleButton(0);
        }
        Requests.BACK.execute();
    }

    /** PRICE_SCREEN has no entry: only its own spinner creates it. */
    @Test
    public void itemLists() throws Exception {
        App.start(App.launcher());
        ParseUser nir = App.register("Nir", false);
        String place = "Carmel Market " + System.nanoTime() % 100000;
        String tag = "Vase" + System.nanoTime() % 100000;
        ParseObject vase = App.background(() -> Items.add(null, new Object[] {App.photo()}, "Clay vase", "75", null, "", "Clay vase #" + tag, place, null, null, true, "-1", "-1", false, 0));
        App.background(() -> Comments.addToItem(vase.getObjectId(), "glazed by hand #" + tag));
        App.restart(App.launcher());
        App.until("home with the vase", () -> Browse.shows(vase));
        View itemFeed = App.screen().getFeeds().stream().filter(f -> Browse.ids(f).contains(vase.getObjectId())).findFirst().get().getView(U.getContext());

        // the item's location, under its user's name
        View userTitle = App.child(itemFeed, 0, 0);
        App.until("the item laid out", () -> userTitle.getHeight() > 0);
        App.tap(userTitle, U.width / 2f, userTitle.getHeight() * 3 / 4f);
        gridAndList(place.toUpperCase(), vase);

        // a #tag link in the item's comments
        App.until("home", () -> Browse.shows(vase));
        android.widget.ListView list = (android.widget.ListView) App.screen().getChildAt(1);
        LinkableTextView comments = App.until("the comment scrolled into view", () -> {
            list.scrollListBy(U.titleFeedHeight);
            App.draw(U.getActivity().getWindow().getDecorView()); // a frame of the window, as a device draws it
            return (LinkableTextView) App.find(itemFeed, v -> v instanceof LinkableTextView && ((LinkableTextView) v).getText().length() > 0);
        });
        // the commenter's name, though it starts with the name links' scheme letter, opens her profile
        for (URLSpan link : ((Spanned) comments.getText()).getSpans(0, comments.getText().length(), URLSpan.class))
            if (link.getURL().equals("n" + nir.getString("name"))) link.onClick(comments);
        App.until("Nir's profile", () -> ProfileTest.profile(nir.getObjectId()));
        Requests.BACK.execute();
        for (URLSpan link : ((Spanned) comments.getText()).getSpans(0, comments.getText().length(), URLSpan.class))
            if (link.getURL().equals("#" + tag)) link.onClick(comments);
        gridAndList("#" + tag.toUpperCase(), vase);
    }
}
