/*
 * Cell for a featured entry, whose Parse object points either at an item or, when it has no item,
 * at a user. It writes the id of whichever one is present as XML. It exports that object, plus the
 * item's source item and that source item's owner when a source exists. fromFeatured wraps a list
 * of such objects with shared layout settings.
 */
package com.quarano.server.cells;

import com.parse.ParseObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class FeaturedCell extends Cell {
	
	/**
	 * The featured record itself; the item id or user id this cell writes comes from its "item" or
	 * "user" field.
	 */
	public final ParseObject object;
	public final float columns;
	public final boolean hasBorder;
	
	public FeaturedCell(ParseObject object, float columns, boolean hasBorder) {
		this.object = object;
		this.columns = columns;
		this.hasBorder = hasBorder;
	}
	
	@Override
	public void appendToXml(XmlSerializer xmlSerializer) throws IOException {
		xmlSerializer.startTag("", "cell");
		xmlSerializer.attribute("", "class", getClass().getSimpleName());
		// An absent item makes this a user cell, so the XML carries userId instead of itemId and
		// readers must handle either attribute.
		ParseObject po = object.getParseObject("item");
		if (po == null) {
			xmlSerializer.attribute("", "userId", object.getParseUser("user").getObjectId());
		} else {
			xmlSerializer.attribute("", "itemId", po.getObjectId());
		}
		// Float columns is written with Java's float text form, so 2 becomes "2.0".
		xmlSerializer.attribute("", "columns", "" +columns);
		xmlSerializer.attribute("", "hasBorder", "" + hasBorder);
		xmlSerializer.endTag("", "cell");
	}
	
	@Override
	public ParseObject[] exportObjects() {
		ParseObject po = object.getParseObject("item");
		if (po == null) {
			// No item means the only dependency is the featured user; the item path below ignores
			// the "user" field.
			return new ParseObject[] {object.getParseUser("user")};
		} else {
			// Returns the item, the item it was sourced from, and that source's owner, in that
			// order. An item with no source item is returned alone.
			ParseObject sourceItem = po.getParseObject("sourceItem");
			if (sourceItem == null) {
				return new ParseObject[] {po};
			}
			return new ParseObject[] {po, sourceItem, sourceItem.getParseUser("user")};
		}
	}
	
	/**
	 * Catching Exception makes the fallback a fixed-size list from Arrays.asList, on which add
	 * throws UnsupportedOperationException, unlike the ArrayList of the normal path.
	 */
	public static List<Cell> fromFeatured(List<ParseObject> objects, float columns, boolean hasBorder) {
		List<Cell> list;
		try {
			list = new ArrayList<Cell>();
			for (ParseObject po : objects) {
				list.add(new FeaturedCell(po, columns, hasBorder));
			}
		} catch (Exception e) {
			list = Arrays.asList(new Cell[0]);
		}
		
		return list;
	}
}
