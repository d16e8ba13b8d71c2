/*
 * Parses an offer from XML: its ids, the item, the store and target users, the state flags, the
 * comment data and the offer terms. After the raw fields are set, the constructor derives
 * pricePost and discount from isPrice, offerValue and item.price, so those three must be assigned
 * first. The offer renders through OfferFeedView.
 */
package com.quarano.logic.feeds;

import android.content.Context;

import com.quarano.U;
import com.quarano.gui.feeds.FeedView;
import com.quarano.gui.feeds.OfferFeedView;
import com.quarano.logic.types.Item;
import com.quarano.logic.types.Type;
import com.quarano.logic.types.User;

import java.util.Date;

import org.w3c.dom.Element;

public class OfferFeed extends Feed {
    public final String offerId;
    public final Item item;
    public final User store, target;
    public final boolean isSaved, isDeleted, buyOnly;

    public final String comment;
    public int commentsCount;

    public final boolean isPrice; //true - price, false - percent off
    public final String offerValue;
    public final String promoCode;
    public final Date validThru;
    public final boolean isByUser;
    public final float pricePost;
    public final float discount;

    public OfferFeed(Element xml) {
        super(xml);

        offerId = xml.getAttribute("offerId");
        item = Type.getItem(xml.getAttribute("itemId"));
        store = Type.getUser(xml.getAttribute("storeId"));
        isSaved = U.parseBoolean(xml.getAttribute("isSaved"));
        isDeleted = U.parseBoolean(xml.getAttribute("isDeleted"));
        buyOnly = U.parseBoolean(xml.getAttribute("buyOnly"));

        target = xml.getAttribute("targetId") == null ? null : Type.getUser(xml.getAttribute("targetId"));

        comment = xml.getAttribute("comment");
        commentsCount = U.parseInt(xml.getAttribute("commentsCount"));

        isPrice = U.parseBoolean(xml.getAttribute("isPrice"));
        offerValue = xml.getAttribute("offerValue");
        promoCode = xml.getAttribute("promoCode");
        validThru = new Date(U.parseLong(xml.getAttribute("validThru")));
        isByUser = U.parseBoolean(xml.getAttribute("isByUser"));
        pricePost = getPricePost();
        discount = getDiscount();
    }

    /**
     * With isPrice set, the offer value is the final price; otherwise it is a percent off. For
     * example, offerValue "20" with item.price 50 gives (100 - 20) * 50 / 100 = 40. Any exception
     * makes the result fall back to the item's full price.
     */
    private float getPricePost() {
        float pricePost;
        try {
            pricePost = isPrice ?
                    U.parseFloat(offerValue)
                    :
                    (100.f - U.parseFloat(offerValue)) * item.price / 100.f;
        }
        catch (Exception ignore) { pricePost = item.price; }
        return pricePost;
    }

    /**
     * This is the inverse of getPricePost and yields a percent off. A price offer of "40" on an
     * item priced 50 gives 100 - 40 / 50 * 100 = 20, while a percent offer returns its value
     * directly. Any exception leaves the discount at 0.
     */
    private float getDiscount() {
        float discount = 0;
        try {
            discount = isPrice ?
                    100.f - U.parseFloat(offerValue) / item.price * 100.f
                    :
                    U.parseFloat(offerValue);
        }
        catch (Exception ignore) { }
        return discount;
    }

/* VIEW */

    @Override
    protected FeedView createView(Context context) {
        return new OfferFeedView(context, this);
    }
}
