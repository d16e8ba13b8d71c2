/*
 * Reads and writes offer records in the Parse backend and attaches each offer's resulting price to
 * its item. Queries combine public offers (individual false) with individual offers tied to the
 * current user, then drop deleted, expired, saved or user-deleted offers as each listing needs.
 * The chosen price and offer id are written onto the included item as the strings offerPrice and
 * offerId, with getPostPrice turning an offer into that price. Saving and deleting create
 * SavedOffer and DeletedOffers rows, and their string id fields are what selectUser's exclusions
 * match on. Most methods catch ParseException and then return null or simply stop.
 */
package com.quarano.server.parse;

import com.quarano.U;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Offers {

    /**
     * Item object ids that have a FutureOffers row for the current user. It is one static set
     * shared by all callers and is rebuilt wholesale by updateFutureOffers.
     */
    public static final Set<String> futureOffersSet = new HashSet<String>();

    public static void updateFutureOffers() {
        try {
            // Cleared before the query runs, so if the query throws, the set is left empty rather
            // than holding ids from an earlier fill.
            futureOffersSet.clear();
            ParseQuery<ParseObject> q = ParseQuery.getQuery("FutureOffers");
            q.whereEqualTo("offerBelongsToUser", Users.getCurrent());
            q.setSkip(0);
            // Asks for every matching row in one request instead of the query's default page.
            q.setLimit(Integer.MAX_VALUE);
            List<ParseObject> foList = Parse.find(q);
            if (foList != null) {
                for (ParseObject fo : foList) {
                    // Stores the item's id, not the future offer's id, so callers can test
                    // membership by item id.
                    futureOffersSet.add(fo.getParseObject("item").getObjectId());
                }
            }
        } catch (ParseException e) {
        }
    }

    /**
     * Loads one offer by object id with its item, creator and owner pointers filled in. Returns
     * null if the call throws ParseException.
     */
    public static ParseObject get(String objectId) {
        ParseObject offer = null;
        try {
            ParseQuery<ParseObject> q = ParseQuery.getQuery("offer");
            q.include("item");
            q.include("user");
            q.include("offerBelongsToUser");
            offer = Parse.get(q, objectId);
        } catch (ParseException e) {
        }
        return offer;
    }

    public static ParseObject getEmpty(String objectId) {
        // Builds a pointer-only offer without a network call, for use as a query value or a
        // pointer field.
        return ParseObject.createWithoutData("offer", objectId);
    }

    /**
     * Returns the cheapest live offer the current user can see for one item, or null if there is
     * none or the query fails. The chosen price and id are also written onto the offer's included
     * item.
     */
    public static ParseObject selectByItem(String idItem) {
        ParseObject offer;

        try {
            // The first branch matches public offers on the item; the second matches individual
            // offers addressed to the current user. Both are OR-ed together below.
            ParseQuery<ParseObject> q1 = ParseQuery.getQuery("offer");
            q1.whereEqualTo("item", Items.getEmpty(idItem));
            q1.whereEqualTo("individual", false);
            q1.whereEqualTo("isDeleted", false);
            // validThru must be strictly later than now, so expired offers never match.
            q1.whereGreaterThan("validThru", new Date(System.currentTimeMillis()));

            ParseQuery<ParseObject> q2 = ParseQuery.getQuery("offer");
            q2.whereEqualTo("item", Items.getEmpty(idItem));
            q2.whereEqualTo("individual", true);
            q2.whereEqualTo("offerBelongsToUser", Users.getCurrent());
            q2.whereEqualTo("isDeleted", false);
            q2.whereGreaterThan("validThru", new Date(System.currentTimeMillis()));

            List<ParseQuery<ParseObject>> queries = Arrays.asList(q1, q2);
            ParseQuery<ParseObject> q = ParseQuery.or(queries);

            q.include("item");
            q.include("user");
            q.include("offerBelongsToUser");
            q.setLimit(Integer.MAX_VALUE);

            List<ParseObject> listObjects = Parse.find(q);
            switch (listObjects.size()) {
                case 0:
                    offer = null;
                    break;
                case 1:
                    offer = listObjects.get(0);
                    ParseObject item = offer.getParseObject("item");
                    // The item is the included copy inside the offer, so the caller sees
                    // offerPrice through offer.getParseObject("item"). A float such as 40f becomes
                    // the string "40.0".
                    item.put("offerPrice", "" + getPostPrice(offer));
                    item.put("offerId", "" + offer.getObjectId());
                    offer = listObjects.get(0);
                    break;
                default:
                    // pick the offer with the lowest resulting price
                    offer = listObjects.get(0);
                    for (ParseObject o : listObjects) {
                        if (getPostPrice(offer) > getPostPrice(o)) {
                            offer = o;
                        }
                    }
                    ParseObject item2 = offer.getParseObject("item");
                    item2.put("offerPrice", "" + getPostPrice(offer));
                    item2.put("offerId", "" + offer.getObjectId());
                    break;
            }
        } catch (ParseException e) {
            offer = null;
        }
        return offer;
    }

    /**
     * For type 2, offerSum is the final price. Any other type treats offerSum as a percentage off
     * the item's price: offerSum 20 on price 50 gives (100 - 20) * 50 / 100 = 40. If any step
     * throws, the item's own price is returned, and that fallback call sits outside the try.
     */
    private static float getPostPrice(final ParseObject offer) {
        try {
            // Type 2 is what add and edit store when priceType is true, with offerSum holding the
            // price rather than the discount.
            if (offer.getInt("type") == 2) {
                return U.parseFloat(offer.getString("offerSum"));
            } else {
                return (100 - U.parseFloat(offer.getString("offerSum")))
                        * U.parseFloat(offer.getParseObject("item").getString("price")) / 100f;
            }
        } catch (Exception e) {
            return U.parseFloat(offer.getParseObject("item").getString("price"));
        }
    }

    /**
     * Lists offers created by the current user, newest first, one page at a time. There is no
     * validThru filter, so expired offers are included. Returns null on ParseException.
     */
    public static List<ParseObject> selectStore(int skip, int limit) {
        List<ParseObject> listOffers;
        try {
            ParseQuery<ParseObject> q = ParseQuery.getQuery("offer");
            q.include("item");
            q.include("user");
            q.include("offerBelongsToUser");
            q.whereEqualTo("isDeleted", false);
            q.whereEqualTo("user", Users.getCurrent());
            q.setSkip(skip);
            q.setLimit(limit);
            q.orderByDescending("createdAt");
            listOffers = Parse.find(q);
            // Each offer's own price is written onto its item, with no comparison against other
            // offers for the same item.
            for (ParseObject offer : listOffers) {
                ParseObject item = offer.getParseObject("item");
                item.put("offerPrice", "" + getPostPrice(offer));
                item.put("offerId", "" + offer.getObjectId());
            }
        } catch (ParseException e) {
            listOffers = null;
        }
        return listOffers;
    }

    /**
     * Lists offers shown to the current user, newest first and paged. These are public offers on
     * items in Items.wantSet plus individual offers addressed to the user, minus deleted ones,
     * ones the user saved and ones the user deleted. Returns null on ParseException.
     */
    public static List<ParseObject> selectUser(int skip, int limit) {
        List<ParseObject> listOffers;

        try {
            // These subqueries gather the user's DeletedOffers and SavedOffer rows, which are used
            // only to exclude offers by id.
            final ParseQuery<ParseObject> qDeleted = ParseQuery.getQuery("DeletedOffers");
            qDeleted.whereEqualTo("deletedOfferUser", Users.getCurrent());

            final ParseQuery<ParseObject> qSaved = ParseQuery.getQuery("SavedOffer");
            qSaved.whereEqualTo("savedOfferuser", Users.getCurrent());

            final ParseQuery<ParseObject> q01 = ParseQuery.getQuery("offer");
            q01.whereEqualTo("individual", false);
            // whereDoesNotMatchKeyInQuery compares the offer's objectId with the string column of
            // the subquery rows. This is why save and delete store the id as a string beside the
            // pointer.
            q01.whereDoesNotMatchKeyInQuery("objectId", "savedOfferOfferStringID", qSaved);
            
            // Public offers count only when their item's id is in Items.wantSet. Pointers are
            // built without fetching, so the ids are matched as given.
            Set<ParseObject> wantItemsSet = new HashSet<ParseObject>();
            for (String k : Items.wantSet) {
                wantItemsSet.add(Items.getEmpty(k));
            }
            q01.whereContainedIn("item", wantItemsSet);

            final ParseQuery<ParseObject> q10 = ParseQuery.getQuery("offer");
            q10.whereEqualTo("individual", true);
            q10.whereEqualTo("offerBelongsToUser", Users.getCurrent());
            q10.whereDoesNotMatchKeyInQuery("objectId", "savedOfferOfferStringID", qSaved);

            List<ParseQuery<ParseObject>> queries = Arrays.asList(q01, q10);
            ParseQuery<ParseObject> q = ParseQuery.or(queries);

            // Constraints set on the OR query apply to both branches.
            q.whereEqualTo("isDeleted", false);
            q.whereDoesNotMatchKeyInQuery("objectId", "deletedOfferOfferStringID", qDeleted);

            q.include("item");
            q.include("user");
            q.include("offerBelongsToUser");
            q.setSkip(skip);
            q.setLimit(limit);
            q.orderByDescending("createdAt");
            listOffers = Parse.find(q);
            for (ParseObject offer : listOffers) {
                ParseObject item = offer.getParseObject("item");
                item.put("offerPrice", "" + getPostPrice(offer));
                item.put("offerId", "" + offer.getObjectId());
            }
        } catch (ParseException e) {
            listOffers = null;
        }
        return listOffers;
    }

    /**
     * Lists offers the current user saved, in order of when they were saved (SavedOffer
     * createdAt), not when the offers were created. Returns null on ParseException, otherwise a
     * fixed-size list.
     */
    public static List<ParseObject> selectSaved(int skip, int limit) {
        List<ParseObject> listOffers = null;
        try {
            final ParseQuery<ParseObject> q = ParseQuery.getQuery("SavedOffer");
            q.whereEqualTo("savedOfferuser", Users.getCurrent());
            q.include("savedOfferOffer");
            q.include("savedOfferOffer.item");
            q.include("savedOfferOffer.user");
            q.include("savedOfferOffer.offerBelongsToUser");
            q.setSkip(skip);
            q.setLimit(limit);
            q.orderByDescending("createdAt");

            int k = 0;
            List<ParseObject> savedList = Parse.find(q);
            ParseObject[] offersArray = new ParseObject[savedList.size()];

            for (ParseObject sa : savedList) {
                ParseObject o = sa.getParseObject("savedOfferOffer");
                // isSaved is set only on the local object here and is not saved to the backend.
                o.put("isSaved", true);
                offersArray[k++] = o;
                ParseObject item = o.getParseObject("item");
                item.put("offerPrice", "" + getPostPrice(o));
                item.put("offerId", "" + o.getObjectId());
            }
            listOffers = Arrays.asList(offersArray);
        } catch (ParseException ex) {
        }
        return listOffers;
    }

    /**
     * Store users soft-delete the offer for everyone by setting isDeleted. Other users only hide
     * it from themselves through a DeletedOffers row, and the method then returns that row rather
     * than the offer. Returns null if the offer is not found or a call fails.
     */
    public static ParseObject delete(String objectId) {
        ParseObject offer;
        try {
            if (Users.getCurrent().getBoolean("isStore")) {
                offer = Offers.get(objectId);
                if (offer == null) return null;
                offer.put("isDeleted", true);
                Parse.save(offer, false);
            } else {
                offer = ParseObject.create("DeletedOffers");
                offer.put("deletedOfferOffer", Offers.getEmpty(objectId));
                offer.put("deletedOfferOfferStringID", objectId);
                offer.put("deletedOfferUser", Users.getCurrent());
                Parse.save(offer, true);

                // Also removes the user's SavedOffer rows for this offer, so it no longer appears
                // in selectSaved.
                ParseQuery<ParseObject> q = ParseQuery.getQuery("SavedOffer");
                q.whereEqualTo("savedOfferuser", Users.getCurrent());
                q.whereEqualTo("savedOfferOffer", Offers.getEmpty(objectId));
                Parse.deleteAll(Parse.find(q));
            }
        } catch (ParseException e) {
            offer = null;
        }
        return offer;
    }

    /**
     * Creates and saves an offer on an item. It is individual, and bound to userOffer, only when
     * userOffer is non-null and tab is 0; otherwise it is public. itemOriginalPrice records the
     * item's price at creation. Returns null on ParseException.
     */
    public static ParseObject add(String idItem, String userOffer, int tab, boolean priceType, String offerPrice,
            String offerDiscount, String offerComment, String offerQuantity, String promoCode, String offerLink, Date dateValid) {
        ParseObject offer;
        try {
            ParseObject item = Items.get(idItem);
            offer = ParseObject.create("offer");
            offer.put("individual", userOffer != null && tab == 0);
            offer.put("isDeleted", false);
            offer.put("item", item);
            offer.put("itemOriginalPrice", item.getString("price"));
            offer.put("maxQuantity", "" + U.parseInt(offerQuantity));
            if (userOffer != null && tab == 0) {
                offer.put("offerBelongsToUser", Users.getEmpty(userOffer));
            }
            offer.put("offerComment", offerComment);
            offer.put("offerCurrencyType", "\u20AA");
            offer.put("offerLink", offerLink);
            // offerSum holds either the price or the discount, and type (2 or 1) tells
            // getPostPrice which one it is.
            offer.put("offerSum", priceType ? offerPrice : offerDiscount);
            offer.put("promoCode", promoCode);
            offer.put("type", priceType ? 2 : 1);
            offer.put("user", Users.getCurrent());
            offer.put("validThru", dateValid);
            Parse.save(offer, true);

        } catch (ParseException ex) {
            offer = null;
        }

        return offer;
    }

    /**
     * Saves a FutureOffers row proposing a price for an item on behalf of the current user. The
     * row's user field is the item's owner. A float such as 12.5f is stored as "12.5".
     */
    public static ParseObject addFuture(String idItem, float userOffer) {
        ParseObject offer;
        try {
            ParseObject item = Items.get(idItem);
            offer = ParseObject.create("FutureOffers");
            offer.put("individual", true);
            offer.put("item", item);
            offer.put("itemOriginalPrice", item.getString("price"));
            offer.put("offerBelongsToUser", Users.getCurrent());
            offer.put("offerCurrencyType", "\u20AA");
            offer.put("offerSum", "" + userOffer);
            offer.put("user", item.getParseUser("user"));
            // Expiry is now plus validHoursForOfferIt hours. For example, 48 gives 48 * 3,600,000
            // = 172,800,000 ms. The multiplication is long arithmetic, so large hour values do
            // not overflow before the addition.
            offer.put("validThru", new Date(System.currentTimeMillis() + Parse.globals.getNumber("validHoursForOfferIt").intValue() * 60L * 60 * 1000));
            Parse.save(offer, true);
        } catch (ParseException ex) {
            System.out.println();
            offer = null;
        }

        return offer;
    }

    /**
     * Reloads the offer and overwrites its editable fields. The item, individual and
     * offerBelongsToUser keep their created values, and user becomes the current user. Returns
     * null if the offer is not found or a call fails.
     */
    public static ParseObject edit(String idObjectID, boolean priceType, String offerPrice, String offerDiscount, String offerComment,
            String offerQuantity, String promoCode, String offerLink, Date dateValid) {
        ParseObject offer;
        try {
            offer = Offers.get(idObjectID);
            if (offer == null) return null;
            offer.put("maxQuantity", "" + U.parseInt(offerQuantity));
            offer.put("offerComment", offerComment);
            offer.put("offerLink", offerLink);
            offer.put("offerSum", priceType ? offerPrice : offerDiscount);
            offer.put("promoCode", promoCode);
            offer.put("type", priceType ? 2 : 1);
            offer.put("user", Users.getCurrent());
            offer.put("validThru", dateValid);
            Parse.save(offer, true);

        } catch (ParseException ex) {
            offer = null;
        }

        return offer;
    }

    /**
     * Records that the current user saved an offer. The string id is the column selectUser matches
     * to hide saved offers.
     */
    public static ParseObject save(String objectId) {
        ParseObject offer;
        try {
            offer = ParseObject.create("SavedOffer");
            offer.put("savedOfferOffer", Offers.getEmpty(objectId));
            offer.put("savedOfferOfferStringID", objectId);
            offer.put("savedOfferuser", Users.getCurrent());
            Parse.save(offer, true);
        } catch (ParseException e) {
            offer = null;
        }
        return offer;
    }

    /**
     * Pulls the pointer stored under key from each row and passes those pointers on. Null pointers
     * are skipped by the overload below.
     */
    public static void addOffersToItems(final List<ParseObject> listObjects, final String key) {
        ParseObject[] all = new ParseObject[listObjects.size()];
        for (int i = 0; i < all.length; ++i) {
            all[i] = listObjects.get(i).getParseObject(key);
        }
        addOffersToItems(Arrays.asList(all));
    }

    /**
     * Writes onto each given item the lowest-priced live offer visible to the current user,
     * fetching all matching offers in one OR query. Existing offerPrice values take part in the
     * comparison, so an item that already carries a lower price keeps it.
     */
    public static void addOffersToItems(final List<ParseObject> listObjects) {
        try {
            Map<String, ParseObject> itemsMap = new HashMap<String, ParseObject>();
            List<ParseObject> all = new ArrayList<ParseObject>();

            if (listObjects == null) return;

            for (ParseObject item : listObjects) {
                // Items with no objectId cannot be matched against offers, so they are skipped.
                if (item == null || item.getObjectId() == null) continue;
                itemsMap.put(item.getObjectId(), item);
                all.add(item);
                // A sourceItem is also queried, and offers on it update the sourceItem object held
                // in the map, not the listed item.
                ParseObject sourceItem = item.getParseObject("sourceItem");
                if (sourceItem != null && sourceItem.getObjectId() != null) {
                    itemsMap.put(sourceItem.getObjectId(), sourceItem);
                    all.add(sourceItem);
                }
            }

            ParseQuery<ParseObject> q1 = ParseQuery.getQuery("offer");
            q1.whereEqualTo("individual", false);

            ParseQuery<ParseObject> q2 = ParseQuery.getQuery("offer");
            q2.whereEqualTo("individual", true);
            q2.whereEqualTo("offerBelongsToUser", Users.getCurrent());

            List<ParseQuery<ParseObject>> queries = Arrays.asList(q1, q2);
            ParseQuery<ParseObject> q = ParseQuery.or(queries);

            q.include("item");
            q.whereEqualTo("isDeleted", false);
            q.whereContainedIn("item", all);
            q.whereGreaterThan("validThru", new Date(System.currentTimeMillis()));
            q.setLimit(Integer.MAX_VALUE);
            List<ParseObject> listOffers = q.find();

            // keep the lowest price offer for every item
            for (ParseObject o : listOffers) {
                ParseObject item = itemsMap.get(o.getParseObject("item").getObjectId());
                // A stored offerPrice for which U.parseFloat gives 0 counts as unset, so the first
                // offer always writes. For example, 0 then 35 writes 35, and a later 40 leaves 35.
                float oldPp = U.parseFloat(item.getString("offerPrice"));
                float price = getPostPrice(o);
                if (price < oldPp || oldPp == 0) {
                    item.put("offerPrice", "" + price);
                    item.put("offerId", "" + o.getObjectId());
                }
            }
        } catch (ParseException e) {
        }
    }

    public static void addOfferToItem(final ParseObject item) {
        // Single-item form of the list method above.
        addOffersToItems(Arrays.asList(item));
    }

}
