/*
 * Feed that shows an id-tagged list of cells in a scroller, with a Facebook-connect flag. It
 * writes a feed element that holds one child element per cell, in list order. For export it merges
 * the Parse objects of all its cells into one array without duplicates.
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

public class CellsScrollerFeed extends Feed {

	public final String id;
	public final List<Cell> cells;
	/**
	 * Not final, so it can change after construction; appendToXml writes whatever value it holds
	 * when called.
	 */
	public boolean fbConnect;
	
	public CellsScrollerFeed(String id, List<Cell> cells) {
		// Shorter form with fbConnect set to false.
		this(id, cells, false);
	}
	
	public CellsScrollerFeed(String id, List<Cell> cells, boolean fbConnect) {
		this.id = id;
		this.cells = cells;
		this.fbConnect = fbConnect;
	}
	
	@Override
	public void appendToXml(XmlSerializer xmlSerializer) throws IOException {
		xmlSerializer.startTag("", "feed");
		xmlSerializer.attribute("", "class", getClass().getSimpleName());
		xmlSerializer.attribute("", "id", id);
		xmlSerializer.attribute("", "fbConnect", "" + fbConnect);
		for (Cell c : cells) {
			c.appendToXml(xmlSerializer);
		}
		xmlSerializer.endTag("", "feed");
	}
	
	@Override
	public ParseObject[] exportObjects() {
		Set<ParseObject> set = new HashSet<ParseObject>();
		for (Cell c : cells) {
			ParseObject[] pos = c.exportObjects();
			// Null exports, as from spinner cells, add nothing.
			if (pos != null) {
				set.addAll(Arrays.asList(pos));
			}
		}
		
		return set.toArray(new ParseObject[0]);
	}

}
