/*
 * Writes a tab bar as a feed element holding a variable name, a scroll flag and the request's
 * name, with one nested tab element per Tab in the given order. A Tab is built either from text or
 * from a DOM element's text attribute, and writes back that same attribute.
 */
package com.quarano.server.feeds;

import com.quarano.logic.requests.RequestInstance;
import com.parse.ParseObject;

import java.io.IOException;

import org.w3c.dom.Element;
import org.xmlpull.v1.XmlSerializer;

public class TabFeed extends Feed {

    public final String variableName;
    public final boolean isScrollable;
    public final Tab[] tabs;
    /**
     * Only the name of this instance's request reaches the XML.
     */
    public final RequestInstance requestInstance;

    public TabFeed(String variableName, RequestInstance requestInstance, boolean isScrollable, Tab... tabs) {
        this.variableName = variableName;
        this.isScrollable = isScrollable;
        this.tabs = tabs;
        this.requestInstance = requestInstance;
    }

    @Override
    public void appendToXml(XmlSerializer xmlSerializer) throws IOException {
        xmlSerializer.startTag("", "feed");
        xmlSerializer.attribute("", "class", getClass().getSimpleName());
        xmlSerializer.attribute("", "variable", variableName);
        xmlSerializer.attribute("", "isScrollable", "" + isScrollable);
        xmlSerializer.attribute("", "request", requestInstance.request.name());
        // Tabs are written inside the open feed element, so endTag must come after the loop; an
        // empty tabs array gives a feed element with no children.
        for (Tab tab : tabs) {
            tab.appendToXml(xmlSerializer);
        }
        xmlSerializer.endTag("", "feed");
    }

    @Override
    public ParseObject[] exportObjects() {
        return null;
    }

    public static class Tab {

        public final String text;

        public Tab(String text) {
            this.text = text;
        }

        /**
         * Reads the same text attribute that appendToXml writes, so a parsed tab serializes back
         * to the same shape.
         */
        public Tab(Element element) {
            text = element.getAttribute("text");
        }

        public void appendToXml(XmlSerializer xmlSerializer) throws IOException {
            xmlSerializer.startTag("", "tab");
            xmlSerializer.attribute("", "text", text);
            xmlSerializer.endTag("", "tab");
        }
    }
}
