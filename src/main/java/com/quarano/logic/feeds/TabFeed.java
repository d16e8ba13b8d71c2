/*
 * Describes a tabbed feed: a variable, an optional request, a scroll flag and a row of labelled
 * tabs, filled either directly or from an XML feed element, and handed to a TabFeedView when its
 * view is created.
 */
package com.quarano.logic.feeds;

import android.content.Context;

import com.quarano.U;
import com.quarano.gui.feeds.FeedView;
import com.quarano.gui.feeds.TabFeedView;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.types.Type;
import com.quarano.logic.types.Variable;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TabFeed extends Feed {

    public final Variable variable;
    public final Tab[] tabs;
    public final RequestInstance requestInstance;
    public final boolean isScrollable;

    public TabFeed(String variable, RequestInstance ri,
            boolean isScrollable, Tab[] tabs) {
        // The variable is looked up by name through Type rather than kept as the raw string.
        this.variable = Type.getVariable(variable);
        this.tabs = tabs;
        this.requestInstance = ri;
        this.isScrollable = isScrollable;
    }

    public TabFeed(Element feedElement) {
        super(feedElement);
        this.variable = Type.getVariable(feedElement.getAttribute("variable"));
        String requestString = feedElement.getAttribute("request");
        // An absent or empty request attribute leaves requestInstance null; any other value must
        // name a Requests constant, since valueOf throws otherwise.
        if (requestString == null || requestString.length() == 0) {
            requestInstance = null;
        } else {
            requestInstance = Requests.valueOf(requestString).create();
        }
        isScrollable = U.parseBoolean(
                feedElement.getAttribute("isScrollable"));
        // Every child node of the feed element becomes one Tab in order, so the cast requires all
        // children to be elements.
        NodeList tabElements = feedElement.getChildNodes();
        this.tabs = new Tab[tabElements.getLength()];
        for (int i = 0; i < tabs.length; i++) {
            tabs[i] = new Tab((Element) tabElements.item(i));
        }
    }

    @Override
    protected FeedView createView(Context context) {
        return new TabFeedView(context, this);
    }

    public static class Tab {

        public final String text;

        public Tab(String text) {
            this.text = text;
        }

        public Tab(Element tabElement) {
            this.text = tabElement.getAttribute("text");
        }
    }
}
