/*
 * Carries which navigation-bar entry is selected, given either in code or through the selected
 * attribute, and renders through NavBarFeedView.
 */
package com.quarano.logic.feeds;

import android.content.Context;

import com.quarano.U;
import com.quarano.gui.feeds.FeedView;
import com.quarano.gui.feeds.NavBarFeedView;
import com.quarano.logic.requests.Requests;

import org.w3c.dom.Element;

public class NavBarFeed extends Feed {
    /**
     * This array is static and shared by all instances, and it holds five screen requests in a
     * fixed order.
     */
    public static final Requests[] requests = new Requests[] {
            Requests.HOME_SCREEN, Requests.EXPLORE_SCREEN, Requests.CAMERA_SCREEN, Requests.NEWS_SCREEN, Requests.PROFILE_SCREEN
    };

    public final int selected;

    public NavBarFeed(int selected) {
        this.selected = selected;
    }

    public NavBarFeed(Element xml) {
        super(xml);

        selected = U.parseInt(xml.getAttribute("selected"));
    }

/* VIEW */

    @Override
    protected FeedView createView(Context context) {
        return new NavBarFeedView(context, this);
    }
}
