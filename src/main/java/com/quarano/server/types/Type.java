/*
 * Gives the serializable wrappers one base type and one factory. A key/value pair becomes a
 * Variable, while a stored record is dispatched on its class name to the wrapper that knows its
 * fields. Callers then use appendToXml and getKey alike for every result.
 */
package com.quarano.server.types;

import com.parse.ParseObject;
import com.parse.ParseUser;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public abstract class Type {
	/**
	 * Any value is accepted here; how it is written depends on whether it is a Set.
	 */
	public static Type create(String key, Object value) {
		return new Variable(key, value);
	}
	/**
	 * The user check comes first, since a user record is matched by its runtime class rather than
	 * by its class name.
	 */
	public static Type create(ParseObject po) {
		Type type;
		// A null record yields a null Type rather than an exception, so callers must check the
		// result.
		if (po == null) {
			type = null;
		} else if (po instanceof ParseUser) {
			type = new User((ParseUser)po);
		} else if (po.getClassName().equals("item")) {
			type = new Item(po);
		} else if (po.getClassName().equals("comment")) {
			type = new Comment(po);
		} else if (po.getClassName().equals("GIFTitComment")) {
			type = new Comment(po);
		} else if (po.getClassName().equals("OfferComment")) {
			type = new Comment(po);
		} else if (po.getClassName().equals("PayPalComment")) {
			type = new Comment(po);
		} else if (po.getClassName().equals("GroupMessage")) {
			type = new Comment(po);
		}
		else if (po.getClassName().equals("Messages")) {
			type = new Comment(po);
		} else if (po.getClassName().equals("Hashtags")) {
			type = new com.quarano.server.types.Tag(po);
		} else if (po.getClassName().equals("Categories")) {
			type = new com.quarano.server.types.Tag(po);
		} else if (po.getClassName().equals("PropertiesValues")) {
			type = new Property(po);
		} else if (po.getClassName().equals("PayPalConfirmations")) {
			type = new Order(po);
		} else if (po.getClassName().equals("DraftOrders")) {
			type = new Order(po);
		} else {
			// Any class name not listed fails at once, so a new record class needs a branch here
			// before it can be serialized.
			throw new RuntimeException("Unknown parse type: " + po.getClassName());
		}
		return type;
	}
	/**
	 * Writes one complete element to the serializer, which must already be positioned where the
	 * element belongs.
	 */
	public abstract void appendToXml(XmlSerializer xmlSerializer) throws IOException;
	/**
	 * Identifies the wrapped value; record wrappers return the object id and variables return
	 * their name.
	 */
	public abstract String getKey();
}
