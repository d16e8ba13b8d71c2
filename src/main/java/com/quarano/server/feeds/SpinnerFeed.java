/*
 * Records a request and its parameters as a feed element, joining the parameters into one
 * pipe-separated attribute; it refers to no Parse objects.
 */
package com.quarano.server.feeds;

import com.quarano.logic.requests.Requests;
import com.parse.ParseObject;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class SpinnerFeed extends Feed {
    public final Requests request;
    public final Object[] requestParams;

    public SpinnerFeed(Requests request, Object... requestParams) {
        this.request = request;
        this.requestParams = requestParams;
    }

    @Override
    public void appendToXml(XmlSerializer xmlSerializer) throws IOException {
        xmlSerializer.startTag("", "feed");
        xmlSerializer.attribute("", "class", getClass().getSimpleName());
        xmlSerializer.attribute("", "request", request.name());
        StringBuilder sb = new StringBuilder();
        // A null parameter still adds its separator, so positions are kept: parameters "a", null
        // and 5 give "a||5".
        for (Object rp : requestParams) {
            if (rp != null)
                sb.append(rp.toString());
            sb.append('|');
        }
        // Drops the trailing separator. With no parameters the builder is empty, and Math.max
        // keeps the substring end at 0 instead of -1.
        xmlSerializer.attribute("", "requestParams", sb.substring(0, Math.max(0, sb.length() - 1)));
        xmlSerializer.endTag("", "feed");
    }

    @Override
    public ParseObject[] exportObjects() {
        return null;
    }
}
