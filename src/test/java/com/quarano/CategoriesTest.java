/*
 * Checks category browsing from the explore screen: a tag cell of the category strip, the drawer's
 * category tree, and the filter strip's sort and price lists each reload a grid of items. Three
 * tagged items and two PricesFilter rows are saved first, and the app is restarted so that it
 * loads them. The finally block deletes all of them again. The helpers read the second feed of the
 * current screen, which categories() confirms is a CellsGridFeed, before any prices or sort order
 * are examined.
 */
package com.quarano;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.parse.ParseObject;
import com.quarano.gui.screens.FeedsScreen;
import com.quarano.logic.cells.Cell;
import com.quarano.logic.cells.ItemCell;
import com.quarano.logic.feeds.CellsGridFeed;
import com.quarano.logic.feeds.CellsScrollerFeed;
import com.quarano.logic.requests.BackStack;
import com.quarano.logic.requests.Requests;
import com.quarano.server.parse.Items;
import com.quarano.server.parse.Tags;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CategoriesTest {

    /** Whether the grid's prices rise (1) or fall (-1). */
    static boolean sorted(int sign) {
        List<Float> p = prices();
        for (int i = 1; i < p.size(); i++) if (sign * (p.get(i) - p.get(i - 1)) < 0) return false;
        return true;
    }

    /** The prices of the grid's items, in the order shown. */
    static List<Float> prices() {
        List<Float> prices = new ArrayList<>();
        // Every cell of the grid is cast to ItemCell, so the grid must hold only items when this
        // runs.
        for (Cell c : ((CellsGridFeed) App.screen().getFeeds().get(1)).cells)
            prices.add(((ItemCell) c).item.price);
        return prices;
    }

    /**
     * True only once the categories screen is on top and its second feed is a grid, the condition
     * each step here waits for.
     */
    static boolean categories() {
        return BackStack.last().request == Requests.CATEGORIES_SCREEN && App.screen().getFeeds().size() > 1
                && App.screen().getFeeds().get(1) instanceof CellsGridFeed;
    }

    /** Picks a row of the filter strip's price (left) or sort (right) list. */
    static void strip(boolean sort, int row) {
        // The old screen is kept so that the wait below can tell a reloaded screen from it.
        FeedsScreen before = App.screen();
        View strip = before.getFeeds().get(0).getView(U.getContext());
        // A tap at the left edge opens the price list and one at the right quarter opens the sort
        // list; the chosen row is then child row + 1 of the strip.
        App.tap(strip, sort ? U.width * 3 / 4f : 5, 5);
        App.tap(App.child(strip, 0, row + 1));
        App.until("the grid reloaded", () -> App.screen() != before && categories());
    }

    @Test
    public void browseCategories() throws Exception {
        App.start(App.launcher());
        App.register("Nora", false);
        ParseObject dress = App.postItem("Linen dress #womens", "150");
        ParseObject shirt = App.postItem("Oxford shirt #mens", "190");
        ParseObject tie = App.postItem("Silk tie #mens", "40");
        List<ParseObject> priceFilters = new ArrayList<>();
        for (int from : new int[] {0, 100}) {
            ParseObject f = new ParseObject("PricesFilter");
            f.put("fromPrice", from);
            // The filter from 0 gets an upper bound of 100 while the one from 100 has none, so the
            // tie at 40 falls in the first.
            if (from == 0) f.put("toPrice", 100);
            priceFilters.add(f);
        }
        App.background(() -> {
            ParseObject.saveAll(priceFilters);
            return null;
        });
        try {
            // Restarting makes the app load the filters and items that were just saved.
            App.restart(App.launcher());
            App.until("home", () -> !App.screen().isLoading());
            Browse.nav(1);

            // a tag cell of explore's category strip
            CellsScrollerFeed cats = App.until("the category strip", () -> (CellsScrollerFeed) App.screen().getFeeds()
                    .get(App.screen().getFeeds().indexOf(App.action("Categories")) + 1));
            // Cell 0 of the strip must be the women's tag, which the wait shows by the dress
            // appearing without the shirt.
            App.tap(cats.cells[0].getView(U.getContext()), 10, 10);
            App.until("women's", () -> categories() && Browse.shows(dress) && !Browse.shows(shirt));

            // the drawer's category tree reloads the grid in place
            Browse.drawer(0, 1);
            Browse.drawer(1, 3);
            App.until("men's", () -> categories() && Browse.shows(shirt, tie) && !Browse.shows(dress));

            // sort by price, both ways, then filter by price
            strip(true, 3);
            assertTrue(sorted(1));
            strip(true, 4);
            assertTrue(sorted(-1));
            strip(false, 1);
            assertTrue(Browse.shows(tie) && !Browse.shows(shirt));
            // Every remaining price must be within the first filter's toPrice, here 100, which
            // keeps the tie at 40 and drops the shirt at 190.
            for (float p : prices()) assertTrue(p <= Tags.priceFilterList.get(0).getInt("toPrice"));

            // "Everything" goes to explore, and a category still opens afterwards
            Browse.drawer(1, 1);
            App.until("explore", () -> App.action("Special deals") != null);
            Browse.drawer(1, 2);
            App.until("women's again", () -> categories() && Browse.shows(dress));
        } finally {
            // leave nothing that crowds others' sorted lists
            App.background(() -> {
                ParseObject.deleteAll(priceFilters);
                for (ParseObject item : new ParseObject[] {dress, shirt, tie}) Items.delete(item.getObjectId());
                return null;
            });
        }
    }
}
