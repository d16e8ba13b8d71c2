/*
 * Feed row for a single comment object. Since the only constructor leaves objectId and type null,
 * the XML it writes carries just the comment's id. Its export is the comment together with the
 * user stored on it.
 */
package com.quarano.server.feeds;

import com.quarano.server.types.Comment;
import com.parse.ParseObject;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class CommentFeed extends Feed {

	public final ParseObject comment;
	public final String objectId;
	public final Comment.Types type;
	
	public CommentFeed(ParseObject comment) {
		this.comment = comment;
		// objectId and type are final and always null here, so the objectId and type attributes
		// below are never written by instances of this class.
		this.objectId = null;
		this.type = null;
	}
	
	@Override
	public void appendToXml(XmlSerializer xmlSerializer) throws IOException {
		xmlSerializer.startTag("", "feed");
		xmlSerializer.attribute("", "class", getClass().getSimpleName());

		// A null comment writes a feed element with only the class attribute, but exportObjects
		// would then throw when it reads the comment's user.
		if (comment != null) {
			xmlSerializer.attribute("", "commentId", comment.getObjectId());
		}
		if (objectId != null) {
			xmlSerializer.attribute("", "objectId", objectId);
		}
		if (objectId != null) {
			xmlSerializer.attribute("", "type", type.name());
		}
		
		xmlSerializer.endTag("", "feed");
	}
	
	@Override
	public ParseObject[] exportObjects() {
		// With type always null the else branch runs, so the user is read from the lower-case
		// "user" key.
		if (type == Comment.Types.GROUP) {
			return new ParseObject[] {comment, comment.getParseUser("User")};
		} else {
			return new ParseObject[] {comment, comment.getParseUser("user")};
		}
	}
}
