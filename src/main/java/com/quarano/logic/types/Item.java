/*
 * Models a catalog item parsed from an XML element, along with local state for its comment ids and
 * derived buying info. update merges a newer copy field by field. The price in effect is computed
 * lazily and cached in activePrice and activePriceType, and update resets that cache to UNKNOWN
 * when a new offer id or a positive offer price arrives. Both the active price and canBuy look up
 * the source item, and canBuy also looks up its owner, through Type, so those must be loaded
 * before either is called.
 */
package com.quarano.logic.types;

import com.quarano.U;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Element;

public class Item extends Type {

	/**
	 * Holds comment ids, not Comment objects; sortComments resolves each id through
	 * Type.getComment.
	 */
	public final List<String> comments = new ArrayList<String>();
	private ActivePriceType activePriceType = ActivePriceType.UNKNOWN;
	private float activePrice;
	/**
	 * Once canBuyCalculated is true, canBuy keeps its first result, because nothing shown here
	 * resets the flag, including update.
	 */
	private boolean canBuy, canBuyCalculated = false;
	public final String id;
	public int gotitCount, totalGotitCount, likesCount, wantCount, hotCount, notHotCount;
	public Date createdAt;
	public String image, image2, image3, image4, image5, thumbnail, thumbnail2, thumbnail3, thumbnail4, thumbnail5, link, name, description, sourceItemId, store, userId, offerId;
	public float price, salePrice, offerPrice, offerMinPrice, deliveryCost, dtdCost;
	public boolean soldOut, isDeleted, gotit, want, liked, hot, notHot, offered, canPickup;

	protected Item(String id) {
		this.id = id;
	}

	protected Item(Element element) {
		id = element.getAttribute("itemId");
		gotitCount = U.parseInt(element.getAttribute("gotitCount"));
		totalGotitCount = U.parseInt(element.getAttribute("totalGotitCount"));
		image = element.getAttribute("image");
		thumbnail = element.getAttribute("thumbnail");
		image2 = element.getAttribute("image2");
		thumbnail2 = element.getAttribute("thumbnail2");
		image3 = element.getAttribute("image3");
		thumbnail3 = element.getAttribute("thumbnail3");
		image4 = element.getAttribute("image4");
		thumbnail4 = element.getAttribute("thumbnail4");
		image5 = element.getAttribute("image5");
		thumbnail5 = element.getAttribute("thumbnail5");
		link = element.getAttribute("link");
		likesCount = U.parseInt(element.getAttribute("likesCount"));
		name = element.getAttribute("name");
		price = U.parseFloat(element.getAttribute("price"));
		salePrice = U.parseFloat(element.getAttribute("salePrice"));
		description = element.getAttribute("description");
		sourceItemId = element.getAttribute("sourceItem");
		store = element.getAttribute("store");
		userId = element.getAttribute("userId");
		wantCount = U.parseInt(element.getAttribute("wantitCount"));
		hotCount = U.parseInt(element.getAttribute("hotCount"));
		notHotCount = U.parseInt(element.getAttribute("notHotCount"));
		soldOut = U.parseBoolean(element.getAttribute("soldOut"));
		isDeleted = U.parseBoolean(element.getAttribute("isDeleted"));
		createdAt = new Date(U.parseLong(element.getAttribute("createdAt")));
		gotit = U.parseBoolean(element.getAttribute("gotit"));
		want = U.parseBoolean(element.getAttribute("wantit"));
		liked = U.parseBoolean(element.getAttribute("liked"));
		hot = U.parseBoolean(element.getAttribute("hot"));
		notHot = U.parseBoolean(element.getAttribute("notHot"));
		offerId = element.getAttribute("offerId");
		offerPrice = U.parseFloat(element.getAttribute("offerPrice"));
		offerMinPrice = U.parseFloat(element.getAttribute("offerMinPrice"));
		offered = U.parseBoolean(element.getAttribute("offered"));
		// -1 marks a missing cost, so it can be told apart from a real cost of 0.
		if (U.emptyStr(element.getAttribute("deliveryCost"))) deliveryCost = -1f;
		else deliveryCost = U.parseFloat(element.getAttribute("deliveryCost"));
		if (U.emptyStr(element.getAttribute("dtdCost"))) dtdCost = -1f;
		else dtdCost = U.parseFloat(element.getAttribute("dtdCost"));
		canPickup = U.parseBoolean(element.getAttribute("canPickup"));
	}

