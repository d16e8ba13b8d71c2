/*
 * Parses a user, an item and three flags from an XML element and also turns each child node into a
 * nested Feed. One element can therefore carry a whole subtree of feeds for LeftPhotoFeedView to
 * render.
 */
package com.quarano.logic.feeds;

import android.content.Context;

import com.quarano.U;
import com.quarano.gui.feeds.FeedView;
import com.quarano.gui.feeds.LeftPhotoFeedView;
import com.quarano.logic.types.Item;
import com.quarano.logic.types.Type;
import com.quarano.logic.types.User;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LeftPhotoFeed extends Feed {
    public final User user;
    public final Item item;
    public Feed[] feeds;
    public final boolean isItem;
    public final boolean canEdit;
    public final boolean showAdd;

    public LeftPhotoFeed(Element xml) {
        super(xml);

        user = Type.getUser(xml.getAttribute("userId"));
        item = Type.getItem(xml.getAttribute("itemId"));
        isItem = U.parseBoolean(xml.getAttribute("isItem"));
        canEdit = U.parseBoolean(xml.getAttribute("canEdit"));
        showAdd = U.parseBoolean(xml.getAttribute("showAdd"));

        // Child nodes are converted in document order through Feed.createFromXml, which makes the
        // parse recursive. The array length equals the child node count, so three children give a
        // three-element feeds array.
        NodeList nodes = xml.getChildNodes();
        feeds = new Feed[nodes.getLength()];
        for(int i=0; i<feeds.length; i++) feeds[i] = Feed.createFromXml((Element)nodes.item(i));
    }

/* VIEW */

    @Override
    protected FeedView createView(Context context) {
        return new LeftPhotoFeedView(context, this);
    }
}
