/*
 * Parses one news notification from XML: its kind as a Types constant, the initiating user and the
 * item through Type lookups, an optional object id, the text, a seen flag and a creation time. The
 * notification then renders through NewsFeedView.
 */
package com.quarano.logic.feeds;

import android.content.Context;

import com.quarano.U;
import com.quarano.gui.feeds.FeedView;
import com.quarano.gui.feeds.NewsFeedView;
import com.quarano.logic.types.Item;
import com.quarano.logic.types.Type;
import com.quarano.logic.types.User;

import java.util.Date;

import org.w3c.dom.Element;

public class NewsFeed extends Feed {
    /**
     * The type attribute must name one of these constants exactly, because Types.valueOf throws
     * IllegalArgumentException for any other value, including an empty one.
     */
    public static enum Types {
        NONE, LIKE, FOLLOW, COMMENT, OFFER, WANT_IT, GOT_IT, GIFT_IT, QUANTITY, COMMIT_TO_BUY, STORE_GIT, FACEBOOK, GROUP_MESSAGE, SALE_IT, ITEM_KING, OFFER_COMMENT, USERNAME_MENTIONED_IN_COMMENT, SHARED_ITEM_AT_STORE_LOCATION, GIFT_IT_REQUEST, GIFT_IT_CONFIRMATION, GIFT_IT_COMMENT, GIFT_IT_REJECT, ORDER_PAID, ORDER_ACCEPTED, ORDER_REJECTED, ORDER_COMMENT, ORDER_DELIVERED, ORDER_CONFIRMED, LEFT_FEEDBACK, NEW_ORDER_CREATED, PAYPAL_PAYMENT_FAILED, OPEN_EXPLORE, OPEN_EXPLORE_DEALS, OPEN_ITEM, OPEN_USER, OPEN_CATEGORY, PRIVATE_MESSAGE, AUTO_OFFER
    }

    public final Types type;

    public final User initiator;
    public final Item item;
    public final String objectId, text;
    public boolean hasSeen;
    public final Date createdAt;

    public NewsFeed(Element xml) {
        super(xml);

        type = Types.valueOf(xml.getAttribute("type"));

        initiator = Type.getUser(xml.getAttribute("userId"));
        item = Type.getItem(xml.getAttribute("itemId"));
        // When U.emptyStr reports the attribute as empty, objectId is stored as null; otherwise
        // the attribute text is kept as it is.
        String str = xml.getAttribute("objectId");
        if (U.emptyStr(str)) str = null;
        objectId = str;
        text = xml.getAttribute("text");

        // hasSeen is not final, so it can change after parsing. createdAt is built from a long
        // passed to Date, which counts milliseconds since the epoch.
        hasSeen = U.parseBoolean(xml.getAttribute("hasSeen"));
        createdAt = new Date(U.parseLong(xml.getAttribute("createdAt")));
    }

/* VIEW */

    @Override
    protected FeedView createView(Context context) {
        return new NewsFeedView(context, this);
    }
}
