/*
 * Describes one input field bound to a Variable looked up by id, with hint, icon and character
 * text, an optional Requests value and the autoScale and invalidate flags. It renders through
 * InputFeedView. It can be built in code, as the search title feeds do with a null icon, character
 * and request, or it can be parsed from XML attributes.
 */
package com.quarano.logic.feeds;

import android.content.Context;

import com.quarano.U;
import com.quarano.gui.feeds.FeedView;
import com.quarano.gui.feeds.InputFeedView;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.types.Type;
import com.quarano.logic.types.Variable;

import org.w3c.dom.Element;

public class InputFeed extends Feed {
    public final Variable variable;
    public final String hint;
    public final String icon;
    public final String character;
    public final Requests request;
    public final boolean autoScale;
    public final boolean invalidate;

    /**
     * The code-built form uses Feed's no-argument constructor and resolves the variable at once
     * through Type.getVariable.
     */
    public InputFeed(String variableId, String hint, String icon, String character, boolean autoScale, boolean invalidate, Requests request) {
        variable = Type.getVariable(variableId);
        this.hint = hint;
        this.icon = icon;
        this.character = character;
        this.request = request;
        this.autoScale = autoScale;
        this.invalidate = invalidate;
    }

    public InputFeed(Element xml) {
        super(xml);

        variable = Type.getVariable(xml.getAttribute("variable"));
        hint = xml.getAttribute("hint");
        icon = xml.getAttribute("icon");
        character = xml.getAttribute("character");

        // An empty or missing request attribute gives null. Any other text must match a Requests
        // constant name exactly, because Requests.valueOf throws IllegalArgumentException
        // otherwise.
        String str = xml.getAttribute("request");
        if (str != null && str.length() != 0)
            request = Requests.valueOf(str);
        else
            request = null;

        autoScale = U.parseBoolean(xml.getAttribute("autoScale"));
        invalidate = U.parseBoolean(xml.getAttribute("invalidate"));
    }

/* VIEW */

    @Override
    protected FeedView createView(Context context) {
        return new InputFeedView(context, this);
    }
}
