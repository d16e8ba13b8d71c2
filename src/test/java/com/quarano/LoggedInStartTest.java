/*
 * Runs the app under Robolectric: registers a user and posts an item, relaunches to check that
 * home shows the item with a title header and the first nav tab selected, saves a screenshot, then
 * relaunches from a push that names the item and waits for that item's screen.
 */
package com.quarano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.parse.ParseObject;
import com.quarano.logic.feeds.NavBarFeed;
import com.quarano.logic.feeds.TitleFeed;
import com.quarano.logic.requests.BackStack;
import com.quarano.logic.requests.Requests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoggedInStartTest {

    @Test
    public void startsAtHomeAndOpensAPushedItem() throws Exception {
        App.start(App.launcher());
        App.register("Dana", false);
        ParseObject item = App.postItem("Blue scarf", "90");

        App.restart(App.launcher());
        App.until("home with the posted item", () -> Posting.shows(item.getObjectId()));
        assertTrue(App.screen().getHeader() instanceof TitleFeed);
        assertEquals(0, ((NavBarFeed) App.screen().getFooter()).selected);
        App.snapshot(new java.io.File("target/home.png"));

        // The push payload's uri ends in the posted item's object id, so the item screen reached
        // must show that same item.
        App.restart(App.push("{\"uri\":\"2/" + item.getObjectId() + "\"}"));
        App.until("the pushed item", () -> BackStack.last().request == Requests.ITEM_SCREEN && Posting.shows(item.getObjectId()));
    }
}
