/*
 * Serializes a category or hashtag record into one self-closing "tag" XML element, filling missing
 * fields with defaults, and reports its object id as the key.
 */
package com.quarano.server.types;

import com.quarano.server.parse.Follow;
import com.parse.ParseFile;
import com.parse.ParseObject;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class Tag extends Type {
	/**
	 * The backing record; every attribute written below is read from it on each call.
	 */
	private final ParseObject parseObject;

	protected Tag(ParseObject parseObject) {
		this.parseObject = parseObject;
	}

	@Override
	public void appendToXml(XmlSerializer xmlSerializer) throws IOException {
		xmlSerializer.startTag("", "tag");
		xmlSerializer.attribute("", "tagId", parseObject.getObjectId());
		ParseFile pf = parseObject.getParseFile("image");
		// The image attribute is written only when a file is attached, so readers must handle its
		// absence.
		if (pf != null)
			xmlSerializer.attribute("", "image", pf.getUrl());
		// A record without the flag is reported as a category, so a missing field reads as true
		// rather than false.
		if (parseObject.has("isCategory"))
			xmlSerializer.attribute("", "isCategory", "" + parseObject.getBoolean("isCategory"));
		else
			xmlSerializer.attribute("", "isCategory", "" + true);
		if (parseObject.has("itemsNum"))
			xmlSerializer.attribute("", "itemsCount", "" + parseObject.getInt("itemsNum"));
		else
			xmlSerializer.attribute("", "itemsCount", "" + 0);
		xmlSerializer.attribute("", "order", "" + parseObject.getInt("order"));
		xmlSerializer.attribute("", "name", parseObject.getString("name"));
		xmlSerializer.attribute("", "createdAt", "" + parseObject.getCreatedAt().getTime());
		// The followed flag is looked up in the shared following set only when the record has a
		// "followed" field; otherwise it is written as false.
		if (parseObject.has("followed"))
			xmlSerializer.attribute("", "followed", "" + Follow.categoriesFollowingSet.contains(parseObject.getObjectId()));
		else
			xmlSerializer.attribute("", "followed", "" + false);
		xmlSerializer.endTag("", "tag");
	}

	@Override
	public String getKey() {
		return parseObject.getObjectId();
	}
}
