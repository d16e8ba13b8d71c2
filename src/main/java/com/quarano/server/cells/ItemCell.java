/*
 * Cell that shows one Parse item. It writes the item's id and layout settings as XML. It exports
 * the item together with the objects needed to show where it came from. fromItems wraps a list of
 * items that share the same layout settings.
 */
package com.quarano.server.cells;

import com.parse.ParseObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class ItemCell extends Cell {

	public final ParseObject item;
	public final float columns;
	public final boolean hasBorder;
	
	public ItemCell(ParseObject item, float columns, boolean hasBorder) {
		this.item = item;
		this.columns = columns;
		this.hasBorder = hasBorder;
	}
	
	@Override
	public void appendToXml(XmlSerializer xmlSerializer) throws IOException {
		xmlSerializer.startTag("", "cell");
		xmlSerializer.attribute("", "class", getClass().getSimpleName());
		// Only the id is written, so the reader must get the item itself from exportObjects
		// output.
		xmlSerializer.attribute("", "itemId", item.getObjectId());
		xmlSerializer.attribute("", "columns", "" + columns);
		xmlSerializer.attribute("", "hasBorder", "" + hasBorder);
		xmlSerializer.endTag("", "cell");
	}
	
	@Override
	public ParseObject[] exportObjects() {
		ParseObject sourceItem = item.getParseObject("sourceItem");
		if (sourceItem != null) {
			// With a source item the export is the item, its source and the source's owner (three
			// objects), and the item's own "user" is left out; without one it is the item and its
			// owner.
			return new ParseObject[] {item, item.getParseObject("sourceItem"), item.getParseObject("sourceItem").getParseUser("user")};
		} else {
			return new ParseObject[] {item, item.getParseUser("user")};
		}
	}
	
	/**
	 * Any Throwable during the loop, including errors, swaps in a fixed-size empty list that
	 * rejects later add calls.
	 */
	public static List<Cell> fromItems(List<ParseObject> items, float columns, boolean hasBorder) {
		List<Cell> list;
		try {
			list = new ArrayList<Cell>();
			for (ParseObject po : items) {
				list.add(new ItemCell(po, columns, hasBorder));
			}
		} catch (Throwable e) {
			list = Arrays.asList(new Cell[0]);
		}
		
		return list;
	}
}
