/*
 * Emits a navigation bar feed element recording which entry is selected. The five screen requests
 * are created once in a static array shared by all instances, and this class does not write them
 * to the XML.
 */
package com.quarano.server.feeds;

import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;
import com.parse.ParseObject;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class NavBarFeed extends Feed {

    /**
     * Built at class initialisation in the order home, explore, camera, news, profile.
     */
    public static final RequestInstance[] requestInstances = new RequestInstance[]{Requests.HOME_SCREEN.create(), Requests.EXPLORE_SCREEN.create(),
            Requests.CAMERA_SCREEN.create(), Requests.NEWS_SCREEN.create(),
            Requests.PROFILE_SCREEN.create()};
    public final int selected;

    public NavBarFeed(int selected) {
        this.selected = selected;
    }

    @Override
    public void appendToXml(XmlSerializer xmlSerializer) throws IOException {
        xmlSerializer.startTag("", "feed");
        xmlSerializer.attribute("", "class", getClass().getSimpleName());
        xmlSerializer.attribute("", "selected", "" + selected);
        xmlSerializer.endTag("", "feed");
    }

    @Override
    public ParseObject[] exportObjects() {
        // Returns null, not an empty array, when there is nothing to export.
        return null;
    }

}
