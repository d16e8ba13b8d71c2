/*
 * Writes an order record as one order element. Status and estimated delivery are stored as
 * integers and turned back into names with values()[n], so the declaration order of both enums is
 * part of the stored format that SubmitOrderStatusHandler writes through ordinal(). Optional
 * fields get fixed fallbacks: review -1 and hasOpened false.
 */
package com.quarano.server.types;

import com.parse.ParseObject;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class Order extends Type
{
	/**
	 * Inserting or reordering constants changes the meaning of every stored status, since a stored
	 * 3 is read as DELIVERED.
	 */
	public enum Statuses
	{
		/**
		 * order was made
		 */
		PAID,
		/**
		 * seller accepted order
		 */
		ACCEPTED,
		/**
		 * seller rejected order
		 */
		REJECTED,
		/**
		 * seller delivered the item
		 */
		DELIVERED,
		/**
		 * buyer confirmed that he has received an item
		 */
		CONFIRMED,
		FAILED,
		PENDING,
	}

	/**
	 * Stored in deliveryEstimated by position, so 0 is UP_TO_WEEK and 2 is UP_TO_4_WEEKS.
	 */
	public enum DeliveryTimes
	{
		UP_TO_WEEK,
		UP_TO_2_WEEKS,
		UP_TO_4_WEEKS,
	}

	private final ParseObject parseObject;

	protected Order(ParseObject parseObject)
	{
		this.parseObject = parseObject;
	}

	@Override
	public void appendToXml(XmlSerializer xmlSerializer) throws IOException
	{
		xmlSerializer.startTag("", "order");
		xmlSerializer.attribute("", "orderId", parseObject.getObjectId());
		xmlSerializer.attribute("", "itemId", parseObject.getParseObject("item").getObjectId());
		xmlSerializer.attribute("", "storeId", parseObject.getParseUser("userSeller").getObjectId());
		xmlSerializer.attribute("", "userId", parseObject.getParseUser("userBuyer").getObjectId());
		// A stored number outside the enum's range throws ArrayIndexOutOfBoundsException partway
		// through the element.
		xmlSerializer.attribute("", "status", Statuses.values()[parseObject.getInt("status")].name());
		xmlSerializer.attribute("", "deliveryTime",
				DeliveryTimes.values()[parseObject.getInt("deliveryEstimated")].name());
		// The estimate's timestamp is written only when present, in epoch milliseconds.
		if(parseObject.has("deliveryEstimatedCreatedAt"))
		{
			xmlSerializer.attribute("", "deliveryTimeCreatedAt",
					"" + parseObject.getDate("deliveryEstimatedCreatedAt").getTime());
		}
		xmlSerializer.attribute("", "reject", parseObject.getString("rejectedReason"));
		xmlSerializer.attribute("", "price", parseObject.getString("orderPrice"));
		xmlSerializer.attribute("", "commentsCount", "" + parseObject.getInt("commentsCount"));
		xmlSerializer.attribute("", "targetName", parseObject.getString("deliverFullName"));
		xmlSerializer.attribute("", "targetFirstName", parseObject.getString("deliverFirstName"));
		xmlSerializer.attribute("", "targetLastName", parseObject.getString("deliverLastName"));
		xmlSerializer.attribute("", "targetEmail", parseObject.getString("deliverEmail"));
		xmlSerializer.attribute("", "targetPhone", parseObject.getString("deliverPhone"));
		// The orderGetBy integer is passed through as-is, with no mapping to names.
		xmlSerializer.attribute("", "deliveryType", ""+parseObject.getInt("orderGetBy"));
		xmlSerializer.attribute("", "shippingCost", parseObject.getString("shippingPrice"));
		xmlSerializer.attribute("", "targetStreet", parseObject.getString("deliverStreet"));
		xmlSerializer.attribute("", "targetNumber", parseObject.getString("deliverStreetNumber"));
		xmlSerializer.attribute("", "targetApt", parseObject.getString("deliverStreetApt"));
		xmlSerializer.attribute("", "targetCity", parseObject.getString("deliverCity"));
		xmlSerializer.attribute("", "targetCountry", parseObject.getString("deliverCountry"));
		xmlSerializer.attribute("", "targetZip", parseObject.getString("deliverZipCode"));
		xmlSerializer.attribute("", "trackingNumber", parseObject.getString("trackingNumber"));
		xmlSerializer.attribute("", "orderNumber", ""+parseObject.getInt("orderNumber"));
		xmlSerializer.attribute("", "propertiesString", parseObject.getString("stringChosenProperties"));
		xmlSerializer.attribute("", "createdAt", "" + parseObject.getCreatedAt().getTime());
		// The review is the linked feedback's rating, or -1 when the order has no feedback key, so
		// -1 marks an unreviewed order.
		if(parseObject.containsKey("feedback"))
			xmlSerializer.attribute("", "review", ""
					+ parseObject.getParseObject("feedback").getInt("rating"));
		else
			xmlSerializer.attribute("", "review", "-1");
		// A missing hasOpened key is written as "false", so the attribute is always present.
		if(parseObject.containsKey("hasOpened"))
			xmlSerializer.attribute("", "hasOpened", "" + parseObject.getBoolean("hasOpened"));
		else
			xmlSerializer.attribute("", "hasOpened", "" + false);
		xmlSerializer.endTag("", "order");
	}

	@Override
	public String getKey()
	{
		return parseObject.getObjectId();
	}
}
