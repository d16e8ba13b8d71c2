/*
 * Creates and reads purchase orders kept in two tables: PayPalConfirmations for placed orders and
 * DraftOrders for drafts, each with one OrderProperties row per chosen property. The listing
 * methods page through PayPalConfirmations newest first, filtered by buyer or by seller and
 * status, with item, user and feedback pointers included. changeStatus, updateReview and setOpened
 * load or take an order, set fields and save it. Most methods catch ParseException and return null
 * or simply stop.
 */
package com.quarano.server.parse;

import com.quarano.U;
import com.quarano.logic.types.Property;
import com.quarano.server.types.Order;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class Orders {

    /**
     * Loads a placed order by id with item, buyer, seller and feedback filled in. Returns null on
     * ParseException.
     */
    public static ParseObject get(String objectId) {
        ParseObject order = null;
        try {
            ParseQuery<ParseObject> q = ParseQuery.getQuery("PayPalConfirmations");
            q.include("item");
            q.include("userBuyer");
            q.include("userSeller");
            q.include("feedback");
            order = Parse.get(q, objectId);
        } catch (ParseException ex) {
        }
        return order;
    }

    /**
     * Loads a draft order by id from DraftOrders. Feedback is not included here.
     */
    public static ParseObject getDraft(String objectId) {
        ParseObject order = null;
        try {
            ParseQuery<ParseObject> q = ParseQuery.getQuery("DraftOrders");
            q.include("item");
            q.include("userBuyer");
            q.include("userSeller");
            order = Parse.get(q, objectId);
        } catch (ParseException ex) {
        }
        return order;
    }

    /**
     * Saves a new order, a draft when isDraft is true, and then one OrderProperties row per
     * selected property pointing back to it. Returns the order, or null if any save throws.
     */
    public static ParseObject add(ParseObject sourceOffer, ParseObject sourceItem, float orderPrice, String firstName, String lastName,
        String email, String phone, int optionDelivery, float deliveryPrice, String deliverStreet, String deliverStreetNumber,
        String deliverAppartment, String deliverCity, String deliverCountry, String deliverZipCode, Collection<Property> selectedProps,
        boolean isDraft) {
        
        ParseObject order;
        try {
            String strOrderProperties = "";
            // Each property adds "desc: value" followed by three spaces, and the last three spaces
            // are cut off below. For example, Size M and Color Red give "Size: M   Color: Red".
            // With no properties the string stays empty.
            for (Property p : selectedProps) {
                strOrderProperties += p.typeShortDescription + ": " + p.value + "   ";
            }
            if (strOrderProperties.length() > 3) strOrderProperties = strOrderProperties.substring(0, strOrderProperties.length() - 3);

            // The item is fetched so that its user pointer is available for userSeller.
            sourceItem.fetchIfNeeded();

            if (isDraft) {
                order = ParseObject.create("DraftOrders");
            } else {
                order = ParseObject.create("PayPalConfirmations");
            }
            order.put("item", sourceItem);
            order.put("userBuyer", Users.getCurrent());
            // userFrom is the offer's creator, while userSeller below is the item's owner.
            order.put("userFrom", sourceOffer.getParseUser("user"));
            // Every new order starts as PAID, the status selectStoreNew lists.
            order.put("status", Order.Statuses.PAID.ordinal());
            // The stored total is item price plus delivery, as a string: 100f + 15f gives "115.0".
            // itemPrice and shippingPrice keep the two parts.
            order.put("orderPrice", "" + (orderPrice + deliveryPrice));
            order.put("userSeller", sourceItem.getParseUser("user"));
            // The full name is lowercased, while the separate first and last names keep their
            // original case.
            order.put("deliverFullName", firstName.toLowerCase() + " " + lastName.toLowerCase());
            order.put("deliverFirstName", firstName);
            order.put("deliverLastName", lastName);
            order.put("deliverEmail", email);
            order.put("deliverPhone", phone);
            order.put("orderGetBy", optionDelivery);
            order.put("shippingPrice", "" + deliveryPrice);
            order.put("itemPrice", "" + orderPrice);
            // Address fields are set only when given, so a pickup order leaves them absent.
            if (deliverStreet != null) order.put("deliverStreet", deliverStreet);
            if (deliverStreetNumber != null) order.put("deliverStreetNumber", deliverStreetNumber);
            if (deliverAppartment != null) order.put("deliverStreetApt", deliverAppartment);
            if (deliverCity != null) order.put("deliverCity", deliverCity);
            if (deliverCountry != null) order.put("deliverCountry", deliverCountry);
            if (deliverZipCode != null) order.put("deliverZipCode", deliverZipCode);
            order.put("stringChosenProperties", strOrderProperties);
            Parse.save(order, true);

            // These rows are created after the order is saved, so each can point to a stored
            // order. The pointer key is draftOrder or order to match the table used.
            ParseObject[] array = new ParseObject[selectedProps.size()];
            int k = 0;
            for (Property p : selectedProps) {
                array[k] = ParseObject.create("OrderProperties");
                if (isDraft) {
                    array[k].put("draftOrder", order);
                } else {
                    array[k].put("order", order);
                }
                array[k].put("propertyValue", Properties.getEmpty(p.id));
                k++;
            }
            Parse.saveAll(Arrays.asList(array), true);

        } catch (ParseException ex) {
            System.out.println(ex);
            System.out.println(ex.getMessage());
            order = null;
        }
        return order;
    }

    /**
     * Lists the current user's placed orders as buyer. Drafts are not included. Returns null on
     * ParseException.
     */
    public static List<ParseObject> selectUser(int skip, int limit) {
        List<ParseObject> orderList = null;
        try {
            ParseQuery<ParseObject> q = ParseQuery.getQuery("PayPalConfirmations");
            q.whereEqualTo("userBuyer", Users.getCurrent());
            q.include("item");
            q.include("userSeller");
            q.include("userBuyer");
            q.include("feedback");
            q.setSkip(skip);
            q.setLimit(limit);
            q.orderByDescending("createdAt");
            orderList = Parse.find(q);
        } catch (ParseException e) {
        }
        return orderList;
    }

    /**
     * Lists the current user's orders as seller that are still in PAID status.
     */
    public static List<ParseObject> selectStoreNew(int skip, int limit) {
        List<ParseObject> orderList = null;
        try {
            ParseQuery<ParseObject> q = ParseQuery.getQuery("PayPalConfirmations");
            q.whereEqualTo("userSeller", Users.getCurrent());
            q.whereEqualTo("status", Order.Statuses.PAID.ordinal());
            q.include("item");
            q.include("userSeller");
            q.include("userBuyer");
            q.include("feedback");
            q.setSkip(skip);
            q.setLimit(limit);
            q.orderByDescending("createdAt");
            orderList = Parse.find(q);
        } catch (ParseException e) {
        }
        return orderList;
    }

    /**
     * which selects the status filter: 0 is any status other than PAID, 1 is ACCEPTED, 2 is
     * DELIVERED and 3 is REJECTED. Any other value applies no status filter.
     */
    public static List<ParseObject> selectStoreProcessed(int which, int skip, int limit) {
        List<ParseObject> orderList = null;
        try {
            ParseQuery<ParseObject> q = ParseQuery.getQuery("PayPalConfirmations");
            q.whereEqualTo("userSeller", Users.getCurrent());

            switch (which) {
                case 0:
                    q.whereNotEqualTo("status", Order.Statuses.PAID.ordinal());
                    break;
                case 1:
                    q.whereEqualTo("status", Order.Statuses.ACCEPTED.ordinal());
                    break;
                case 2:
                    q.whereEqualTo("status", Order.Statuses.DELIVERED.ordinal());
                    break;
                case 3:
                    q.whereEqualTo("status", Order.Statuses.REJECTED.ordinal());
                    break;
            }

            q.include("item");
            q.include("userSeller");
            q.include("userBuyer");
            q.include("feedback");
            q.setSkip(skip);
            q.setLimit(limit);
            q.orderByDescending("createdAt");
            orderList = Parse.find(q);
        } catch (ParseException e) {
        }
        return orderList;
    }

    /**
     * Sets the order's status to the given number. For 2, the text argument is stored as the
     * rejection reason. For 3, U.parseInt of the same text is stored as the delivery estimate,
     * together with the current time and the tracking number when one is given. Returns null if
     * the order is missing or saving fails.
     */
    public static ParseObject changeStatus(String objectId, int status, String rejectionReasonOrDeliveryEstimation, 
            String deliveryNumber) {
        ParseObject order;
        try {
            order = Orders.get(objectId);
            if (order == null) return null;
            order.put("status", status);
            switch (status) {
                case 2:
                    order.put("rejectedReason", rejectionReasonOrDeliveryEstimation);
                    break;
                case 3:
                    order.put("deliveryEstimated", U.parseInt(rejectionReasonOrDeliveryEstimation));
                    order.put("deliveryEstimatedCreatedAt", new Date(System.currentTimeMillis()));
                    if (!U.emptyStr(deliveryNumber)) {
                        order.put("trackingNumber", deliveryNumber);
                    }
                    break;
                default:
                    break;
            }
            Parse.save(order, false);
        } catch (ParseException e) {
            order = null;
        }
        return order;
    }
    
    /**
     * Links a review object to the order as its feedback and saves the order.
     */
    public static ParseObject updateReview(String objectId, final ParseObject review) {
        ParseObject order;
        try {
            order = Orders.get(objectId);
            if (order == null) return null;
            order.put("feedback", review);
            Parse.save(order, false);
        } catch (ParseException e) {
            order = null;
        }
        return order;
    }

    /**
     * Marks the order as opened. A ParseException is ignored, so the caller gets no sign of
     * failure.
     */
    public static void setOpened(final ParseObject order) {
        try {
            order.put("hasOpened", true);
            Parse.save(order, false);
        } catch (ParseException ex) {
        }
    }

}
