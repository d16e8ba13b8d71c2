/*
 * Feed row placed after comments on an object, written with the object's id and the comment type.
 * It refers to no Parse objects, so its export is null.
 */
package com.quarano.server.feeds;

import com.quarano.server.types.Comment;
import com.parse.ParseObject;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class CommentFooterFeed extends Feed {

	public final String objectId;
	public final Comment.Types type;
	
	public CommentFooterFeed(Comment.Types type, String objectId) {
		this.objectId = objectId;
		this.type = type;
	}
	
	@Override
	public void appendToXml(XmlSerializer xmlSerializer) throws IOException {
		xmlSerializer.startTag("", "feed");
		xmlSerializer.attribute("", "class", getClass().getSimpleName());

		// Both attributes are written on every call, so type must be non-null or type.name()
		// throws.
		xmlSerializer.attribute("", "objectId", objectId);
		xmlSerializer.attribute("", "type", type.name());
		
		xmlSerializer.endTag("", "feed");
	}
	
	@Override
	public ParseObject[] exportObjects() {
	
		return null;
	}
}
