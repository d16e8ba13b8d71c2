/*
 * Holds one comment, built either from a server XML element or locally from user, object, type and
 * text stamped with the current time. update copies the mutable fields from a newer Comment and
 * keeps the final commentId and type.
 */
package com.quarano.logic.types;

import com.quarano.U;

import java.util.Date;

import org.w3c.dom.Element;

public class Comment extends Type {

    public String userId, objectId, text;
    public final String commentId;
    public final Types type;
    public Date createdAt;

    protected Comment(Element element) {
        commentId = element.getAttribute("commentId");
        // valueOf needs an exact enum name such as "ITEM"; any other value, including an empty
        // one, throws IllegalArgumentException.
        type = Types.valueOf(element.getAttribute("type"));
        userId = element.getAttribute("userId");
        objectId = element.getAttribute("objectId");
        text = element.getAttribute("text");
        createdAt = new Date(U.parseLong(element.getAttribute("createdAt")));
    }

    protected Comment(String userId, String objectId, Types type, String text) {
        // The locally built form uses the type name, such as "GIFT", as its id.
        commentId = type.name();// Fake
        this.userId = userId;
        this.objectId = objectId;
        this.type = type;
        this.text = text;
        createdAt = new Date(System.currentTimeMillis());
    }

    public enum Types {
        ITEM, GIFT, OFFER, ORDER, GROUP, PRIVATE;
    }

    protected void update(Comment c) {
        userId = c.userId;
        objectId = c.objectId;
        text = c.text;
        createdAt = c.createdAt;
    }
}
