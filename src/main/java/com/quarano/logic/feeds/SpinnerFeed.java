/*
 * Describes a spinner placeholder with an aspect ratio, a show flag and an optional request with
 * its parameters. Instances built in code carry no request and start with executed true. The XML
 * form starts with executed false and may name a request. The spinner renders through
 * SpinnerFeedView.
 */
package com.quarano.logic.feeds;

import android.content.Context;

import com.quarano.U;
import com.quarano.gui.feeds.FeedView;
import com.quarano.gui.feeds.SpinnerFeedView;
import com.quarano.logic.requests.Requests;

import org.w3c.dom.Element;

public class SpinnerFeed extends Feed {
    public final float aspectRatio;
    public final Requests request;
    public final Object[] requestParams;
    public final boolean showSpinner;
    public boolean executed = false;

    public SpinnerFeed() {
        executed = true;
        aspectRatio = 0;
        request = null;
        requestParams = null;
        showSpinner = true;
    }

    public SpinnerFeed(float aspectRatio, boolean showSpinner) {
        executed = true;
        this.aspectRatio = aspectRatio;
        request = null;
        requestParams = null;
        this.showSpinner = showSpinner;
    }

    public SpinnerFeed(String id, float aspectRatio, boolean showSpinner) {
        super(id);
        executed = true;
        this.aspectRatio = aspectRatio;
        request = null;
        requestParams = null;
        this.showSpinner = showSpinner;
    }

    public SpinnerFeed(Element xml) {
        super(xml);

        aspectRatio = U.parseFloat(xml.getAttribute("aspectRatio"));

        // hasAttribute separates a missing attribute, which makes showSpinner default to true,
        // from a present one, which is parsed.
        if(xml.hasAttribute("showSpinner")) {
            showSpinner = U.parseBoolean(xml.getAttribute("showSpinner"));
        } else showSpinner = true;

        String str = xml.getAttribute("request");
        if (str == null || str.length() == 0) {
            request = null;
            requestParams = null;
        } else {
            request = Requests.valueOf(xml.getAttribute("request"));
            // Parameters are split on a literal pipe, so "a|b" gives {"a", "b"}. A missing
            // requestParams attribute gives a one-element array holding an empty string.
            requestParams = xml.getAttribute("requestParams").split("\\|");
        }
    }

/* VIEW */

    @Override
    protected FeedView createView(Context context) {
        return new SpinnerFeedView(context, this);
    }
}
