/*
 * Writes an item record as one item element containing counts, image URLs, prices, store data and
 * links to its source item. The per-user flags (gotit, wantit, liked, hot, notHot, offered) are
 * read from static id sets in Items and Offers, so they are only right once those sets hold the
 * current user's data. passOffers carries offer fields over from an older wrapper of the same item
 * when the newer record lacks them.
 */
package com.quarano.server.types;

import com.quarano.U;
import com.quarano.server.parse.Items;
import com.quarano.server.parse.Offers;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class Item extends Type
{
	private final ParseObject parseObject;

	protected Item(ParseObject parseObject)
	{
		this.parseObject = parseObject;
	}

	@Override
	public void appendToXml(XmlSerializer xmlSerializer) throws IOException
	{
		// Both pointers are read first because they feed the sourceItem attribute and the gotit
		// flag below.
		ParseObject sourceItem = parseObject.getParseObject("sourceItem");
		ParseObject parentItem = parseObject.getParseObject("parentItem");
		xmlSerializer.startTag("", "item");
		xmlSerializer.attribute("", "itemId", parseObject.getObjectId());
		xmlSerializer.attribute("", "gotitCount", "" + parseObject.getInt("gotitCount"));
		xmlSerializer.attribute("", "totalGotitCount", "" + parseObject.getInt("itemTotalGotItCount"));
		// Each of the five image and thumbnail fields is written only when its file is present, so
		// a missing picture means an absent attribute, not an empty one.
		ParseFile pf = parseObject.getParseFile("image");
		if(pf != null)
			xmlSerializer.attribute("", "image", pf.getUrl());
		pf = parseObject.getParseFile("itemPhotoThumbnail");
		if(pf != null)
			xmlSerializer.attribute("", "thumbnail", pf.getUrl());
		pf = parseObject.getParseFile("image2");
		if(pf != null)
			xmlSerializer.attribute("", "image2", pf.getUrl());
		pf = parseObject.getParseFile("itemPhotoThumbnail2");
		if(pf != null)
			xmlSerializer.attribute("", "thumbnail2", pf.getUrl());
		pf = parseObject.getParseFile("image3");
		if(pf != null)
			xmlSerializer.attribute("", "image3", pf.getUrl());
		pf = parseObject.getParseFile("itemPhotoThumbnail3");
		if(pf != null)
			xmlSerializer.attribute("", "thumbnail3", pf.getUrl());
		pf = parseObject.getParseFile("image4");
		if(pf != null)
			xmlSerializer.attribute("", "image4", pf.getUrl());
		pf = parseObject.getParseFile("itemPhotoThumbnail4");
		if(pf != null)
			xmlSerializer.attribute("", "thumbnail4", pf.getUrl());
		pf = parseObject.getParseFile("image5");
		if(pf != null)
			xmlSerializer.attribute("", "image5", pf.getUrl());
		pf = parseObject.getParseFile("itemPhotoThumbnail5");
		if(pf != null)
			xmlSerializer.attribute("", "thumbnail5", pf.getUrl());
		xmlSerializer.attribute("", "link", parseObject.getString("itemUrl"));
		xmlSerializer.attribute("", "likesCount", "" + parseObject.getInt("likesCount"));
		xmlSerializer.attribute("", "name", parseObject.getString("name"));
		// Prices are stored as strings and normalised through U.parseFloat, so the output is float
		// text such as "12.5".
		xmlSerializer.attribute("", "price", "" + U.parseFloat(parseObject.getString("price")));
		xmlSerializer.attribute("", "salePrice",
				"" + U.parseFloat(parseObject.getString("SALEitPrice")));
		xmlSerializer.attribute("", "description", parseObject.getString("description"));
		// An item with no source reports its own id, so sourceItem always names some item.
		if(sourceItem == null)
			xmlSerializer.attribute("", "sourceItem", parseObject.getObjectId());
		else
			xmlSerializer.attribute("", "sourceItem", sourceItem.getObjectId());
		xmlSerializer.attribute("", "store", parseObject.getString("store"));

		ParseUser pu = parseObject.getParseUser("user");
		// userId is omitted when the item has no user pointer.
		if(pu != null)
			xmlSerializer.attribute("", "userId", pu.getObjectId());

		xmlSerializer.attribute("", "wantitCount", "" + parseObject.getInt("wantitCount"));
		xmlSerializer.attribute("", "hotCount", "" + parseObject.getInt("hot"));
		xmlSerializer.attribute("", "notHotCount", "" + parseObject.getInt("not"));
		xmlSerializer.attribute("", "soldOut", "" + parseObject.getBoolean("soldOut"));
		xmlSerializer.attribute("", "isDeleted", "" + parseObject.getBoolean("isDeleted"));
		xmlSerializer.attribute("", "createdAt", "" + parseObject.getCreatedAt().getTime());
		// gotit is true if the item, its source or its parent is in gotSet. A copy whose source id
		// is in gotSet shows true even when its own id is not.
		xmlSerializer.attribute(
				"",
				"gotit",
				""
						+ (Items.gotSet.contains(parseObject.getObjectId())
								|| (sourceItem != null && Items.gotSet.contains(sourceItem.getObjectId())) || (parentItem != null && Items.gotSet
									.contains(parentItem.getObjectId()))));
		// These flags test only the item's own id, unlike gotit.
		xmlSerializer.attribute("", "wantit", "" + Items.wantSet.contains(parseObject.getObjectId()));
		xmlSerializer.attribute("", "liked", "" + Items.likeSet.contains(parseObject.getObjectId()));
		xmlSerializer.attribute("", "hot", "" + Items.hotSet.contains(parseObject.getObjectId()));
		xmlSerializer.attribute("", "notHot", "" + Items.notHotSet.contains(parseObject.getObjectId()));
		xmlSerializer.attribute("", "offerId", parseObject.getString("offerId"));
		xmlSerializer.attribute("", "offerPrice",
				"" + U.parseFloat(parseObject.getString("offerPrice")));
		// The minimum offer price is written as the stored Number's own text, not normalised
		// through U.parseFloat like the other prices.
		xmlSerializer.attribute("", "offerMinPrice", "" + parseObject.getNumber("offerMinimumPrice"));
		xmlSerializer.attribute("", "offered", "" + Offers.futureOffersSet.contains(parseObject.getObjectId()));

		// Shipping and door-to-door costs are copied as raw strings and only when non-empty.
		if(!U.emptyStr(parseObject.getString("shippingPrice")))
			xmlSerializer.attribute("", "deliveryCost", "" + parseObject.getString("shippingPrice"));
		if(!U.emptyStr(parseObject.getString("doorToDoorPrice")))
			xmlSerializer.attribute("", "dtdCost", "" + parseObject.getString("doorToDoorPrice"));
		xmlSerializer.attribute("", "canPickup", "" + U.parseBoolean(parseObject.getBoolean("canPickup")));
		xmlSerializer.endTag("", "item");
	}

	@Override
	public String getKey()
	{
		return parseObject.getObjectId();
	}

	@SuppressWarnings(
	{"rawtypes", "unchecked"})
	public void passOffers(Item old)
	{
		if(old == null)
			return;
		if(parseObject.getString("offerId") == null && old.parseObject.getString("offerId") != null)
			parseObject.put("offerId", old.parseObject.getString("offerId"));
		if(parseObject.getString("offerPrice") == null
				&& old.parseObject.getString("offerPrice") != null)
			parseObject.put("offerPrice", old.parseObject.getString("offerPrice"));
	}
}
