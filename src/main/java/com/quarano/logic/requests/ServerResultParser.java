/*
 * Reads an XML server reply held as a DOM Document. The result type and message come from
 * attributes of the document's first child, and objects listed under the objects element are
 * registered through Type.put. The first screen element either builds a new FeedsScreen or updates
 * feeds on an existing one. parseScreen calls parseObjects before anything else, so those
 * registrations happen before any Feed or Cell is built from the same document.
 */
package com.quarano.logic.requests;

import android.view.View;

import com.quarano.U;
import com.quarano.gui.feeds.CellsScrollerFeedView;
import com.quarano.gui.screens.FeedsScreen;
import com.quarano.logic.cells.Cell;
import com.quarano.logic.feeds.CellsFeaturedFeed;
import com.quarano.logic.feeds.CellsScrollerFeed;
import com.quarano.logic.feeds.Feed;
import com.quarano.logic.types.Type;

import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ServerResultParser {

    public enum Types {
        SUCCESSED, FAILED
    }

    /**
     * Any failure yields FAILED: a type attribute that is absent (DOM reads it as an empty
     * string), one not spelled exactly SUCCESSED or FAILED, or a first child that is not an
     * Element. For example, type="success" gives FAILED.
     */
    public static Types getResultType(Document serverResult) {
        try {
            return Types.valueOf(((Element) serverResult.getFirstChild()).getAttribute("type"));
        } catch (Exception e) {
            return Types.FAILED;
        }
    }

    public static String getResultMessage(Document serverResult) {
        try {
            // An absent attribute returns an empty string here, not the fallback. The fallback
            // applies only to exceptions, such as a first child that is not an Element.
            return ((Element) serverResult.getFirstChild()).getAttribute("message");
        } catch (Exception e) {
            return "Unknown message";
        }
    }

    public static View parseScreen(Document serverResult, View screenToUpdate) {
        return parseScreen(serverResult, screenToUpdate, null);
    }

    public static View parseScreen(Document serverResult, View screenToUpdate, Feed footer) {
        parseObjects(serverResult);
        NodeList screens = serverResult.getElementsByTagName("screen");
        View screen;
        if (screens.getLength() > 0) {
            Element screenElement = (Element) screens.item(0);
            // When U.emptyStr holds for the update attribute, a whole new screen is built.
            // Otherwise screenToUpdate, which must be a FeedsScreen, is changed in place and
            // returned.
            if (U.emptyStr(screenElement.getAttribute("update"))) {
                Feed header;
                if (screenElement.getElementsByTagName("header").getLength() > 0)
                    header = Feed.createFromXml((Element) screenElement.getElementsByTagName("header").item(0).getFirstChild());
                else
                    header = null;
                // A footer passed in by the caller takes precedence over one in the XML.
                if (footer == null && screenElement.getElementsByTagName("footer").getLength() > 0)
                    footer = Feed.createFromXml((Element) screenElement.getElementsByTagName("footer").item(0).getFirstChild());
                List<Feed> feeds;
                if (screenElement.getElementsByTagName("feeds").getLength() == 0)
                    feeds = Arrays.asList();
                else
                    feeds = Feed.createListFromXml((Element) screenElement.getElementsByTagName("feeds").item(0));
                // hasDrawer is tested for presence only, so hasDrawer="false" still counts as
                // true.
                screen = new FeedsScreen(U.getContext(), header, feeds, footer, screenElement.hasAttribute("hasDrawer"));
            } else {
                if (U.emptyStr(screenElement.getAttribute("targetId"))) {
                    screen = screenToUpdate;
                    List<Feed> feeds = Feed.createListFromXml((Element) screenElement.getElementsByTagName("feeds").item(0));
                    ((FeedsScreen) screen).updateFeeds(feeds);
                } else {
                    final String targetId = screenElement.getAttribute("targetId");
                    final Feed feed = ((FeedsScreen) screenToUpdate).getById(targetId);
                    screen = screenToUpdate;
                    if (feed instanceof CellsScrollerFeed) {
                        final CellsScrollerFeed csf = (CellsScrollerFeed) feed;
                        final List<Cell> cells = Cell.createListFromXml(serverResult.getElementById(targetId));
                        ((CellsScrollerFeedView) csf.getView(U.getContext())).updateCells(cells);
                    } else {
                        // When the current feed is not a CellsScrollerFeed, the element's class
                        // attribute picks the replacement feed. Any other class leaves the screen
                        // unchanged.
                        Element element = serverResult.getElementById(targetId);
                        if ("CellsScrollerFeed".equals(element.getAttribute("class")))
                            ((FeedsScreen) screen).replace(targetId, new CellsScrollerFeed(targetId, Cell.createListFromXml(element).toArray(new Cell[0]), U.parseBoolean(element.getAttribute("fbConnect"))));
                        else if ("CellsFeaturedFeed".equals(element.getAttribute("class")))
                            ((FeedsScreen) screen).replace(targetId, new CellsFeaturedFeed(targetId, Cell.createListFromXml(element).toArray(new Cell[0])));
                    }
                }
            }
        } else {
            // A reply without a screen element still updates the given screen, passing null as its
            // feeds.
            screen = screenToUpdate;
            ((FeedsScreen) screen).updateFeeds(null);
        }
        return screen;
    }

    public static void parseObjects(Document serverResult) {
        NodeList objects = serverResult.getElementsByTagName("objects");
        NodeList cs;
        // Only the first objects element is read. Each of its child nodes must be an Element,
        // because a text node between them would make the cast throw ClassCastException.
        if (objects != null && objects.getLength() > 0) {
            cs = objects.item(0).getChildNodes();
            for (int i = 0; i < cs.getLength(); i++)
                Type.put((Element) cs.item(i));
        }
    }

}
