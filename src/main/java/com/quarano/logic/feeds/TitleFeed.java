/*
 * Models a title bar: text, an invert flag, an optional left button, optional right buttons and an
 * optional feed shown beneath it. It is built either from arguments or from an XML element whose
 * left, right and bottom children are parsed into Buttons and a nested Feed, and a TitleFeedView
 * renders it. Each Button carries an icon name and a RequestInstance created from the element's
 * request name and pipe-separated parameters.
 */
package com.quarano.logic.feeds;

import android.content.Context;

import com.quarano.U;
import com.quarano.gui.feeds.FeedView;
import com.quarano.gui.feeds.TitleFeedView;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TitleFeed extends Feed {

    /**
     * Unlike the invert flag and the bottom feed, the text and both button fields are not final
     * and may be reassigned after construction.
     */
    public String text;
    public final boolean isInvert;
    public Button leftButton;
    public Button[] rightButtons;
    public final Feed bottomFeed;

    public TitleFeed(String text, boolean isInvert) {
        this.text = text;
        this.isInvert = isInvert;
        this.leftButton = null;
        this.rightButtons = null;
        this.bottomFeed = null;
    }

    public TitleFeed(String text, boolean isInvert,
            Button leftButton, Button[] rightButtons) {
        this.text = text;
        this.isInvert = isInvert;
        this.leftButton = leftButton;
        this.rightButtons = rightButtons;
        this.bottomFeed = null;
    }

    public TitleFeed(String text, boolean isInvert,
            Button leftButton, Button[] rightButtons, Feed bottomFeed) {
        this.text = text;
        this.isInvert = isInvert;
        this.leftButton = leftButton;
        this.rightButtons = rightButtons;
        this.bottomFeed = bottomFeed;
    }

    public TitleFeed(Element feedElement) {
        super(feedElement);
        this.text = feedElement.getAttribute("text");
        this.isInvert = U.parseBoolean(
                feedElement.getAttribute("isInvert"));
        // getElementsByTagName searches all descendants in document order; only the first left
        // element is used, and only its first child becomes the button.
        NodeList leftElements = feedElement.getElementsByTagName("left");
        if (leftElements.getLength() > 0) {
            NodeList leftChildren = leftElements.item(0).getChildNodes();
            this.leftButton = leftChildren.getLength() > 0
                    ? new Button((Element) leftChildren.item(0)) : null;
        } else {
            this.leftButton = null;
        }
        // All children of the first right element become buttons in order; a missing or empty
        // right element leaves rightButtons null rather than an empty array.
        NodeList rightElements = feedElement.getElementsByTagName("right");
        if (rightElements.getLength() > 0) {
            NodeList rightChildren = rightElements.item(0).getChildNodes();
            if (rightChildren.getLength() > 0) {
                this.rightButtons = new Button[rightChildren.getLength()];
                for (int i = 0; i < rightButtons.length; i++) {
                    rightButtons[i] = new Button((Element) rightChildren.item(i));
                }
            } else {
                this.rightButtons = null;
            }
        } else {
            this.rightButtons = null;
        }
        NodeList bottomElements = feedElement.getElementsByTagName("bottom");
        if (bottomElements.getLength() > 0) {
            NodeList bottomChildren = bottomElements.item(0).getChildNodes();
            // The first child of bottom is parsed recursively through Feed.createFromXml, so the
            // bottom feed is whatever feed type that element describes.
            this.bottomFeed = bottomChildren.getLength() > 0
                    ? Feed.createFromXml((Element) bottomChildren.item(0)) : null;
        } else {
            this.bottomFeed = null;
        }
    }

    @Override
    protected FeedView createView(Context context) {
        return new TitleFeedView(context, this);
    }

    public static class Button {

        public final String icon;
        public final RequestInstance requestInstance;

        public Button(String icon, RequestInstance requestInstance) {
            this.icon = icon;
            this.requestInstance = requestInstance;
        }

        public Button(Element buttonElement) {
            this.icon = buttonElement.getAttribute("icon");
            if (buttonElement.getAttribute("requestParams") == null) {
                this.requestInstance = Requests.valueOf(buttonElement.getAttribute("request")).create();
            } else {
                // Parameters are split on the literal pipe character, escaped because split takes
                // a regex, so "7|abc" gives "7" and "abc"; the strings are copied into an Object
                // array so they reach create as its varargs.
                String[] args = buttonElement.getAttribute("requestParams").split("\\|");
                Object[] newArgs = new Object[args.length];
                System.arraycopy(args, 0, newArgs, 0, args.length);
                this.requestInstance = Requests.valueOf(
                        buttonElement.getAttribute("request")).create(newArgs);
            }
        }
    }
}
