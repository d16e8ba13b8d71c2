/*
 * Base type for a single entry in a feed. The feed writes each cell as XML and collects the Parse
 * objects the cells depend on.
 */
package com.quarano.server.cells;

import com.parse.ParseObject;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public abstract class Cell {

	public abstract void appendToXml(XmlSerializer xmlSerializer) throws IOException;

	public abstract ParseObject[] exportObjects();
	
}
