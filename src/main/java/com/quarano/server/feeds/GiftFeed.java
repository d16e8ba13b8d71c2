/*
 * Feed row for a gift record. It writes the gift's id, the ids of its item and the two users
 * involved, and two stored counts as XML. Its export is the item and those two users, so the
 * reader can resolve each id.
 */
package com.quarano.server.feeds;

import com.parse.ParseObject;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class GiftFeed extends Feed {

	public final ParseObject gift;
	
	public GiftFeed(ParseObject gift) {
		this.gift = gift;
	}
	
	@Override
	public void appendToXml(XmlSerializer xmlSerializer) throws IOException {
		xmlSerializer.startTag("", "feed");
		xmlSerializer.attribute("", "class", getClass().getSimpleName());
		xmlSerializer.attribute("", "giftId", gift.getObjectId());
		// The gift must have its item and both user fields set, since each id is read without a
		// null check.
		xmlSerializer.attribute("", "itemId", gift.getParseObject("item").getObjectId());
		xmlSerializer.attribute("", "targetId", gift.getParseUser("userGIFTitTo").getObjectId());
		xmlSerializer.attribute("", "initiatorId", gift.getParseUser("userThatStarted").getObjectId());
		// getInt yields 0 when the field is missing, so absent counts are written as "0".
		xmlSerializer.attribute("", "requestsCount", "" + gift.getInt("countUsersRequested"));
		xmlSerializer.attribute("", "commentsCount", "" + gift.getInt("commentsCount"));
		xmlSerializer.endTag("", "feed");
	}
	
	@Override
	public ParseObject[] exportObjects() {
		// The initiator is read with getParseObject, the target with getParseUser, from the same
		// kind of user fields.
		return new ParseObject[] {gift.getParseObject("item"), gift.getParseUser("userGIFTitTo"), gift.getParseObject("userThatStarted")};
	}
}
