/*
 * Wraps a Parse user as a feed entry and serializes it as a feed element with its type, user id
 * and selection state. exportObjects hands back that same user.
 */
package com.quarano.server.feeds;

import com.quarano.server.parse.Users;
import com.quarano.server.types.Variable;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class UserFeed extends Feed {
	public enum Types {
		USER, OTHER, FOLLOWING, FOLLOWINGS, BIRTHDAY, GIFT_PARTICIPANT
	}
	
	public final Types type;
	public final ParseUser user;
	public final Variable variable;
	public final boolean isSelected;
	public final String objectId;
	
	public UserFeed(Types type, ParseUser user) {
		// OTHER is resolved against the signed-in user: matching object ids turn it into USER, and
		// any other user keeps OTHER. This step dereferences both user and Users.getCurrent(), so
		// neither may be null when the type is OTHER.
		if (type == Types.OTHER) {
			if (user.getObjectId().equals(Users.getCurrent().getObjectId())) {
				type = Types.USER;
			} else {
				type = Types.OTHER;
			}
		}
		this.type = type;
		this.user = user;
		variable = null;
		objectId = null;
		isSelected = false;
	}
	
	public UserFeed(Types type, ParseUser user, String objectId, boolean isSelected) {
		// Applies the same OTHER-to-USER resolution as the two-argument constructor; all other
		// types pass through unchanged.
		if (type == Types.OTHER) {
			if (user.getObjectId().equals(Users.getCurrent().getObjectId())) {
				type = Types.USER;
			} else {
				type = Types.OTHER;
			}
		}
		this.type = type;
		this.user = user;
		variable = null;
		this.objectId = objectId;
		this.isSelected = isSelected;
	}
	
	@Override
	public ParseObject[] exportObjects() {
		return new ParseObject[] { user };
	}

	@Override
	public void appendToXml(XmlSerializer xmlSerializer) throws IOException {
		xmlSerializer.startTag("", "feed");
		xmlSerializer.attribute("", "class", getClass().getSimpleName());
		xmlSerializer.attribute("", "type", type.name());
		xmlSerializer.attribute("", "userId", user.getObjectId());
		if (variable != null) {
			xmlSerializer.attribute("", "variable", variable.getKey());
		}
		// objectId and isSelected come only from the four-argument constructor. The two-argument
		// form leaves objectId out and writes isSelected as false.
		if (objectId != null) {
			xmlSerializer.attribute("", "objectId", objectId);
		}
		xmlSerializer.attribute("", "isSelected", "" + isSelected);
		xmlSerializer.endTag("", "feed");
	}

}
