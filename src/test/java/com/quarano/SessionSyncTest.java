package com.quarano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.quarano.logic.types.Item;
import com.quarano.logic.types.Type;
import com.quarano.server.parse.Comments;
import com.quarano.server.parse.Follow;
import com.quarano.server.parse.Items;
import com.quarano.server.parse.Parse;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SessionSyncTest {

    static void setMinVersion(String version) {
        App.background(() -> {
            ParseObject globals = ParseQuery.getQuery("Globals").getFirst();
            globals.put("androidMinVersion", version);
            globals.save();
            return null;
        });
    }

    static boolean has(String setVariable, ParseObject o) {
        return ((Set<?>) Type.getVariable(setVariable).value).contains(o.getObjectId());
    }

    @Test
    public void sessionSync() throws Exception {
        App.start(App.launcher());
        ParseUser other = App.register("Orna", false);
        ParseObject theirs = App.postItem("Silk blouse", "120");
        ParseUser blocked = App.register("Gil", false);
        ParseUser me = App.register("Lior", false);
        ParseObject mine = App.postItem("Wool hat", "40");
        Browse.want(theirs);
        App.background(() -> {
            Follow.follow(other.getObjectId());
            Comments.block(blocked.getObjectId());
            return Parse.callFunction("like", "userId", me.getObjectId(), "itemId", theirs.getObjectId(), "newState", true);
        });
        // a new process knows none of it; its saved home filter is "Following"
        Items.gotSet.clear();
        Items.wantSet.clear();
        Items.likeSet.clear();
        Follow.followingList.clear();
        Follow.followingSet.clear();
        Comments.blockedSet.clear();
        Type.getVariable("home_filter").value = 0;
        Type.getVariable("home_filter").save();

        // UPDATE_VARIABLES puts the user in the variables, then home shows my own item only
        App.restart(App.launcher());
        App.until("home with my own item", () -> Browse.shows(mine));
        assertEquals(me.getUsername(), Type.getVariable("username").value);
        assertFalse(Browse.shows(theirs));

        // UPDATE_VARIABLES_BACKGROUND and ..._BACKGROUND2 load the sets; SILENT_REFRESH marks the
        // shown item as got without rebuilding the screen
        App.until("the follow set", () -> has("set_following", other));
        assertTrue(has("set_blocked", blocked));
        Item shown = Type.getItem(mine.getObjectId());
        App.until("the got flag from the silent refresh", () -> shown.gotit);

        // the next home load follows the loaded follow set, with the loaded want and like
        Browse.titleButton(0);
        App.until("the followed user's item", () -> Browse.shows(theirs));
        assertTrue(Type.getItem(theirs.getObjectId()).want && Type.getItem(theirs.getObjectId()).liked);

        // the version check: a minimum version above the app's 1.0 stops at the upgrade prompt
        Parse.globals = null; // a new process reads the row again
        setMinVersion("2.0");
        try {
            App.restart(App.launcher());
            App.until("the Globals row read", () -> Parse.globals != null);
        } finally {
            setMinVersion("0");
        }
        App.until("the upgrade prompt", () -> App.popup().startsWith("Upgrade Is Needed"));
    }
}
