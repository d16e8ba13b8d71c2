/*
 * Serializes an offer as a feed element with the offer, item and store ids, an optional target
 * user id, and the offer's flags, texts, value and expiry. exportObjects returns the item, the
 * offering user and, when set, the target user.
 */
package com.quarano.server.feeds;

import com.parse.ParseObject;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class OfferFeed extends Feed {

    public final ParseObject offer;
    public final boolean buyOnly;

    public OfferFeed(ParseObject offer, boolean buyOnly) {
        this.offer = offer;
        this.buyOnly = buyOnly;
    }

    @Override
    public void appendToXml(XmlSerializer xmlSerializer) throws IOException {
        xmlSerializer.startTag("", "feed");
        xmlSerializer.attribute("", "class", getClass().getSimpleName());
        xmlSerializer.attribute("", "offerId", offer.getObjectId());
        xmlSerializer.attribute("", "itemId", offer.getParseObject("item").getObjectId());
        // The offer's user pointer is written under the name storeId.
        xmlSerializer.attribute("", "storeId", offer.getParseUser("user").getObjectId());
        // targetId appears only when the offer is tied to a specific user; the same null test
        // decides the length of the export array.
        if (offer.getParseObject("offerBelongsToUser") != null) {
            xmlSerializer.attribute("", "targetId", offer.getParseUser("offerBelongsToUser").getObjectId());
        }
        xmlSerializer.attribute("", "isSaved", "" + offer.getBoolean("isSaved"));
        xmlSerializer.attribute("", "comment", offer.getString("offerComment"));
        xmlSerializer.attribute("", "commentsCount", "" + offer.getInt("commentsCount"));
        // isPrice is true only for type code 2; every other code gives false.
        xmlSerializer.attribute("", "isPrice", "" + (offer.getInt("type") == 2));
        xmlSerializer.attribute("", "isDeleted", "" + offer.getBoolean("isDeleted"));
        xmlSerializer.attribute("", "offerValue", offer.getString("offerSum"));
        // Expiry is written as epoch milliseconds, so the offer must have a validThru date.
        xmlSerializer.attribute("", "validThru", "" + offer.getDate("validThru").getTime());
        xmlSerializer.attribute("", "promoCode", offer.getString("promoCode"));
        xmlSerializer.attribute("", "isByUser", "" + offer.getBoolean("isOfferedByBuyer"));
        xmlSerializer.attribute("", "buyOnly", "" + buyOnly);
        xmlSerializer.endTag("", "feed");
    }

    @Override
    public ParseObject[] exportObjects() {
        // Two or three objects: the item and the offering user, plus the target user when
        // offerBelongsToUser is set; the offer itself is not in the array.
        return offer.getParseObject("offerBelongsToUser") == null ?
                new ParseObject[]{offer.getParseObject("item"), offer.getParseUser("user")} :
                new ParseObject[]{offer.getParseObject("item"), offer.getParseUser("user"), offer.getParseObject("offerBelongsToUser")};
    }
}
