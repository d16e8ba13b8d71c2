package com.quarano;

import android.view.View;

import com.parse.ParseObject;
import com.parse.ParseUser;
import com.quarano.gui.screens.FeedsScreen;
import com.quarano.logic.cells.Cell;
import com.quarano.logic.cells.FeaturedCell;
import com.quarano.logic.cells.ItemCell;
import com.quarano.logic.cells.TagCell;
import com.quarano.logic.cells.UserCell;
import com.quarano.logic.feeds.CellsFeaturedFeed;
import com.quarano.logic.feeds.CellsGridFeed;
import com.quarano.logic.feeds.CellsScrollerFeed;
import com.quarano.logic.feeds.Feed;
import com.quarano.logic.feeds.ItemFeed;
import com.quarano.logic.feeds.TagFeed;
import com.quarano.logic.feeds.TitleFeed;
import com.quarano.logic.feeds.UserFeed;
import com.quarano.server.parse.Parse;

import java.util.HashSet;
import java.util.Set;

/**
 * Helpers of the browsing tests: the nav bar, title buttons and drawer, what a screen shows, and
 * the wants and Featured rows their data needs.
 */
final class Browse {

    private Browse() {
    }

    /** Taps a tab of the screen's nav bar. */
    static void nav(int tab) {
        App.tap(App.screen().getFooter().getView(U.getContext()), U.width * (2 * tab + 1) / 10f, 10);
    }

    /** Taps the title's left button (-1) or its right button i, 0 being the rightmost. */
    static void titleButton(int i) {
        View title = App.screen().getHeader().getView(U.getContext());
        App.until("the title laid out", () -> title.getHeight() > 0);
        App.tap(title, i < 0 ? 5 : U.width - U.titleFeedHeight * (i + 0.5f), 5);
    }

    /** Taps the drawer's cell: its left column (0) or its category column (1), at a row. */
    static void drawer(int column, int row) {
        if (!App.screen().isDrawerOpen()) titleButton(-1);
        App.until("the drawer open", () -> App.screen().isDrawerOpen());
        App.tap(App.child(App.screen().getChildAt(0), column, 0, row));
    }

    static String title() {
        return App.screen().getHeader() instanceof TitleFeed ? ((TitleFeed) App.screen().getHeader()).text : null;
    }

    /** The current user wants the item, through the cloud function the app calls. */
    static void want(ParseObject item) {
        App.background(() -> Parse.callFunction("wantit", "userId", ParseUser.getCurrentUser().getObjectId(), "itemId", item.getObjectId(), "newState", true));
    }

    /**
     * An unsaved, active Featured row (type 0 banner, 1 deal, 2 store; filter 0 men's, 1
     * women's) ordered ahead of older rows.
     */
    static ParseObject featured(int type, int filter, String key, ParseObject target) {
        ParseObject row = new ParseObject("Featured");
        row.put("type", type);
        row.put("isActive", true);
        row.put("filter", filter);
        row.put("order", -System.currentTimeMillis() / 1000.0);
        row.put(key, target);
        return row;
    }

    /** The ids of the items, users and tags that a screen shows, as feeds or as cells. */
    static Set<String> shown(FeedsScreen screen) {
        Set<String> ids = new HashSet<String>();
        for (Feed f : screen.getFeeds()) ids.addAll(ids(f));
        return ids;
    }

    static Set<String> ids(Feed f) {
        Set<String> ids = new HashSet<String>();
        if (f instanceof ItemFeed) ids.add(((ItemFeed) f).item.id);
        if (f instanceof UserFeed && ((UserFeed) f).user != null) ids.add(((UserFeed) f).user.id);
        if (f instanceof TagFeed) ids.add(((TagFeed) f).tag.id);
        Cell[] cells = f instanceof CellsGridFeed ? ((CellsGridFeed) f).cells : f instanceof CellsScrollerFeed
                ? ((CellsScrollerFeed) f).cells : f instanceof CellsFeaturedFeed ? ((CellsFeaturedFeed) f).cells : new Cell[0];
        for (Cell c : cells) {
            if (c instanceof ItemCell) ids.add(((ItemCell) c).item.id);
            if (c instanceof UserCell) ids.add(((UserCell) c).user.id);
            if (c instanceof TagCell) ids.add(((TagCell) c).tag.id);
            if (c instanceof FeaturedCell) ids.add(((FeaturedCell) c).user != null ? ((FeaturedCell) c).user.id : ((FeaturedCell) c).item.id);
        }
        return ids;
    }

    /** Whether the screen shows all these items or users. */
    static boolean shows(ParseObject... objects) {
        Set<String> ids = shown(App.screen());
        for (ParseObject o : objects) if (!ids.contains(o.getObjectId())) return false;
        return true;
    }
}
