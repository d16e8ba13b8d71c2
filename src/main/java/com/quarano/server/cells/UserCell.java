/*
 * Cell for one Parse user. It writes the user's id and layout settings as XML and exports just
 * that user. fromUsers builds one cell per user, all sharing the same columns and border values.
 */
package com.quarano.server.cells;

import com.parse.ParseObject;
import com.parse.ParseUser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class UserCell extends Cell {

	/**
	 * Typed as ParseUser, so only user objects can back this cell, while exportObjects returns it
	 * in a ParseObject array.
	 */
	public final ParseUser user;
	public final float columns;
	public final boolean hasBorder;
	
	public UserCell(ParseUser user, float columns, boolean hasBorder) {
		this.user = user;
		this.columns = columns;
		this.hasBorder = hasBorder;
	}
	
	@Override
	public void appendToXml(XmlSerializer xmlSerializer) throws IOException {
		xmlSerializer.startTag("", "cell");
		xmlSerializer.attribute("", "class", getClass().getSimpleName());
		xmlSerializer.attribute("", "userId", user.getObjectId());
		xmlSerializer.attribute("", "columns", "" + columns);
		xmlSerializer.attribute("", "hasBorder", "" + hasBorder);
		xmlSerializer.endTag("", "cell");
	}
	
	@Override
	public ParseObject[] exportObjects() {
		return new ParseObject[] {user};
	}
	
	/**
	 * Order of the input list is kept in the returned list, and a null list throws when the loop
	 * starts because nothing here catches it.
	 */
	public static List<Cell> fromUsers(List<ParseUser> users, float columns, boolean hasBorder) {
		List<Cell> list = new ArrayList<Cell>();
		for (ParseUser pu : users) {
			list.add(new UserCell(pu, columns, hasBorder));
		}
		
		return list;
	}
}
