/*
 * Feed that groups a list of cells under an id. It writes a feed element with one child element
 * per cell, in list order. For export it merges every cell's Parse objects into one array without
 * duplicates.
 */
package com.quarano.server.feeds;

import com.quarano.server.cells.Cell;
import com.parse.ParseObject;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xmlpull.v1.XmlSerializer;

public class CellsFeaturedFeed extends Feed {

	public final String id;
	public final List<Cell> cells;
	
	public CellsFeaturedFeed(String id, List<Cell> cells) {
		this.id = id;
		this.cells = cells;
	}

	@Override
	public void appendToXml(XmlSerializer xmlSerializer) throws IOException {
		xmlSerializer.startTag("", "feed");
		xmlSerializer.attribute("", "class", getClass().getSimpleName());
		xmlSerializer.attribute("", "id", id);
		for (Cell c : cells) {
			c.appendToXml(xmlSerializer);
		}
		xmlSerializer.endTag("", "feed");
	}
	
	@Override
	public ParseObject[] exportObjects() {
		// A HashSet drops objects that several cells share, so the result order is unrelated to
		// cell order.
		Set<ParseObject> set = new HashSet<ParseObject>();
		for (Cell c : cells) {
			ParseObject[] pos = c.exportObjects();
			// Cells such as SpinnerCell return null and are skipped.
			if (pos != null) {
				set.addAll(Arrays.asList(pos));
			}
		}
		
		return set.toArray(new ParseObject[0]);
	}
}
