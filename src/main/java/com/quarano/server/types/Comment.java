/*
 * Wraps a comment-like Parse record from one of six Parse classes and writes it as a single
 * comment element. The record's class name selects which fields hold the owner object, the author
 * and the text, and sets the type attribute string. getKey returns the record's object id.
 */
package com.quarano.server.types;

import com.quarano.server.parse.Users;
import com.parse.ParseObject;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class Comment extends Type
{
	/**
	 * The type attribute is written as a literal string that matches these constant names, so
	 * renaming a constant does not change the XML.
	 */
	public enum Types
	{ITEM, GIFT, OFFER, ORDER, GROUP, PRIVATE,}

	private final ParseObject parseObject;

	protected Comment(ParseObject parseObject)
	{
		this.parseObject = parseObject;
	}

	@Override
	public void appendToXml(XmlSerializer xmlSerializer) throws IOException
	{
		xmlSerializer.startTag("", "comment");
		// A class name matching none of the branches yields an empty comment element with no
		// attributes.
		if(parseObject.getClassName().equals("comment"))
		{
			xmlSerializer.attribute("", "commentId", parseObject.getObjectId());
			xmlSerializer.attribute("", "type", "ITEM");
			xmlSerializer.attribute("", "objectId", parseObject.getParseObject("item").getObjectId());
			xmlSerializer.attribute("", "userId", parseObject.getParseUser("user").getObjectId());

			xmlSerializer.attribute("", "text", parseObject.getString("comment"));
			// Creation time is written as epoch milliseconds in decimal text.
			xmlSerializer.attribute("", "createdAt", "" + parseObject.getCreatedAt().getTime());

		} else if(parseObject.getClassName().equals("PayPalComment"))
		{
			xmlSerializer.attribute("", "commentId", parseObject.getObjectId());
			xmlSerializer.attribute("", "type", "ORDER");
			// ORDER comments point at the payPalConfirmation record rather than an order field.
			xmlSerializer.attribute("", "objectId", parseObject.getParseObject("payPalConfirmation")
					.getObjectId());
			xmlSerializer.attribute("", "userId", parseObject.getParseUser("user").getObjectId());

			xmlSerializer.attribute("", "text", parseObject.getString("comment"));
			xmlSerializer.attribute("", "createdAt", "" + parseObject.getCreatedAt().getTime());

		} else if(parseObject.getClassName().equals("OfferComment"))
		{
			xmlSerializer.attribute("", "commentId", parseObject.getObjectId());
			xmlSerializer.attribute("", "type", "OFFER");
			xmlSerializer.attribute("", "objectId", parseObject.getParseObject("offer").getObjectId());
			xmlSerializer.attribute("", "userId", parseObject.getParseUser("user").getObjectId());

			xmlSerializer.attribute("", "text", parseObject.getString("comment"));
			xmlSerializer.attribute("", "createdAt", "" + parseObject.getCreatedAt().getTime());

		} else if(parseObject.getClassName().equals("GIFTitComment"))
		{
			xmlSerializer.attribute("", "commentId", parseObject.getObjectId());
			xmlSerializer.attribute("", "type", "GIFT");
			// GIFT comments take their owner from the belongsToGIFTit pointer.
			xmlSerializer.attribute("", "objectId", parseObject.getParseObject("belongsToGIFTit")
					.getObjectId());
			xmlSerializer.attribute("", "userId", parseObject.getParseUser("user").getObjectId());

			xmlSerializer.attribute("", "text", parseObject.getString("comment"));
			xmlSerializer.attribute("", "createdAt", "" + parseObject.getCreatedAt().getTime());

		} else if(parseObject.getClassName().equals("GroupMessage"))
		{
			xmlSerializer.attribute("", "commentId", parseObject.getObjectId());
			xmlSerializer.attribute("", "type", "GROUP");
			// This class uses capitalised keys "Group", "User" and "Message", unlike the lowercase
			// keys of the other branches.
			xmlSerializer.attribute("", "objectId", parseObject.getParseObject("Group").getObjectId());
			xmlSerializer.attribute("", "userId", parseObject.getParseUser("User").getObjectId());

			xmlSerializer.attribute("", "text", parseObject.getString("Message"));
			xmlSerializer.attribute("", "createdAt", "" + parseObject.getCreatedAt().getTime());

		} else if(parseObject.getClassName().equals("Messages"))
		{
			xmlSerializer.attribute("", "commentId", parseObject.getObjectId());
			xmlSerializer.attribute("", "type", "PRIVATE");
			// For private messages, objectId is the other participant as seen by the current user.
			// If A sends to B, A sees objectId B and B sees objectId A. This needs a logged-in
			// user, or getCurrent() yields null and this line throws.
			if(Users.getCurrent().getObjectId().equals(parseObject.getParseUser("userSent").getObjectId()))
				xmlSerializer
						.attribute("", "objectId", parseObject.getParseUser("userRecieved").getObjectId());
			else
				xmlSerializer.attribute("", "objectId", parseObject.getParseUser("userSent").getObjectId());
			// userId is always the sender, whoever is viewing.
			xmlSerializer.attribute("", "userId", parseObject.getParseUser("userSent").getObjectId());

			xmlSerializer.attribute("", "text", parseObject.getString("message"));
			xmlSerializer.attribute("", "createdAt", "" + parseObject.getCreatedAt().getTime());
		}
		xmlSerializer.endTag("", "comment");
	}

	@Override
	public String getKey()
	{
		// Comments are keyed by Parse object id.
		return parseObject.getObjectId();
	}
}