	protected void update(Item i) {
		gotitCount = i.gotitCount;
		totalGotitCount = i.totalGotitCount;
		image = i.image;
		thumbnail = i.thumbnail;
		image2 = i.image2;
		thumbnail2 = i.thumbnail2;
		image3 = i.image3;
		thumbnail3 = i.thumbnail3;
		image4 = i.image4;
		thumbnail4 = i.thumbnail4;
		image5 = i.image5;
		thumbnail5 = i.thumbnail5;
		link = i.link;
		likesCount = i.likesCount;
		name = i.name;
		price = i.price;
		salePrice = i.salePrice;
		description = i.description;
		sourceItemId = i.sourceItemId;
		store = i.store;
		userId = i.userId;
		wantCount = i.wantCount;
		hotCount = i.hotCount;
		notHotCount = i.notHotCount;
		soldOut = i.soldOut;
		createdAt = i.createdAt;
		gotit = i.gotit;
		want = i.want;
		liked = i.liked;
		hot = i.hot;
		notHot = i.notHot;
		// An empty offerId or a non-positive offerPrice in the newer copy leaves the current value
		// in place; only a real new value clears the cached active price.
		if (!U.emptyStr(i.offerId)) {
			activePriceType = ActivePriceType.UNKNOWN;
			offerId = i.offerId;
		}
		if (i.offerPrice > 0) {
			activePriceType = ActivePriceType.UNKNOWN;
			offerPrice = i.offerPrice;
		}
		offerMinPrice = i.offerMinPrice;
		offered = i.offered;
		deliveryCost = i.deliveryCost;
		dtdCost = i.dtdCost;
		canPickup = i.canPickup;
	}

	/**
	 * Sorts the ids oldest first by each comment's createdAt. Every id must resolve to a loaded
	 * Comment, or the comparator dereferences what getComment returns for it.
	 */
	public void sortComments() {
		String[] t = comments.toArray(new String[0]);
		Arrays.sort(t, new Comparator<String>() {
			@Override
			public int compare(String object1, String object2) {
				Comment c = Type.getComment(object1);
				Comment c1 = Type.getComment(object2);
				return c.createdAt.compareTo(c1.createdAt);
			}
		});
		comments.clear();
		comments.addAll(Arrays.asList(t));
	}

	public boolean hasLink() {
		// The link needs a dot after its first character: "a.io" passes, while ".io" and "abc"
		// fail.
		return link != null && link.indexOf('.') > 0;
	}

	public int getImageCount() {
		// Counts filled slots in order and stops at the first null or empty one, so image2 "x"
		// with image3 "" gives 2 even if image4 is set. image itself is always counted.
		return image2 == null || image2.length() == 0 ? 1 : image3 == null || image3.length() == 0 ? 2 : image4 == null || image4.length() == 0 ? 3 : image5 == null || image5.length() == 0 ? 4 : 5;
	}

	public String[] getImageStrings() {
		switch (getImageCount()) {
		case 5:
			return new String[] { image, image2, image3, image4, image5 };
		case 4:
			return new String[] { image, image2, image3, image4 };
		case 3:
			return new String[] { image, image2, image3 };
		case 2:
			return new String[] { image, image2 };
		}
		// A count of 1 falls through the switch to this single-image array.
		return new String[] { image };
	}

	public enum ActivePriceType {
		UNKNOWN, NORMAL, SALE, OFFER;
	}

	public float getActivePrice() {
		calcActivePrice();
		return activePrice;
	}

	public ActivePriceType getActivePriceType() {
		calcActivePrice();
		return activePriceType;
	}

	/**
	 * Base and sale prices come from the source item, while the offer price comes from this item,
	 * and the lowest positive one wins. For example, price 20, sale 15 and offer 12 give OFFER 12;
	 * offer 18 gives SALE 15; sale 0 and offer 0 give NORMAL 20.
	 */
	private void calcActivePrice() {
		if (activePriceType == ActivePriceType.UNKNOWN) {
			activePriceType = ActivePriceType.NORMAL;
			Item si = Type.getItem(sourceItemId);
			activePrice = si.price;
			if (si.salePrice > 0f && si.salePrice < activePrice) {
				activePriceType = ActivePriceType.SALE;
				activePrice = si.salePrice;
			}
			if (offerPrice > 0f && offerPrice < activePrice) {
				activePriceType = ActivePriceType.OFFER;
				activePrice = offerPrice;
			}
		}
	}

	public boolean canBuy() {
	    boolean result = false;
	    try {
    		if (!canBuyCalculated) {
    			canBuyCalculated = true;
    			Item si = Type.getItem(sourceItemId);
    			User st = Type.getUser(si.userId);
    			// Requires a positive active price and at least one of these: soldOut; a store
    			// accepting payment whose payment email has '@' after its first character; a link
    			// on the source item; or a store with a website.
    			canBuy = getActivePrice() > 0f && (soldOut || st.isStore && st.acceptPayment && st.paymentEmail != null && st.paymentEmail.indexOf('@') > 0 || si.hasLink()
    					|| st.isStore && st.hasWebsite());
    			boolean canBuy2 = canBuy;
    			// A banned owner overrides all of the checks above and makes the result false.
    			canBuy = canBuy2 && !st.isBanned;
    		}
    		result = canBuy;
	    } catch (Throwable e) {
	        // any failure while resolving the source item or store means the item can't be bought
	    }
		// If any lookup throws, result is still false here. canBuyCalculated was already set
		// before the failure, so later calls return the cached canBuy field.
		return result;
	}
}
