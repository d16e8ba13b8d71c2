/*
 * Feed row that groups one user's recent activity records of the same kind, taken as the kind of
 * the first record. The same caps are applied when writing XML and when exporting. Up to three
 * followed users are shown for follow activity, and up to eight items otherwise. The first record
 * supplies the acting user and timestamp for the whole group.
 */
package com.quarano.server.feeds;

import com.parse.ParseObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class FollowingNewsFeed extends Feed {

	private final Types type;
	/**
	 * Must hold at least one record, because both the constructor and the writers read news[0].
	 */
	private final ParseObject[] news;

	public static enum Types {
		GOTIT, WANTIT, LIKE, FOLLOWING
	}

	/**
	 * The type comes only from the first record's Parse class name; "gotit", "wantit" and "like"
	 * map to their constants, and any other class name becomes FOLLOWING.
	 */
	public FollowingNewsFeed(ParseObject[] items) {
		this.news = items;
		if (items[0].getClassName().equals("gotit")) {
			this.type = Types.GOTIT;
		} else if (items[0].getClassName().equals("wantit")) {
			this.type = Types.WANTIT;
		} else if (items[0].getClassName().equals("like")) {
			this.type = Types.LIKE;
		} else {
			this.type = Types.FOLLOWING;
		}
	}

	@Override
	public void appendToXml(XmlSerializer xmlSerializer) throws IOException {
		xmlSerializer.startTag("", "feed");
		xmlSerializer.attribute("", "class", getClass().getSimpleName());
		xmlSerializer.attribute("", "type", type.name());
		// count is the full record count, not the number of children written; for example 10 likes
		// give count "10" with 8 item children.
		xmlSerializer.attribute("", "count", "" + news.length);
		xmlSerializer.attribute("", "userId", "" + news[0].getParseUser("user").getObjectId());
		// Creation time in epoch milliseconds taken from the first record.
		xmlSerializer.attribute("", "createdAt", "" + news[0].getCreatedAt().getTime());

		xmlSerializer.startTag("", "objects");

		if (type == Types.FOLLOWING) {
			// Follow records each name a "targetUser"; at most three are written.
			for (int i = 0; i < Math.min(news.length, 3); i++) {
				xmlSerializer.startTag("", "user");
				xmlSerializer.attribute("", "userId", "" + news[i].getParseUser("targetUser").getObjectId());
				xmlSerializer.endTag("", "user");
			}
		} else {
			// Every other kind reads each record's "item"; at most eight are written.
			for (int i = 0; i < Math.min(news.length, 8); i++) {
				xmlSerializer.startTag("", "item");
				xmlSerializer.attribute("", "itemId", "" + news[i].getParseObject("item").getObjectId());
				xmlSerializer.endTag("", "item");
			}
		}

		xmlSerializer.endTag("", "objects");

		xmlSerializer.endTag("", "feed");
	}

	@Override
	public ParseObject[] exportObjects() {
		// A list rather than a set, so the same user or item can appear more than once.
		List<ParseObject> results = new ArrayList<ParseObject>();
		results.add(news[0].getParseUser("user"));

		if (type == Types.FOLLOWING) {
			for (int i = 0; i < Math.min(news.length, 3); i++) {
				results.add(news[i].getParseUser("targetUser"));
			}
		} else {
			// Each record adds four objects, so 5 records give 1 + 20 = 21 entries; every item
			// must have a sourceItem, or reading that source's user throws.
			for (int i = 0; i < Math.min(news.length, 8); i++) {
				results.add(news[i].getParseObject("item"));
				results.add(news[i].getParseObject("item").getParseUser("user"));
				results.add(news[i].getParseObject("item").getParseObject("sourceItem"));
				results.add(news[i].getParseObject("item").getParseObject("sourceItem").getParseUser("user"));
			}
		}

		return results.toArray(new ParseObject[0]);
	}

}
