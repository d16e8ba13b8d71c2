/*
 * Couples a fixed location search input with a Variable chosen by id, given in code or read from
 * the variable attribute, and renders through SearchLocationTitleFeedView.
 */
package com.quarano.logic.feeds;

import android.content.Context;

import com.quarano.gui.feeds.FeedView;
import com.quarano.gui.feeds.SearchLocationTitleFeedView;
import com.quarano.logic.types.Type;
import com.quarano.logic.types.Variable;

import org.w3c.dom.Element;

public class SearchLocationTitleFeed extends Feed {
    /**
     * This field initializer runs after the Feed constructor in both constructors, so every
     * instance gets its own InputFeed bound to location_search_string.
     */
    public final InputFeed search = new InputFeed("location_search_string", "search for location", null, null, false, false, null);
    public final Variable variable;

    public SearchLocationTitleFeed(String variableId) { variable = Type.getVariable(variableId); }

    public SearchLocationTitleFeed(Element xml) {
        super(xml);
        variable = Type.getVariable(xml.getAttribute("variable"));
    }

/* VIEW */

    @Override
    protected FeedView createView(Context context) {
        return new SearchLocationTitleFeedView(context, this);
    }
}
