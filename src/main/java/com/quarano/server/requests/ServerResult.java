/*
 * Collects a screen response (header, feeds, footer, spinner and the objects they reference) and
 * writes it as one XML result string. Each setter or addFeed that takes a feed also pulls that
 * feed's exported Parse objects into a keyed map, so each key appears once under objects however
 * many feeds refer to it. toXmlString then writes the result type and message, the objects, and a
 * screen element whose content depends on whether it is an update.
 */
package com.quarano.server.requests;

import com.quarano.U;
import com.quarano.server.feeds.Feed;
import com.quarano.server.feeds.SpinnerFeed;
import com.quarano.server.types.Item;
import com.quarano.server.types.Type;
import com.quarano.utils.KXmlSerializer;
import com.parse.ParseObject;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

public class ServerResult {

    public enum Types {
        SUCCESSED, FAILED
    }

    private String message;

    /**
     * Objects keyed by Type.getKey(). A later object with the same key replaces the earlier one,
     * and the HashMap's iteration order decides the order they are written.
     */
    private final Map<String, Type> objects = new HashMap<String, Type>();

    private Feed header = null;

    private final List<Feed> feeds = new ArrayList<Feed>();

    private Feed footer = null;

    /**
     * The spinner is written after the regular feeds, and only when a feeds element is written; on
     * its own it does not produce a screen element.
     */
    private Feed spinnerFeed = null;

    private boolean hasDrawer = false;

    public void setMessage(String message) {
        this.message = message;
    }

    public void setHeader(Feed header) {
        this.header = header;
        importObjects(this.header);
    }

    public void setFooter(Feed footer) {
        this.footer = footer;
        importObjects(this.footer);
    }

    public void setHasDrawer(boolean hasDrawer) {
        this.hasDrawer = hasDrawer;
    }

    public void setSpinnerFeed(SpinnerFeed spinnerFeed) {
        this.spinnerFeed = spinnerFeed;
        importObjects(this.spinnerFeed);
    }

    public void addFeed(Feed feed) {
        this.feeds.add(feed);
        importObjects(feed);
    }

    public int getFeedsCount() {
        return feeds.size();
    }

    public void putObject(Type obj) {
        // For an Item, whatever is stored under the same key, or null if nothing is, is cast to
        // Item and handed to the new item's passOffers before being replaced.
        if (obj instanceof Item) {
            ((Item) obj).passOffers((Item) objects.get(obj.getKey()));
        }
        this.objects.put(obj.getKey(), obj);
    }

    public void putObject(String key, Object value) {
        putObject(Type.create(key, value));
    }

    public void putObject(ParseObject po) {
        // A null ParseObject is ignored.
        if (po != null) {
            putObject(Type.create(po));
        }
    }

    private void importObjects(Feed f) {
        if (f != null) {
            // A feed may export null instead of an array; that adds nothing.
            ParseObject[] poarr = f.exportObjects();
            if (poarr != null) {
                for (ParseObject po : poarr) {
                    putObject(po);
                }
            }
        }
    }

    public String toXmlString(Types type) {
        return toXmlString(type, false, null);
    }

    public String toXmlString(Types type, boolean update) {
        return toXmlString(type, update, null);
    }

    public String toXmlString(Types type, boolean update, String targetId) {
        // Stays null, and is returned as null, if serialization throws IOException.
        String res = null;
        try {
            XmlSerializer xr = new KXmlSerializer();
            StringWriter writer = new StringWriter();
            xr.setOutput(writer);
            xr.startDocument("UTF-8", true);
            xr.startTag("", "result");
            xr.attribute("", "type", type.name());
            xr.attribute("", "message", message);
            // insert objects
            if (!objects.isEmpty()) {
                xr.startTag("", "objects");
                for (Type obj : objects.values()) {
                    obj.appendToXml(xr);
                }
                xr.endTag("", "objects");
            }
            // insert body data. An update without a target is a page, written even when empty, so
            // the client drops its spinner instead of clearing the screen.
            final boolean page = update && U.emptyStr(targetId);
            if (page || header != null || !feeds.isEmpty() || footer != null) {
                xr.startTag("", "screen");
                // An update writes only the update flag, the optional targetId and the feeds;
                // drawer flag, header and footer are left out even if set.
                if (update) {
                    xr.attribute("", "update", "true");
                    if (!U.emptyStr(targetId)) {
                        xr.attribute("", "targetId", targetId);
                    }
                } else {
                    if (hasDrawer) {
                        xr.attribute("", "hasDrawer", "true");
                    }
                    if (header != null) {
                        xr.startTag("", "header");
                        header.appendToXml(xr);
                        xr.endTag("", "header");
                    }
                }
                // Example: update true with targetId x, no feeds, no header and no footer gives
                // page false and no screen element at all; update true with no targetId and no
                // feeds still writes an empty feeds element.
                if (feeds.size() > 0 || page) {
                    xr.startTag("", "feeds");
                    for (Feed feed : feeds) {
                        feed.appendToXml(xr);
                    }
                    if (spinnerFeed != null) {
                        spinnerFeed.appendToXml(xr);
                    }
                    xr.endTag("", "feeds");
                }
                if (!update && footer != null) {
                    xr.startTag("", "footer");
                    footer.appendToXml(xr);
                    xr.endTag("", "footer");
                }
                xr.endTag("", "screen");
            }
            xr.endTag("", "result");
            xr.endDocument();
            res = writer.toString();
        } catch (IOException e) {
        }
        return res;
    }
}
