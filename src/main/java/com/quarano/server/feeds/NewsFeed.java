/*
 * Turns one stored news record, or null, into a notification feed element. The constructor reads
 * the record's type, initiator, item, creation time and seen flag. It picks the display text for
 * the type from News.messages and, depending on the type, takes the object id of the linked gift,
 * offer, group message or payment confirmation. appendToXml writes the optional ids only when they
 * are present, and exportObjects lists the initiator and, when there is an item, the item and its
 * source item.
 */
package com.quarano.server.feeds;

import com.quarano.server.parse.News;
import com.quarano.server.parse.Users;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.io.IOException;
import java.util.Date;

import org.xmlpull.v1.XmlSerializer;

public class NewsFeed extends Feed {

    public final Types type;
    public final ParseUser initiator;
    public final ParseObject item;
    public final Date createdAt;
    public final boolean hasSeen;
    public final String text;
    public final String objectId;

    public NewsFeed(ParseObject news) {
        // A null record yields a NONE placeholder attributed to the current user and marked as
        // seen. It is dated at that user's creation time or, with no current user, at the present
        // moment.
        if (news == null) {
            type = Types.NONE;
            initiator = Users.getCurrent();
            item = null;
            createdAt = Users.getCurrent() == null ? new Date(System.currentTimeMillis()) : Users.getCurrent().getCreatedAt();
            hasSeen = true;
        } else {
            // The stored integer is an enum ordinal: 3 maps to COMMENT and 37 to AUTO_OFFER.
            // Reordering or inserting constants in Types changes the meaning of existing records,
            // and a value outside 0 to 37 throws ArrayIndexOutOfBoundsException.
            type = Types.values()[news.getInt("Type")];
            initiator = news.getParseUser("UserDidID");
            item = news.getParseObject("ItemID");
            createdAt = news.getCreatedAt();
            hasSeen = news.getBoolean("HasSeen");
        }
        // Looked up by type from the shared News.messages map.
        text = News.messages.get(type);
        // Each branch assigns objectId exactly once, as the final field requires. The news null
        // checks are needed because the NONE placeholder also reaches this switch, where it falls
        // to default.
        switch (type) {
            case GIFT_IT:
            case GIFT_IT_REQUEST:
            case GIFT_IT_CONFIRMATION:
            case GIFT_IT_REJECT:
            case GIFT_IT_COMMENT:
                // The pointer is read only when the record contains the key; otherwise objectId
                // stays null.
                objectId = news != null && news.containsKey("GIFTitID") ? news.getParseObject("GIFTitID").getObjectId() : null;
                break;
            case OFFER_COMMENT:
            case OFFER:
            case AUTO_OFFER:
            case WANT_IT:
                objectId = news != null && news.containsKey("OfferID") ? news.getParseObject("OfferID").getObjectId() : null;
                break;
            case PRIVATE_MESSAGE:
                // For a private message the sender's user id stands in for a linked object.
                objectId = initiator.getObjectId();
                break;
            case GROUP_MESSAGE:
                objectId = news != null && news.containsKey("GroupMessageObj") ? news.getParseObject("GroupMessageObj").getObjectId() : null;
                break;
            case ORDER_PAID:
            case ORDER_ACCEPTED:
            case ORDER_REJECTED:
            case ORDER_DELIVERED:
            case ORDER_CONFIRMED:
            case ORDER_COMMENT:
                // All order types share the payment confirmation link, so an ORDER_DELIVERED
                // record that has one yields that confirmation's id.
                objectId = news != null && news.containsKey("payPalConfirmation") ? news.getParseObject("payPalConfirmation").getObjectId() : null;
                break;
            default:
                objectId = null;
        }

    }

    @Override
    public void appendToXml(XmlSerializer xmlSerializer) throws IOException {
        xmlSerializer.startTag("", "feed");
        xmlSerializer.attribute("", "class", getClass().getSimpleName());
        xmlSerializer.attribute("", "type", type.name());
        // userId, itemId and objectId are omitted when absent, whereas type, text, hasSeen and
        // createdAt are always written.
        if (initiator != null) {
            xmlSerializer.attribute("", "userId", initiator.getObjectId());
        }
        if (item != null) {
            xmlSerializer.attribute("", "itemId", item.getObjectId());
        }
        if (objectId != null) {
            xmlSerializer.attribute("", "objectId", objectId);
        }
        xmlSerializer.attribute("", "text", text);
        xmlSerializer.attribute("", "hasSeen", "" + hasSeen);
        // Written as milliseconds since the epoch.
        xmlSerializer.attribute("", "createdAt", "" + createdAt.getTime());
        xmlSerializer.endTag("", "feed");
    }

    @Override
    public ParseObject[] exportObjects() {
        // Without an item only the initiator is exported. With an item, the third element is the
        // item's sourceItem pointer as read, which can be null.
        return item == null ? new ParseObject[]{initiator} : new ParseObject[]{initiator, item, item.getParseObject("sourceItem")};
    }

    /**
     * Declaration order defines the integers stored in news records, so new types belong at the
     * end.
     */
    public static enum Types {
        NONE,
        LIKE,
        FOLLOW,
        COMMENT,
        OFFER,
        WANT_IT,
        GOT_IT,
        GIFT_IT,
        QUANTITY,
        COMMIT_TO_BUY,
        STORE_GIT,
        FACEBOOK,
        GROUP_MESSAGE,
        SALE_IT,
        ITEM_KING,
        OFFER_COMMENT,
        USERNAME_MENTIONED_IN_COMMENT,
        SHARED_ITEM_AT_STORE_LOCATION,
        GIFT_IT_REQUEST,
        GIFT_IT_CONFIRMATION,
        GIFT_IT_COMMENT,
        GIFT_IT_REJECT,
        ORDER_PAID,
        ORDER_ACCEPTED,
        ORDER_REJECTED,
        ORDER_COMMENT,
        ORDER_DELIVERED,
        ORDER_CONFIRMED,
        LEFT_FEEDBACK,
        NEW_ORDER_CREATED,
        PAYPAL_PAYMENT_FAILED,
        OPEN_EXPLORE,
        OPEN_EXPLORE_DEALS,
        OPEN_ITEM,
        OPEN_USER,
        OPEN_CATEGORY,
        PRIVATE_MESSAGE,
        AUTO_OFFER
    }
}
