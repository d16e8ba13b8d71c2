/*
 * Feed that lays out a list of cells as a grid and carries a white-border flag. It writes a feed
 * element with one child element per cell, in list order. For export it merges the Parse objects
 * of all its cells into one array without duplicates.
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

public class CellsGridFeed extends Feed {

	public final List<Cell> cells;
	/**
	 * Written as "true" or "false"; separate from each cell's own hasBorder attribute.
	 */
	public final boolean whiteBorder;
	
	public CellsGridFeed(List<Cell> cells, boolean whiteBorder) {
		this.cells = cells;
		this.whiteBorder = whiteBorder;
	}

	@Override
	public void appendToXml(XmlSerializer xmlSerializer) throws IOException {
		xmlSerializer.startTag("", "feed");
		xmlSerializer.attribute("", "class", getClass().getSimpleName());
		xmlSerializer.attribute("", "whiteBorder", "" + whiteBorder);
		for (Cell c : cells) {
			c.appendToXml(xmlSerializer);
		}
		xmlSerializer.endTag("", "feed");
	}
	
	@Override
	public ParseObject[] exportObjects() {
		// Set-based merge: an object exported by two cells appears once, and any order is lost.
		Set<ParseObject> set = new HashSet<ParseObject>();
		for (Cell c : cells) {
			ParseObject[] objects = c.exportObjects();
			if (objects != null) {
				set.addAll(Arrays.asList(objects));
			}
		}
		
		return set.toArray(new ParseObject[0]);
	}
}
