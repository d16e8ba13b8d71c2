/*
 * Base type for one row in a server feed. appendToXml writes the row as an XML element.
 * exportObjects lists the Parse objects the row refers to, or null when it refers to none.
 */
package com.quarano.server.feeds;

import com.parse.ParseObject;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public abstract class Feed {

	public abstract void appendToXml(XmlSerializer xmlSerializer) throws IOException;

	public abstract ParseObject[] exportObjects();

}
