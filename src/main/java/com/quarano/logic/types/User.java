/*
 * Holds one user's profile, store and address data, parsed from the attributes of a user XML
 * element. update copies a newer parse into an existing instance, which lets Type's cache keep a
 * single object per id.
 */
package com.quarano.logic.types;

import com.quarano.U;

import java.util.Date;

import org.w3c.dom.Element;

@SuppressWarnings("unused")
public class User extends Type {
	public final String id;
	public String username;
	public String bio;
	public String email;
	public Date birthday;
	public int followersCount;
	public int followingCount;
	public boolean gender;
	public boolean unknownGender;
	public int gotitCount;
	public int groupCount;
	public String image, thumbnail;
	public boolean isStore;
	public String storeLocation;
	public String website;
	public boolean acceptPayment;
	public String paymentEmail;
	public String firstName;
	public String lastName;
	public String street;
	public String number;
	public String apt;
	public String city;
	public String country;
	public String zip;
	public String info;
	public String name;
	public String phone;
	public int wantCount;
	public Date createdAt;
	public boolean followed;
	public int ratingCount;
	public int ratingSum;
	public boolean bought;
	public boolean isBanned;
	public float deliveryCost;
	public float dtdCost;
	public boolean canPickup;

	protected User(Element n) {
		// The final id comes from the userId attribute and is the key Type caches this user under.
		id = n.getAttribute("userId");

		username = n.getAttribute("username");
		bio = n.getAttribute("bio");
		email = n.getAttribute("email");

		// birthday stays null when the attribute is missing or empty.
		final String b = n.getAttribute("birthday");
		if (!U.emptyStr(b))
			birthday = U.parseDate(b);

		followersCount = U.parseInt(n.getAttribute("followersCount"));
		followingCount = U.parseInt(n.getAttribute("followingCount"));
		// gender is true only for "male", ignoring case, and unknownGender is true for anything
		// other than male or female; for example "Female" gives false and false, while an empty
		// value gives false and true.
		gender = n.getAttribute("gender").toLowerCase().equals("male");
		unknownGender = !n.getAttribute("gender").toLowerCase().equals("male")
				&& !n.getAttribute("gender").toLowerCase().equals("female");
		gotitCount = U.parseInt(n.getAttribute("gotitCount"));
		groupCount = U.parseInt(n.getAttribute("groupCount"));

		image = n.getAttribute("image");
		thumbnail = n.getAttribute("thumbnail");
		isStore = U.parseBoolean(n.getAttribute("isStore"));
		storeLocation = n.getAttribute("storeLocation");
		website = n.getAttribute("website");
		acceptPayment = U.parseBoolean(n.getAttribute("acceptPayment"));
		paymentEmail = n.getAttribute("paymentEmail");
		firstName = n.getAttribute("firstName");
		lastName = n.getAttribute("lastName");
		street = n.getAttribute("street");
		number = n.getAttribute("number");
		apt = n.getAttribute("apt");
		city = n.getAttribute("city");
		country = n.getAttribute("country");
		zip = n.getAttribute("zip");
		info = n.getAttribute("info");
		name = n.getAttribute("name");
		phone = n.getAttribute("phone");

		// wantCount is read from the differently named wantitCount attribute.
		wantCount = U.parseInt(n.getAttribute("wantitCount"));
		// createdAt is taken as milliseconds since the epoch, as Date(long) expects.
		createdAt = new Date(U.parseLong(n.getAttribute("createdAt")));
		followed = U.parseBoolean(n.getAttribute("followed"));
		ratingCount = U.parseInt(n.getAttribute("ratingCount"));
		ratingSum = U.parseInt(n.getAttribute("ratingSum"));

		bought = U.parseBoolean(n.getAttribute("bought"));
		isBanned = U.parseBoolean(n.getAttribute("isBanned"));

		// An empty attribute is stored as -1, which tells an absent cost apart from an explicit 0;
		// for example deliveryCost="2.5" gives 2.5.
		if (U.emptyStr(n.getAttribute("deliveryCost")))
			deliveryCost = -1;
		else
			deliveryCost = U.parseFloat(n.getAttribute("deliveryCost"));

		if (U.emptyStr(n.getAttribute("dtdCost")))
			dtdCost = -1;
		else
			dtdCost = U.parseFloat(n.getAttribute("dtdCost"));

		canPickup = U.parseBoolean(n.getAttribute("canPickup"));
	}

	/**
	 * Copies every parsed field from n except id and email, which keep the values this instance
	 * was built with.
	 */
	protected void update(final User n) {
		username = n.username;
		bio = n.bio;
		birthday = n.birthday;
		followersCount = n.followersCount;
		followingCount = n.followingCount;
		gender = n.gender;
		unknownGender = n.unknownGender;
		gotitCount = n.gotitCount;
		groupCount = n.groupCount;

		image = n.image;
		thumbnail = n.thumbnail;
		isStore = n.isStore;
		storeLocation = n.storeLocation;
		website = n.website;
		acceptPayment = n.acceptPayment;
		paymentEmail = n.paymentEmail;
		firstName = n.firstName;
		lastName = n.lastName;
		street = n.street;
		number = n.number;
		apt = n.apt;
		city = n.city;
		country = n.country;
		zip = n.zip;
		info = n.info;
		name = n.name;
		phone = n.phone;

		wantCount = n.wantCount;
		createdAt = n.createdAt;
		followed = n.followed;
		ratingCount = n.ratingCount;
		ratingSum = n.ratingSum;

		bought = n.bought;
		isBanned = n.isBanned;

		deliveryCost = n.deliveryCost;
		dtdCost = n.dtdCost;
		canPickup = n.canPickup;
	}

	/**
	 * True when website contains a dot after its first character; for example "a.org" (dot at
	 * index 1) passes, but ".org" or a string with no dot does not.
	 */
	public boolean hasWebsite() {
		return website != null && website.indexOf('.') > 0;
	}
}
