/*
 * Holds a single tag, resolved through Type from the element's tagId attribute, and renders it
 * with a TagFeedView.
 */
package com.quarano.logic.feeds;

import android.content.Context;

import com.quarano.gui.feeds.FeedView;
import com.quarano.gui.feeds.TagFeedView;
import com.quarano.logic.types.Tag;
import com.quarano.logic.types.Type;

import org.w3c.dom.Element;

public class TagFeed extends Feed {

    public final Tag tag;

    /**
     * There is only an XML constructor, so every TagFeed is built from a feed element.
     */
    public TagFeed(Element feedElement) {
        super(feedElement);
        this.tag = Type.getTag(feedElement.getAttribute("tagId"));
    }

    @Override
    protected FeedView createView(Context context) {
        return new TagFeedView(context, this);
    }
}
