/*
 * Base for the code behind each request: subclasses implement handle, while callback and
 * silentHandle default to doing nothing and returning false.
 */
package com.quarano.logic.requests;

import com.quarano.U;

import java.io.IOException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public abstract class RequestHandler {

    protected static boolean showSplash = true;

    protected abstract void handle(RequestInstance caller);

    public void callback(RequestInstance caller, String data) {
    }

    public boolean silentHandle(RequestInstance caller) {
        return false;
    }

    /**
     * Parses a raw resource while ignoring whitespace and returns null on a SAX or I/O failure, so
     * callers must check the result.
     */
    protected Document getXml(int id) {
        Document doc;
        try {
            doc = U.xml.parseIgnoreWhiteSpaces(
                    U.res.openRawResource(id));
        } catch (SAXException e) {
            doc = null;
        } catch (IOException e) {
            doc = null;
        }
        return doc;
    }
}
