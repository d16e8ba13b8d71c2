/*
 * Holds one order parsed from an XML element, with buyer, address, pricing and tracking details.
 * Statuses values line up with the userStatuses and storeStatuses label arrays, which give the
 * text shown to the buyer and to the store for the same state. update refreshes every mutable
 * field from a newer copy, while the ids and createdAt stay fixed as final fields.
 */
package com.quarano.logic.types;

import com.quarano.U;

import java.util.Date;

import org.w3c.dom.Element;

public class Order extends Type {

    /**
     * Both arrays have seven entries, in the same order as the seven Statuses values. For example,
     * PAID (ordinal 0) reads "Waiting for confirmation" to the buyer and "Paid" to the store, and
     * DELIVERED (ordinal 3) reads "Confirm Delivery" and "Shipped".
     */
    public final static String[] userStatuses = { "Waiting for confirmation", "Waiting for Delivery", "Your order was Rejected", "Confirm Delivery", "Delivery Confirmed", "Order failed", "Pending" };
    public final static String[] storeStatuses = { "Paid", "Accepted", "Rejected", "Shipped", "Delivery Confirmed", "Order failed", "Pending" };
    /**
     * Three labels, so an index into this array must be 0 to 2.
     */
    public final static String[] deliveryTypes = {"Mail delivery", "Pick up", "Door to door"};

    public final String id, itemId, storeId, userId;
    public Statuses status;
    public DeliveryTimes deliveryTime;
    public Date deliveryTimeCreatedAt;
    public final Date createdAt;
    /**
     * Price and shipping cost are kept as the strings the server sent and are not parsed into
     * numbers.
     */
    public String reject, price, targetName, targetFirstName, targetLastName, targetEmail, targetPhone,
            shippingCost, targetStreet, targetNumber, targetApt, targetCity, targetCountry, targetZip, trackingNumber,
            propertiesString;
    public int commentsCount, deliveryType, orderNumber, review;
    public boolean hasOpened;

    protected Order(Element element) {
        id = element.getAttribute("orderId");
        itemId = element.getAttribute("itemId");
        storeId = element.getAttribute("storeId");
        userId = element.getAttribute("userId");
        // Both valueOf calls need exact enum names; an empty or unknown attribute throws
        // IllegalArgumentException and aborts the construction.
        status = Statuses.valueOf(element.getAttribute("status"));
        deliveryTime = DeliveryTimes.valueOf(element.getAttribute("deliveryTime"));
        // The attribute is read as milliseconds since the epoch, as Date(long) expects.
        deliveryTimeCreatedAt = new Date(U.parseLong(element.getAttribute("deliveryTimeCreatedAt")));
        reject = element.getAttribute("reject");
        price = element.getAttribute("price");
        commentsCount = U.parseInt(element.getAttribute("commentsCount"));
        targetName = element.getAttribute("targetName");
        targetFirstName = element.getAttribute("targetFirstName");
        targetLastName = element.getAttribute("targetLastName");
        targetEmail = element.getAttribute("targetEmail");
        targetPhone = element.getAttribute("targetPhone");
        deliveryType = U.parseInt(element.getAttribute("deliveryType"));
        shippingCost = element.getAttribute("shippingCost");
        targetStreet = element.getAttribute("targetStreet");
        targetNumber = element.getAttribute("targetNumber");
        targetApt = element.getAttribute("targetApt");
        targetCity = element.getAttribute("targetCity");
        targetCountry = element.getAttribute("targetCountry");
        targetZip = element.getAttribute("targetZip");
        trackingNumber = element.getAttribute("trackingNumber");
        orderNumber = U.parseInt(element.getAttribute("orderNumber"));
        propertiesString = element.getAttribute("propertiesString");
        review = U.parseInt(element.getAttribute("review"));
        hasOpened = U.parseBoolean(element.getAttribute("hasOpened"));
        createdAt = new Date(U.parseLong(element.getAttribute("createdAt")));
    }

    /**
     * createdAt and the four ids are final, so they keep the values from the first parse.
     */
    protected void update(Order o) {
        status = o.status;
        deliveryTime = o.deliveryTime;
        deliveryTimeCreatedAt = o.deliveryTimeCreatedAt;
        reject = o.reject;
        price = o.price;
        commentsCount = o.commentsCount;
        targetName = o.targetName;
        targetFirstName = o.targetFirstName;
        targetLastName = o.targetLastName;
        targetEmail = o.targetEmail;
        targetPhone = o.targetPhone;
        deliveryType = o.deliveryType;
        shippingCost = o.shippingCost;
        targetStreet = o.targetStreet;
        targetNumber = o.targetNumber;
        targetApt = o.targetApt;
        targetCity = o.targetCity;
        targetCountry = o.targetCountry;
        targetZip = o.targetZip;
        trackingNumber = o.trackingNumber;
        orderNumber = o.orderNumber;
        propertiesString = o.propertiesString;
        review = o.review;
        hasOpened = o.hasOpened;
    }
	
    public enum Statuses {
        PAID, ACCEPTED, REJECTED, DELIVERED, CONFIRMED, FAILED, PENDING
    }

    public enum DeliveryTimes {
        UP_TO_WEEK, UP_TO_2_WEEKS, UP_TO_4_WEEKS;
    }
}
