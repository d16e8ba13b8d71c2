/*
 * Writes a user profile as one "user" XML element. It covers identity, counters, profile images,
 * store and payment settings, delivery address and rating totals. The followed flag comes from the
 * shared following set, so that set must be filled before serializing for the flag to be
 * meaningful.
 */
package com.quarano.server.types;

import com.quarano.U;
import com.quarano.server.parse.Follow;
import com.parse.ParseUser;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class User extends Type {
	private final ParseUser parseUser;

	protected User(ParseUser parseUser) {
		this.parseUser = parseUser;
	}

	@Override
	public void appendToXml(XmlSerializer xmlSerializer) throws IOException {
		xmlSerializer.startTag("", "user");
		xmlSerializer.attribute("", "userId", parseUser.getObjectId());
		// Any failure reading the username is swallowed, and the element is then written without a
		// username attribute.
		try {
			xmlSerializer.attribute("", "username", parseUser.getUsername());
		} catch (Throwable ignored) {}
		// The same bio field is written again below under the name "info", so both attributes
		// carry one value.
		xmlSerializer.attribute("", "bio", parseUser.getString("bio"));
		xmlSerializer.attribute("", "birthday", U.formatDate(parseUser.getDate("birthday")));
		xmlSerializer.attribute("", "email", parseUser.getString("email"));
		xmlSerializer.attribute("", "followersCount", "" + parseUser.getInt("followersCount"));
		xmlSerializer.attribute("", "followingCount", "" + parseUser.getInt("followingCount"));
		xmlSerializer.attribute("", "gender", parseUser.getString("gender"));
		xmlSerializer.attribute("", "gotitCount", "" + parseUser.getInt("gotitCount"));
		xmlSerializer.attribute("", "groupCount", "" + parseUser.getInt("groupCount"));
		// Each image attribute is written only when its file exists; the file is fetched a second
		// time to get its URL.
		if (parseUser.getParseFile("image") != null)
			xmlSerializer.attribute("", "image", parseUser.getParseFile("image").getUrl());
		if (parseUser.getParseFile("profilePhotoThumbnail") != null)
			xmlSerializer.attribute("", "thumbnail", parseUser.getParseFile("profilePhotoThumbnail").getUrl());
		xmlSerializer.attribute("", "isStore", "" + parseUser.getBoolean("isStore"));
		xmlSerializer.attribute("", "storeLocation", "" + parseUser.getString("forsquare"));
		xmlSerializer.attribute("", "name", parseUser.getString("name"));
		xmlSerializer.attribute("", "phone", parseUser.getString("phone"));
		xmlSerializer.attribute("", "wantitCount", "" + parseUser.getInt("wantitCount"));
		// The creation time is written as epoch milliseconds, which needs the record to have a
		// creation date.
		xmlSerializer.attribute("", "createdAt", "" + parseUser.getCreatedAt().getTime());
		// Followed is true only if this user's id is in the shared following set at the moment of
		// serializing.
		xmlSerializer.attribute("", "followed", "" + Follow.followingSet.contains(parseUser.getObjectId()));
		xmlSerializer.attribute("", "info", parseUser.getString("bio"));
		xmlSerializer.attribute("", "website", parseUser.getString("web"));
		xmlSerializer.attribute("", "acceptPayment", "" + parseUser.getBoolean("acceptPayPalPayment"));
		xmlSerializer.attribute("", "paymentEmail", parseUser.getString("payPalEmail"));
		xmlSerializer.attribute("", "firstName", parseUser.getString("deliverFirstName"));
		xmlSerializer.attribute("", "lastName", parseUser.getString("deliverLastName"));
		xmlSerializer.attribute("", "street", parseUser.getString("deliverStreet"));
		xmlSerializer.attribute("", "number", parseUser.getString("deliverStreetNumber"));
		xmlSerializer.attribute("", "apt", parseUser.getString("deliverStreetApt"));
		xmlSerializer.attribute("", "city", parseUser.getString("deliverCity"));
		xmlSerializer.attribute("", "country", parseUser.getString("deliverCountry"));
		xmlSerializer.attribute("", "zip", parseUser.getString("deliverZipCode"));
		// Both price attributes are left out when the stored string fails the emptiness check, so
		// readers must treat their absence as "not set".
		if (!U.emptyStr(parseUser.getString("shippingPrice")))
			xmlSerializer.attribute("", "deliveryCost", "" + parseUser.getString("shippingPrice"));
		if (!U.emptyStr(parseUser.getString("doorToDoorPrice")))
			xmlSerializer.attribute("", "dtdCost", "" + parseUser.getString("doorToDoorPrice"));
		xmlSerializer.attribute("", "canPickup", "" + U.parseBoolean(parseUser.getBoolean("canPickup")));
		// Count and sum are sent separately, so a reader computes the average; for example sum 18
		// over count 4 gives 4.5.
		xmlSerializer.attribute("", "ratingCount", "" + parseUser.getInt("feedbackRatingCount"));
		xmlSerializer.attribute("", "ratingSum", "" + parseUser.getInt("feedbackRatingSum"));
		xmlSerializer.attribute("", "bought", "" + parseUser.getBoolean("bought"));
		xmlSerializer.attribute("", "isBanned", "" + parseUser.getBoolean("isBanned"));
		xmlSerializer.endTag("", "user");
	}

	@Override
	public String getKey() {
		return parseUser.getObjectId();
	}
}
