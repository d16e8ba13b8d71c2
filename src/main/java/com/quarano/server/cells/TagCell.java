/*
 * Cell for one tag object. It writes the tag's id and column width as XML and exports the tag
 * alone. fromTags builds one cell per tag with a shared width.
 */
package com.quarano.server.cells;

import com.parse.ParseObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class TagCell extends Cell {

	public final ParseObject tag;
	public final float columns;
	
	public TagCell(ParseObject tag, float columns) {
		this.tag = tag;
		this.columns = columns;
	}
	
	@Override
	public void appendToXml(XmlSerializer xmlSerializer) throws IOException {
		xmlSerializer.startTag("", "cell");
		xmlSerializer.attribute("", "class", getClass().getSimpleName());
		xmlSerializer.attribute("", "tagId", tag.getObjectId());
		// Tags carry no border flag, unlike the item, user and featured cells.
		xmlSerializer.attribute("", "columns", "" + columns);
		xmlSerializer.endTag("", "cell");
	}
	
	@Override
	public ParseObject[] exportObjects() {
		return new ParseObject[] {tag};
	}
	
	/**
	 * Unlike the item and featured factories, nothing is caught, so an exception while building
	 * the cells reaches the caller.
	 */
	public static List<Cell> fromTags(List<ParseObject> tags, float columns) {
		List<Cell> list = new ArrayList<Cell>();
		for (ParseObject po : tags) {
			list.add(new TagCell(po, columns));
		}
		
		return list;
	}
}
