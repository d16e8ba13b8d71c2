/*
 * Serves item data from the Parse backend. Each static method builds a ParseQuery on the item
 * class or a linked class (gotit, wantit, HotOrNot, HashItem, Featured), runs it, and returns the
 * result; most return null when a ParseException is thrown. Most listing queries start from
 * itemQuery, so a fully hidden item is shown only to its owner, and they drop items flagged
 * isDeleted. Static sets and maps cache the current user's got, want, like and hot marks and the
 * promoted items: updateGotsAndWants and updatePromoted refill them, addPromoted splices promoted
 * items into a page, and write methods such as add, setParent and hotOrNot add to the sets
 * directly.
 */
package com.quarano.server.parse;

import com.quarano.U;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Items {
	/**
	 * Object ids of items the current user has marked got, want, like, hot and not hot.
	 * updateGotsAndWants replaces their contents as a whole, while add, setParent and hotOrNot
	 * change them one id at a time.
	 */
	public static final Set<String> gotSet = new HashSet<String>();
	public static final Set<String> wantSet = new HashSet<String>();
	public static final Set<String> likeSet = new HashSet<String>();
	public static final Set<String> hotSet = new HashSet<String>();
	public static final Set<String> notHotSet = new HashSet<String>();
	/**
	 * Promoted items keyed by their promoted index, which is the position each takes in a listing.
	 * The women and men maps hold each gender's results as loaded, and allPromoted merges them;
	 * updatePromoted fills them and addPromoted reads them.
	 */
	public static final Map<Integer, ParseObject> allPromoted = new HashMap<Integer, ParseObject>();
	public static final Map<Integer, ParseObject> womenPromoted = new HashMap<Integer, ParseObject>();
	public static final Map<Integer, ParseObject> menPromoted = new HashMap<Integer, ParseObject>();

	/**
	 * Base query for item listings: the OR of items not flagged isFullyHidden and fully hidden
	 * items whose user is the current user, so hidden items reach only their owner. Callers add
	 * their own filters, paging and order on top.
	 */
	private static final ParseQuery<ParseObject> itemQuery() {
		ParseQuery<ParseObject> notHiddenQuery = ParseQuery.getQuery("item");
		notHiddenQuery.whereNotEqualTo("isFullyHidden", true);

		ParseQuery<ParseObject> hiddenQuery = ParseQuery.getQuery("item");
		hiddenQuery.whereEqualTo("isFullyHidden", true);
		hiddenQuery.whereEqualTo("user", Users.getCurrent());

		ParseQuery<ParseObject>[] queries = new ParseQuery[] { notHiddenQuery, hiddenQuery };
		return ParseQuery.or(Arrays.asList(queries));
	}

	public static void updateGotsAndWants() {
		ParseQuery<ParseObject> query;
		List<ParseObject> results;
		// Results are gathered into local sets, and the shared sets are only replaced once all
		// four queries have succeeded. If a ParseException is thrown, the shared sets keep their
		// previous contents.
		try {
			Set<String> gots = new HashSet<String>();
			Set<String> wants = new HashSet<String>();
			Set<String> likes = new HashSet<String>();
			Set<String> hots = new HashSet<String>();
			Set<String> notHots = new HashSet<String>();
			query = ParseQuery.getQuery("gotit");
			query.whereEqualTo("user", Users.getCurrent());
			// Asks for every matching row rather than the default page size, since the sets must
			// cover every mark the user has made.
			query.setLimit(Integer.MAX_VALUE);
			results = Parse.find(query);
			if (results != null)
				for (ParseObject po : results)
					gots.add(po.getParseObject("item").getObjectId());

			query = ParseQuery.getQuery("wantit");
			query.whereEqualTo("user", Users.getCurrent());
			query.setLimit(Integer.MAX_VALUE);
			results = Parse.find(query);
			if (results != null)
				for (ParseObject po : results)
					wants.add(po.getParseObject("item").getObjectId());

			query = ParseQuery.getQuery("like");
			query.whereEqualTo("user", Users.getCurrent());
			query.setLimit(Integer.MAX_VALUE);
			results = Parse.find(query);
			if (results != null)
				for (ParseObject po : results)
					likes.add(po.getParseObject("item").getObjectId());

			// Each HotOrNot row goes into exactly one of the two sets, chosen by its boolean hot
			// field.
			query = ParseQuery.getQuery("HotOrNot");
			query.whereEqualTo("user", Users.getCurrent());
			query.setLimit(Integer.MAX_VALUE);
			results = Parse.find(query);
			if (results != null)
				for (ParseObject po : results)
					if (po.getBoolean("hot"))
						hots.add(po.getParseObject("item").getObjectId());
					else
						notHots.add(po.getParseObject("item").getObjectId());

			// Each shared set is cleared and refilled in place rather than reassigned, because the
			// fields are final and other code holds references to them.
			gotSet.clear();
			gotSet.addAll(gots);
			wantSet.clear();
			wantSet.addAll(wants);
			likeSet.clear();
			likeSet.addAll(likes);
			hotSet.clear();
			hotSet.addAll(hots);
			notHotSet.clear();
			notHotSet.addAll(notHots);
		} catch (ParseException ex) {
		}
	}

	/**
	 * Loads items whose women or men promoted index is at most pageLimit and rebuilds the three
	 * promoted maps. Both queries run before any map is cleared, so a failed query leaves the old
	 * maps in place.
	 */
	public static void updatePromoted(int pageLimit) {
		try {
			ParseQuery<ParseObject> query = itemQuery();
			query.whereExists("promotedIndexWomen");
			// Only indices up to pageLimit are loaded. For example, with pageLimit 40 an item at
			// promotedIndexWomen 35 is kept and one at 50 is not.
			query.whereLessThanOrEqualTo("promotedIndexWomen", pageLimit);
			query.whereNotEqualTo("isDeleted", true);
			query.whereNotEqualTo("isFullyHidden", true);
			query.include("user");
			query.include("sourceItem");
			query.include("sourceItem.user");
			List<ParseObject> womenResults = query.find();

			query = itemQuery();
			query.whereExists("promotedIndexMen");
			query.whereLessThanOrEqualTo("promotedIndexMen", pageLimit);
			query.whereNotEqualTo("isDeleted", true);
			query.include("user");
			query.include("sourceItem");
			query.include("sourceItem.user");
			List<ParseObject> menResults = query.find();

			// maybe it's better to lock here, but...
			allPromoted.clear();
			womenPromoted.clear();
			menPromoted.clear();
			// Women's results go in first, so allPromoted takes each women item at its own index.
			// A men item is then added to allPromoted only when no entry with the same objectId is
			// already there, so an item promoted for both genders appears once.
			for (ParseObject po : womenResults) {
				womenPromoted.put(po.getInt("promotedIndexWomen"), po);
				allPromoted.put(po.getInt("promotedIndexWomen"), po);
			}

			for (ParseObject po : menResults) {
				menPromoted.put(po.getInt("promotedIndexMen"), po);
				// to avoid duplications
				if (!containsItem(allPromoted, po))
					allPromoted.put(po.getInt("promotedIndexMen"), po);
			}
		} catch (ParseException ex) {
		}
	}

	/**
	 * Linear scan comparing objectIds, because the same item can be held as different ParseObject
	 * instances.
	 */
	private static boolean containsItem(Map<Integer, ParseObject> map, ParseObject po) {
		for (ParseObject p : map.values())
			if (p.getObjectId().equals(po.getObjectId()))
				return true;
		return false;
	}

	/**
	 * genderFilter picks the map to splice from: 0 for all, 1 for women, 2 for men. Any other
	 * value returns items unchanged.
	 */
	public static List<ParseObject> addPromoted(List<ParseObject> items, int genderFilter, int skip, int limit) {
		switch (genderFilter) {
		case 0:
			items = addPromoted(items, allPromoted, skip, limit);
			break;
		case 1:
			items = addPromoted(items, womenPromoted, skip, limit);
			break;
		case 2:
			items = addPromoted(items, menPromoted, skip, limit);
			break;
		default:
			break;
		}
		return items;
	}

	/**
	 * Inserts each promoted item whose index falls in the page window [skip, skip + limit) at its
	 * position relative to the page. The returned list can therefore be longer than limit.
	 */
	private static List<ParseObject> addPromoted(List<ParseObject> items, Map<Integer, ParseObject> promoted, int skip,
			int limit) {
		boolean hasPromoted = false;
		// The window is checked first so the common case, with nothing promoted on this page,
		// returns the caller's list without copying it.
		for (int i = skip; i < skip + limit; ++i)
			if (promoted.containsKey(i)) {
				hasPromoted = true;
				break;
			}

		if (!hasPromoted)
			return items;

		// Works on a copy so the caller's list is never modified.
		List<ParseObject> list = new ArrayList<ParseObject>();
		list.addAll(items);
		for (int i = skip; i < skip + limit; ++i) {
			// Indices are walked in ascending order, so earlier inserts shift later ones into
			// place. For example, with skip 20, limit 10 and keys 22 and 25, the items go to
			// positions 2 and 5. Math.min appends instead when the list is shorter, so with one
			// item key 22 is placed at index 1.
			if (promoted.containsKey(i))
				list.add(Math.min(i - skip, list.size()), promoted.get(i));
		}

		return list;
	}

	/**
	 * Fetches one item by id with its user, source item and source item's user included; returns
	 * null when a ParseException is thrown.
	 */
	public static ParseObject get(String itemId) {
		ParseObject result = null;
		try {
			ParseQuery<ParseObject> query = ParseQuery.getQuery("item");
			query.include("user");
			query.include("sourceItem");
			query.include("sourceItem.user");
			result = Parse.get(query, itemId);
		} catch (ParseException ex) {
		}
		return result;
	}

	/**
	 * Returns a pointer carrying only the class and id, without fetching. Queries here use it to
	 * match pointer fields by id.
	 */
	public static ParseObject getEmpty(String itemId) {
		return ParseObject.createWithoutData("item", itemId);
	}

	/**
	 * Builds, without running, a query for source items created within the last days days that
	 * carry every given category, ordered by want count with the highest first.
	 */
	public static ParseQuery<ParseObject> selectMostWantedQuery(String[] categories, int days, int skip, int limit) {
		ParseQuery<ParseObject> query = itemQuery();
		// The 24L forces long arithmetic so large day counts do not overflow int. For example,
		// days 7 gives 604,800,000 ms before now.
		query.whereGreaterThan("createdAt", new Date(System.currentTimeMillis() - (days * 24L * 60 * 60 * 1000)));
		// Only original items count here, not the copies that setParent links to a source.
		query.whereEqualTo("source", true);
		query.whereNotEqualTo("isDeleted", true);
		if (categories != null && categories.length > 0)
			query.whereContainsAll("categories", Arrays.asList(categories));
		query.setSkip(skip);
		query.setLimit(limit);
		query.include("user");
		query.include("sourceItem");
		query.include("sourceItem.user");
		query.orderByDescending("wantitCount");
		return query;
	}

	/**
	 * Runs selectMostWantedQuery; returns null when a ParseException is thrown.
	 */
	public static List<ParseObject> selectMostWanted(String[] categories, int days, int skip, int limit) {
		List<ParseObject> results = null;
		try {
			results = Parse.find(selectMostWantedQuery(categories, days, skip, limit));
		} catch (ParseException ex) {
		}
		return results;
	}

	/**
	 * Lists a user's items page by page. order 1 sorts by want count, 2 by total got count, 3 by
	 * price ascending, 4 by price descending, and any other value by newest first.
	 */
	public static List<ParseObject> selectByUser(String userId, int order, int skip, int limit) {
		List<ParseObject> results = null;
		try {
			ParseQuery<ParseObject> query = itemQuery();
			query.whereEqualTo("user", Users.getEmpty(userId));
			query.whereNotEqualTo("isDeleted", true);
			query.setSkip(skip);
			query.setLimit(limit);
			query.include("user");
			query.include("sourceItem");
			query.include("sourceItem.user");
			switch (order) {
			case 1:
				query.orderByDescending("wantitCount");
				break;
			case 2:
				query.orderByDescending("itemTotalGotItCount");
				break;
			case 3:
				query.orderByAscending("priceNumeric");
				break;
			case 4:
				query.orderByDescending("priceNumeric");
				break;
			default:
				query.orderByDescending("createdAt");
				break;
			}
			results = Parse.find(query);
		} catch (ParseException ex) {
		}
		return results;
	}

	/**
	 * Returns every wantit row for one item. A ParseException is printed and null is returned.
	 */
	public static List<ParseObject> selectWant(String itemId) {
		List<ParseObject> results = null;
		try {
			ParseQuery<ParseObject> query = ParseQuery.getQuery("wantit");
			query.whereEqualTo("item", getEmpty(itemId));
			query.setLimit(Integer.MAX_VALUE);// TODO DEPRECATE?
			results = Parse.find(query);
		} catch (ParseException ex) {
			System.out.println(ex.toString());
			System.out.println(ex.getMessage());
		}
		return results;
	}

	/**
	 * Returns the items, not the wantit rows, that a user wants, newest first. Each row's item is
	 * included so no further fetch is needed.
	 */
	public static List<ParseObject> selectWant(String userId, int skip, int limit) {
		List<ParseObject> results = null;
		try {
			ParseQuery<ParseObject> query = ParseQuery.getQuery("wantit");
			query.whereEqualTo("user", Users.getEmpty(userId));
			query.setSkip(skip);
			query.setLimit(limit);
			query.include("item");
			query.include("item.user");
			query.include("item.sourceItem");
			query.include("item.sourceItem.user");
			query.orderByDescending("createdAt");

			List<ParseObject> res = Parse.find(query);
			results = new ArrayList<ParseObject>();
			// Deleted items are dropped after paging, so a page can hold fewer than limit items.
			for (ParseObject po : res) {
				if (!po.getParseObject("item").getBoolean("isDeleted"))
					results.add(po.getParseObject("item"));
			}
		} catch (Exception ex) {
			// On any exception the method returns an empty fixed-size list rather than null.
			System.out.println(ex.toString());
			// TODO LOG THIS!
			results = Arrays.asList(new ParseObject[0]);
		}
		return results;
	}

	/**
	 * Case-insensitive substring search: the input is lowercased and matched against the stored
	 * nameLowercase field, which add and update keep in step with name.
	 */
	public static List<ParseObject> selectSearch(String str, int skip, int limit) {
		List<ParseObject> results = null;
		try {
			ParseQuery<ParseObject> query = itemQuery();
			query.whereContains("nameLowercase", str.toLowerCase());
			query.whereNotEqualTo("isDeleted", true);
			query.setSkip(skip);
			query.setLimit(limit);
			query.include("user");
			query.include("sourceItem");
			query.include("sourceItem.user");
			query.orderByDescending("createdAt");
			results = Parse.find(query);
		} catch (ParseException ex) {
			System.out.println(ex.toString());
			System.out.println(ex.getMessage());
		}
		return results;
	}

	/**
	 * Lists all visible items newest first, excluding items tagged with the category whose
	 * nameLower is "2ndhand" and items flagged hideThisItem.
	 */
	public static List<ParseObject> selectAll(int skip, int limit) {
		List<ParseObject> results = null;
		try {
			ParseObject secondHandCat = null;
			// Looks up the category in Tags.categoriesList. If no entry matches, secondHandCat
			// stays null and no tag exclusion is applied.
			for (ParseObject c : Tags.categoriesList)
				if ("2ndhand".equals(c.getString("nameLower"))) {
					secondHandCat = c;
					break;
				}

			ParseQuery<ParseObject> itemTag = ParseQuery.getQuery("HashItem");
			itemTag.whereEqualTo("hashtagID", secondHandCat);
			itemTag.setLimit(Integer.MAX_VALUE);
			itemTag.orderByDescending("createdAt");

			ParseQuery<ParseObject> query = itemQuery();
			// Excludes items whose objectId appears as itemIdString in a HashItem row that links
			// to that category.
			if (secondHandCat != null) {
				query.whereDoesNotMatchKeyInQuery("objectId", "itemIdString", itemTag);
			}
			// FIXME temporary solution for hiding selected items from
			// showing up in All
			query.whereNotEqualTo("isDeleted", true);
			query.whereNotEqualTo("hideThisItem", true);
			query.setSkip(skip);
			query.setLimit(limit);
			query.include("user");
			query.include("sourceItem");
			query.include("sourceItem.user");
			query.orderByDescending("createdAt");
			results = Parse.find(query);
		} catch (ParseException ex) {
			System.out.println(ex.toString());
			System.out.println(ex.getMessage());
		}
		return results;
	}

	/**
	 * Builds a feed that ORs three subqueries: items by followed users, the current user's own
	 * items, and items tagged with a category the user follows. Paging, the deleted filter and the
	 * newest-first order apply to the combined result.
	 */
	public static List<ParseObject> selectByFollowing(List<ParseUser> following, int skip, int limit) {
		List<ParseObject> results = null;
		try {
			// TODO order by gender if user has
			// simple one: user belongs to following list
			ParseQuery<ParseObject> followingQ = itemQuery();
			followingQ.whereContainedIn("user", following);

			// or own items: user is the current user
			ParseQuery<ParseObject> myQ = itemQuery();
			myQ.whereEqualTo("user", Users.getCurrent());

			// or selected categories from CategoryFollow
			ParseQuery<ParseObject> followingTagQ = ParseQuery.getQuery("CategoryFollow");
			followingTagQ.whereEqualTo("user", Users.getCurrent());
			followingTagQ.setLimit(Integer.MAX_VALUE);
			followingTagQ.orderByDescending("createdAt");

			ParseQuery<ParseObject> tagItemQ = ParseQuery.getQuery("HashItem");
			tagItemQ.whereMatchesKeyInQuery("hashtagID", "categoryHash", followingTagQ);
			tagItemQ.setLimit(Integer.MAX_VALUE);
			tagItemQ.orderByDescending("createdAt");

			ParseQuery<ParseObject> categoriesQ = itemQuery();
			categoriesQ.whereMatchesKeyInQuery("objectId", "itemIdString", tagItemQ);

			ParseQuery<ParseObject>[] queries = new ParseQuery[] { followingQ, myQ, categoriesQ };
			List<ParseQuery<ParseObject>> queryList = Arrays.asList(queries);

			ParseQuery<ParseObject> query = ParseQuery.or(queryList);
			query.setSkip(skip);
			query.setLimit(limit);
			query.include("user");
			query.include("sourceItem");
			query.include("sourceItem.user");
			query.whereNotEqualTo("isDeleted", true);
			query.orderByDescending("createdAt");
			results = Parse.find(query);
		} catch (ParseException ex) {
		}
		return results;
	}

	/**
	 * Matches the store field exactly against location, newest first.
	 */
	public static List<ParseObject> selectByLocation(String location, int skip, int limit) {
		List<ParseObject> results = null;
		try {
			ParseQuery<ParseObject> query = itemQuery();
			query.whereEqualTo("store", location);
			query.include("user");
			query.include("sourceItem");
			query.include("sourceItem.user");
			query.whereNotEqualTo("isDeleted", true);
			query.setSkip(skip);
			query.setLimit(limit);
			query.orderByDescending("createdAt");
			results = Parse.find(query);
		} catch (ParseException ex) {
			System.out.println(ex.toString());
			System.out.println(ex.getMessage());
		}
		return results;
	}

	public static List<ParseObject> selectOtherStoreItems(ParseObject sourceItem, int skip, int limit) {
		List<ParseObject> results = null;
		// Returns null without querying unless the item's user is present and flagged isStore.
		if (sourceItem == null || sourceItem.getParseUser("user") == null
				|| !sourceItem.getParseUser("user").getBoolean("isStore"))
			return results;

		try {
			ParseQuery<ParseObject> query = itemQuery();
			query.include("user");
			query.include("sourceItem");
			query.include("sourceItem.user");
			query.whereNotEqualTo("isDeleted", true);
			query.whereEqualTo("source", true);
			query.whereEqualTo("user", sourceItem.getParseUser("user"));
			// A source item's sourceItem points to itself (add sets it so), so this filter leaves
			// the given item out of its own store's list.
			query.whereNotEqualTo("sourceItem", sourceItem);
			query.setSkip(skip);
			query.setLimit(limit);
			query.orderByDescending("createdAt");
			results = Parse.find(query);
		} catch (ParseException ex) {
		}
		return results;
	}

	/**
	 * Lists the items linked to the given source item, newest first.
	 */
	public static List<ParseObject> selectBySource(String sourceItemId, int skip, int limit) {
		List<ParseObject> results = null;
		try {
			ParseQuery<ParseObject> query = itemQuery();
			query.include("user");
			query.include("sourceItem");
			query.include("sourceItem.user");
			query.whereNotEqualTo("isDeleted", true);
			query.whereEqualTo("sourceItem", getEmpty(sourceItemId));
			query.setSkip(skip);
			query.setLimit(limit);
			query.orderByDescending("createdAt");
			results = Parse.find(query);
		} catch (ParseException ex) {
		}
		return results;
	}

	/**
	 * Lists items tagged with one hashtag, going through HashItem rows whose itemIdString holds
	 * the item's objectId.
	 */
	public static List<ParseObject> selectByTag(String hashtagId, int skip, int limit) {
		List<ParseObject> results = null;
		try {
			ParseQuery<ParseObject> itemTag = ParseQuery.getQuery("HashItem");
			itemTag.whereEqualTo("hashtagID", ParseObject.createWithoutData("Hashtags", hashtagId));
			itemTag.setLimit(Integer.MAX_VALUE);
			itemTag.orderByDescending("createdAt");

			ParseQuery<ParseObject> query = itemQuery();
			query.whereMatchesKeyInQuery("objectId", "itemIdString", itemTag);
			query.whereNotEqualTo("isDeleted", true);
			query.setSkip(skip);
			query.setLimit(limit);
			query.include("user");
			query.include("sourceItem");
			query.include("sourceItem.user");
			query.orderByDescending("createdAt");
			results = Parse.find(query);
		} catch (ParseException ex) {
		}
		return results;
	}

	/**
	 * Lists items that carry all given categories, with optional price range, sold-out filter and
	 * the same order codes as selectByUser. Order code 2 also limits the results to source items.
	 */
	public static List<ParseObject> selectByCategories(String[] categories, int filter, int order, boolean showSoldout,
			int skip, int limit) {
		List<ParseObject> results = null;
		try {
			ParseQuery<ParseObject> query = itemQuery();
			if (categories != null && categories.length > 0)
				query.whereContainsAll("categories", Arrays.asList(categories));
			query.setSkip(skip);
			query.setLimit(limit);
			query.whereNotEqualTo("isDeleted", true);
			if (!showSoldout)
				query.whereNotEqualTo("soldOut", true);
			// filter by price
			if (filter > 0) {
				query.whereGreaterThanOrEqualTo("priceNumeric", Tags.priceFilterList.get(filter - 1).getInt("fromPrice"));
				if (Tags.priceFilterList.get(filter - 1).has("toPrice"))
					query.whereLessThanOrEqualTo("priceNumeric",
							Tags.priceFilterList.get(filter - 1).getInt("toPrice"));
			}
			query.include("user");
			query.include("sourceItem");
			query.include("sourceItem.user");
			switch (order) {
			case 1:
				query.orderByDescending("wantitCount");
				break;
			case 2:
				query.whereEqualTo("source", true);
				query.orderByDescending("itemTotalGotItCount");
				break;
			case 3:
				query.orderByAscending("priceNumeric");
				break;
			case 4:
				query.orderByDescending("priceNumeric");
				break;
			default:
				query.orderByDescending("createdAt");
				break;
			}
			results = Parse.find(query);
		} catch (ParseException ex) {
		}
		return results;
	}

	/**
	 * Records that the current user got the item through parentId. It bumps got counts on the
	 * parent and its source, adds comments, turns item into a copy of the source, and saves a
	 * gotit row. Returns the parent, or null if it is missing or a ParseException is thrown.
	 */
	public static ParseObject setParent(ParseObject item, String parentId) {
		try {
			ParseObject parent = Items.get(parentId);
			if (parent == null)
				return null;
			// For a source parent, sourceItem points to the parent itself, so source and parent
			// are the same object.
			ParseObject source = parent.getParseObject("sourceItem");
			// if the parent is not the source, its own count is updated as well
			if (!parent.getBoolean("source")) {
				ParseQuery<ParseObject> parentGotits = ParseQuery.getQuery("item");
				parentGotits.whereEqualTo("parentItem", parent);
				// Counts the items already linked to this parent and adds one for item, which is
				// not yet saved with parentItem. For example, 3 existing children give a count of
				// 4.
				parent.put("itemTotalGotItCount", Parse.count(parentGotits) + 1);
				Parse.save(parent, false);
				item.put("parentItem", parent);

				Comments.addToItem(parent.getObjectId(), "I GOTit!");
			}
			Comments.addToItem(source.getObjectId(), "I GOTit!");

			ParseQuery<ParseObject> sourceGotits = ParseQuery.getQuery("item");
			sourceGotits.whereEqualTo("sourceItem", source);
			// Same counting for the source: items already pointing at it plus one for the item
			// being linked.
			source.put("itemTotalGotItCount", Parse.count(sourceGotits) + 1);

			Parse.save(source, false);

			// item becomes a non-source copy pointing at the source, and its own total count is
			// dropped because totals live on sources and parents.
			item.put("sourceItem", source);
			item.put("source", false);
			item.remove("itemTotalGotItCount");
			Parse.save(item, false);

			// The gotit row credits the parent's user as the one the item was got from, and names
			// the source rather than the parent as the item.
			ParseObject gotit = ParseObject.create("gotit");
			gotit.put("GOTitFromUser", parent.getParseUser("user"));
			gotit.put("item", source);
			gotit.put("user", Users.getCurrent());
			Parse.save(gotit, true);
			// Keeps the cached set in step without a full reload.
			gotSet.add(source.getObjectId());

			return parent;
		} catch (ParseException ex) {
			System.out.println(ex.toString());
			System.out.println(ex.getMessage());
		}
		return null;
	}

	/**
	 * Sets the sale price when U.parseFloat(salePrice) is above zero and removes it otherwise,
	 * then saves the item. Returns null when the item is missing or a ParseException is thrown.
	 */
	public static ParseObject sale(String itemId, String salePrice) {
		try {
			ParseObject item = get(itemId);
			if (item == null)
				return null;
			if (U.parseFloat(salePrice) > 0.0f)
				item.put("SALEitPrice", salePrice);
			else
				item.remove("SALEitPrice");

			Parse.save(item, false);

			return item;
		} catch (ParseException ex) {
			System.out.println(ex.toString());
			System.out.println(ex.getMessage());
		}
		return null;
	}

	/**
	 * Helpers that fill an item's five image slots, either from uploaded bytes or by reusing files
	 * already stored on another item.
	 */
	private static class ItemImageHandler {

		/**
		 * Maps slot i to its field name: 0 gives "image", 1 gives "image2", and 4 gives "image5".
		 */
		private static String generateFieldName(int i) {
			// images are kept in separate fields: image, image2, image3, ...
			return i == 0 ? "image" : "image" + (i + 1);
		}

		/**
		 * Copies slot i from source only when source has it, so empty slots stay unset on item.
		 */
		private static void duplicateSourceItem(ParseObject item, ParseObject source, int i) {
			final String fieldName = generateFieldName(i);
			if (source.has(fieldName))
				item.put(fieldName, source.getParseFile(fieldName));
		}

		/**
		 * Returns the source file in any of the five slots whose URL equals url, or null if none
		 * matches.
		 */
		private static ParseFile findParseFile(String url, ParseObject source) {
			ParseFile parseFile;
			for (int i = 0; i < 5; i++) {
				parseFile = source.getParseFile(generateFieldName(i));
				if (parseFile != null && parseFile.getUrl() != null && parseFile.getUrl().equals(url))
					return parseFile;
			}
			return null;
		}

		/**
		 * With no photos, all five slots are copied from source. Otherwise entry i sets slot i:
		 * byte arrays become new ParseFiles, and anything else is treated as the URL of an
		 * existing source image.
		 */
		private static void updateImages(ParseObject item, ParseObject source, Object[] pojoUserPhotos) {
			if (pojoUserPhotos == null || pojoUserPhotos.length == 0) {
				for (int i = 0; i < 5; i++)
					duplicateSourceItem(item, source, i);

				return;
			}

			int i;
			for (i = 0; i < pojoUserPhotos.length; i++) {
				if (pojoUserPhotos[i] instanceof byte[])
					item.put(generateFieldName(i), new ParseFile((byte[]) pojoUserPhotos[i]));
				else {
					ParseFile pf = findParseFile(pojoUserPhotos[i].toString(), source);
					// An unmatched URL stops the fill: this slot and all later ones are removed,
					// and the method returns.
					if (pf == null) {
						for (int j = i; j < 5; j++)
							item.remove(generateFieldName(j));

						return;
					}
					item.put(generateFieldName(i), pf);
				}
			}
			// Clears slots past the last photo. For example, with two photos, image3 through
			// image5 are removed.
			for (i = pojoUserPhotos.length; i < 5; i++)
				item.remove(generateFieldName(i));
		}
	}

	/**
	 * Creates a new source item owned by the current user, along with its got or want record and
	 * its property links. Returns the saved item, or null when a ParseException is thrown.
	 */
	public static ParseObject add(ParseObject parent, Object[] pojoUserPhotos, String name, String price,
								  String salePrice, String link, String comment, String store, Set<String> properties,
								  Set<String> categories, boolean isGotit, String deliveryCost, String dtdCost, boolean canPickup, float itemOfferMinPrice) {

		ParseObject item = null;
		try {
			item = ParseObject.create("item");
			// Image URLs in pojoUserPhotos are resolved against parent's images, and with no
			// photos parent's images are copied.
			ItemImageHandler.updateImages(item, parent, pojoUserPhotos);

			// TODO move all numbers and booleans to NSNumber!!!!
			if (name == null)
				name = "";
			// A null name is stored as an empty string so the lowercase copy can always be
			// computed.
			item.put("name", name);
			item.put("nameLowercase", name.toLowerCase());
			item.put("price", price+"" );
			if (salePrice != null)
				item.put("SALEitPrice", salePrice);
			// The link is stored only when it has a dot after its first character. For example,
			// "a.com" is kept, while ".com" and "abc" are not.
			if (link != null && link.indexOf('.') > 0) {
				item.put("itemUrl", link);
			}
			// FIXME fix description UI
			item.put("description", comment);
			if (store != null) {
				item.put("store", store);
				item.put("forsquare", store);//TODO remove this workaround
			}
			// The counters start at one for the kind of mark being made: a got item starts with
			// gotitCount and itemTotalGotItCount 1 and wantitCount 0, and a wanted item the
			// reverse.
			item.put("gotitCount", isGotit ? 1 : 0);
			item.put("itemTotalGotItCount", isGotit ? 1 : 0);
			item.put("wantitCount", isGotit ? 0 : 1);
			item.put("commentsCount", 0);
			item.put("likesCount", 0);
			item.put("gotit", isGotit);
			item.put("wantit", !isGotit);
			item.put("source", true);
			item.put("lastComment", "");
			item.put("itemCurrencyType", "₪");
			item.put("user", Users.getCurrent());
			if (categories != null)
				item.put("categories", new ArrayList<String>(categories));

			// Delivery fields apply only to store users. A cost is stored when U.parseFloat of it
			// is above -1, so a cost of 0 is kept.
			if (Users.getCurrent().getBoolean("isStore")) {
				if (deliveryCost != null && (U.parseFloat(deliveryCost)) > -1) {
					item.put("shippingPrice", deliveryCost);
				}
				if (dtdCost != null && (U.parseFloat(dtdCost)) > -1) {
					item.put("doorToDoorPrice", dtdCost);
				}
				item.put("canPickup", canPickup);
			}

			// The first save assigns the objectId, which the item needs before it can point to
			// itself as its own sourceItem in the second save.
			Parse.save(item, true);
			item.put("sourceItem", item);
			item.put("hasProperties", properties != null && !properties.isEmpty());

			if (itemOfferMinPrice > 0.0f)
				item.put("offerMinimumPrice", itemOfferMinPrice);
			Parse.save(item, false);
			// Adds the id to the matching cached set and saves the gotit or wantit row, so the new
			// item shows as marked at once.
			if (isGotit) {
				gotSet.add(item.getObjectId());

				ParseObject gotit = ParseObject.create("gotit");
				gotit.put("item", item);
				gotit.put("user", Users.getCurrent());
				gotit.put("GOTitFromUser", Users.getCurrent());
				Parse.save(gotit, true);
			} else {
				wantSet.add(item.getObjectId());
				ParseObject want = ParseObject.create("wantit");
				want.put("item", item);
				want.put("user", Users.getCurrent());
				Parse.save(want, true);
			}

			if (properties != null) {
				List<ParseObject> propsPo = new ArrayList<ParseObject>();
				for (String p : properties) {
					ParseObject po = ParseObject.create("ItemProperty");
					po.put("propertyValue", ParseObject.createWithoutData("PropertiesValues", p));
					po.put("itemId", item);
					propsPo.add(po);
				}
				Parse.saveAll(propsPo, true);
			}

		} catch (ParseException ex) {
			System.out.println(ex.toString());
			System.out.println(ex.getMessage());
			item = null;
		}
		return item;
	}

	/**
	 * Fetches the item and rewrites its fields, images and property links. Returns the saved item,
	 * or null if it is missing or a ParseException is thrown.
	 */
	public static ParseObject update(String itemId, Object[] pojoUserPhotos, String name, String price, String link,
									 String comment, String store, Set<String> properties, Set<String> categories, String deliveryCost, String dtdCost, boolean canPickup,
									 float itemOfferMinPrice) {
		ParseObject item = null;
		try {
			item = get(itemId);
			if (item == null)
				return null;
			// The current images are first copied into a scratch object so URLs are resolved
			// against the images as they were. Reading from item itself could miss a file that an
			// earlier slot had already overwritten.
			if (pojoUserPhotos != null && pojoUserPhotos.length > 0) {
				ParseObject oldImages = ParseObject.create("item");
				ItemImageHandler.updateImages(oldImages, item, null);
				ItemImageHandler.updateImages(item, oldImages, pojoUserPhotos);
			}
			item.put("name", name);
			item.put("nameLowercase", name.toLowerCase());
			item.put("price", price);

			// Unlike add, a null link removes any stored URL.
			if (link != null) {
				item.put("itemUrl", link);
			} else {
				item.remove("itemUrl");
			}
			item.put("description", comment);
			if (store != null) {
				item.put("store", store);
				item.put("forsquare", store);//TODO remove this workaround
			}

			// For store users, a cost of -1 or lower removes the stored delivery field instead of
			// leaving the old value.
			if (Users.getCurrent().getBoolean("isStore")) {
				if ((U.parseFloat(deliveryCost)) > -1) {
					item.put("shippingPrice", deliveryCost);
				} else if (item.has("shippingPrice"))
					item.remove("shippingPrice");
				if ((U.parseFloat(dtdCost)) > -1) {
					item.put("doorToDoorPrice", dtdCost);
				} else if (item.has("doorToDoorPrice"))
					item.remove("doorToDoorPrice");
				item.put("canPickup", canPickup);
			}
			item.put("hasProperties", properties != null && !properties.isEmpty());
			if (categories != null)
				item.put("categories", new ArrayList<String>(categories));

			// A minimum offer price of zero or less removes the field.
			if (itemOfferMinPrice > 0.0f)
				item.put("offerMinimumPrice", itemOfferMinPrice);
			else if (item.containsKey("offerMinimumPrice"))
				item.remove("offerMinimumPrice");

			Parse.save(item, false);

			// replace the old category links and item properties
			ParseQuery<ParseObject> oldCatsQuery = ParseQuery.getQuery("HashItem");
			// The existing HashItem and ItemProperty rows of the item are deleted; properties are
			// then recreated from the given set.
			oldCatsQuery.whereEqualTo("itemID", item);
			Parse.deleteAll(Parse.find(oldCatsQuery));

			ParseQuery<ParseObject> oldPropsQuery = ParseQuery.getQuery("ItemProperty");
			oldPropsQuery.whereEqualTo("itemId", item);
			Parse.deleteAll(Parse.find(oldPropsQuery));

			if (properties != null) {
				List<ParseObject> propsPo = new ArrayList<ParseObject>();
				for (String p : properties) {
					ParseObject po = ParseObject.create("ItemProperty");
					po.put("propertyValue", ParseObject.createWithoutData("PropertiesValues", p));
					po.put("itemId", item);
					propsPo.add(po);
				}
				Parse.saveAll(propsPo, true);
			}
		} catch (ParseException ex) {
			System.out.println(ex.toString());
			System.out.println(ex.getMessage());
			item = null;
		}
		return item;
	}

	/**
	 * Soft delete: flags isDeleted on a pointer without fetching the item, which the listing
	 * queries here filter out.
	 */
	public static ParseObject delete(String itemId) {
		try {
			ParseObject item = getEmpty(itemId);
			item.put("isDeleted", true);
			Parse.save(item, false);
			return item;
		} catch (ParseException ex) {
			System.out.println(ex.toString());
			System.out.println(ex.getMessage());
			return null;
		}
	}

	/**
	 * Sets soldOut to the opposite of the state the caller passes in, so the toggle depends on the
	 * caller's view being current.
	 */
	public static ParseObject soldOut(String itemId, boolean currentState) {
		try {
			ParseObject item = get(itemId);
			if (item == null)
				return null;
			item.put("soldOut", !currentState);
			Parse.save(item, false);
			return item;
		} catch (ParseException ex) {
			System.out.println(ex.toString());
			System.out.println(ex.getMessage());
			return null;
		}
	}

	/**
	 * Replaces the current user's vote on an item, then stores fresh hot and not totals on the
	 * item. Returns the item, or null if it is missing or a ParseException is thrown.
	 */
	public static ParseObject hotOrNot(String itemId, boolean hot) {
		try {
			ParseObject item = get(itemId);
			if (item == null)
				return null;
			// The id is cleared from both cached sets before being added to one, so it never stays
			// in both.
			hotSet.remove(itemId);
			notHotSet.remove(itemId);

			ParseQuery<ParseObject> query = ParseQuery.getQuery("HotOrNot");
			query.whereEqualTo("item", getEmpty(itemId));
			query.whereEqualTo("user", Users.getCurrent());

			List<ParseObject> results = Parse.find(query);
			// The first existing vote of this user on the item is deleted before the new one is
			// saved.
			if (!results.isEmpty()) {
				ParseObject hotOrNot = results.get(0);
				Parse.delete(hotOrNot);
			}

			if (hot) {
				hotSet.add(itemId);
				ParseObject hotOrNot = ParseObject.create("HotOrNot");
				hotOrNot.put("item", item);
				hotOrNot.put("user", Users.getCurrent());
				hotOrNot.put("hot", true);
				hotOrNot.put("not", false);
				Parse.save(hotOrNot, true);
			} else {
				notHotSet.add(itemId);
				ParseObject hotOrNot = ParseObject.create("HotOrNot");
				hotOrNot.put("item", item);
				hotOrNot.put("user", Users.getCurrent());
				hotOrNot.put("hot", false);
				hotOrNot.put("not", true);
				Parse.save(hotOrNot, true);
			}

			// Totals are recounted from the rows after the new vote is saved, so it is included.
			// For example, 3 hot rows and 1 not row store hot 3 and not 1.
			ParseQuery<ParseObject> hots = ParseQuery.getQuery("HotOrNot");
			hots.whereEqualTo("item", getEmpty(itemId));
			hots.whereEqualTo("hot", true);
			item.put("hot", Parse.count(hots));

			ParseQuery<ParseObject> notHots = ParseQuery.getQuery("HotOrNot");
			notHots.whereEqualTo("item", getEmpty(itemId));
			notHots.whereEqualTo("not", true);
			item.put("not", Parse.count(notHots));

			Parse.save(item, false);

			return item;
		} catch (ParseException ex) {
			System.out.println(ex.toString());
			System.out.println(ex.getMessage());
			return null;
		}
	}

	/**
	 * Builds, without running, a query for every active Featured row of the given type, ordered by
	 * the order field.
	 */
	public static ParseQuery<ParseObject> selectFeaturedQuery(int type) {
		ParseQuery<ParseObject> query = ParseQuery.getQuery("Featured");
		query.include("item");
		query.include("item.user");
		query.include("item.sourceItem");
		query.include("item.sourceItem.user");
		query.whereEqualTo("type", type);
		query.whereEqualTo("isActive", true);
		query.setSkip(0);
		query.setLimit(Integer.MAX_VALUE);

		// Store users and users with no gender see every row. Users whose gender is "male" do not
		// see rows with filter 1, and any other gender does not see rows with filter 0.
		if (!Users.getCurrent().getBoolean("isStore") && Users.getCurrent().containsKey("gender"))
			if ("male".equals(Users.getCurrent().getString("gender")))
				query.whereNotEqualTo("filter", 1);
			else
				query.whereNotEqualTo("filter", 0);

		query.orderByAscending("order");
		return query;
	}

	/**
	 * Runs the same Featured query as selectFeaturedQuery, but with paging, the row's user
	 * included, and a null check on the current user. Returns the Featured rows themselves.
	 */
	public static List<ParseObject> selectFeatured(int type, int skip, int limit) {
		List<ParseObject> results = null;
		try {
			ParseQuery<ParseObject> query = ParseQuery.getQuery("Featured");
			query.include("user");
			query.include("item");
			query.include("item.user");
			query.include("item.sourceItem");
			query.include("item.sourceItem.user");
			query.whereEqualTo("type", type);
			query.whereEqualTo("isActive", true);
			query.setSkip(skip);
			query.setLimit(limit);

			if (Users.getCurrent() != null && !Users.getCurrent().getBoolean("isStore")
					&& Users.getCurrent().containsKey("gender"))
				if ("male".equals(Users.getCurrent().getString("gender")))
					query.whereNotEqualTo("filter", 1);
				else
					query.whereNotEqualTo("filter", 0);

			query.orderByAscending("order");
			results = Parse.find(query);
		} catch (ParseException ex) {
		}
		return results;
	}

	/**
	 * Returns the items linked from active Featured rows, in the rows' order. whereExists keeps
	 * out rows that have no item.
	 */
	public static List<ParseObject> selectFeaturedItems(int type, int genderType, int skip, int limit) {
		List<ParseObject> results = null;
		try {
			ParseQuery<ParseObject> query = ParseQuery.getQuery("Featured");
			query.include("item");
			query.include("item.user");
			query.include("item.sourceItem");
			query.include("item.sourceItem.user");
			query.whereExists("item");
			query.whereEqualTo("type", type);
			query.whereEqualTo("isActive", true);
			// genderType 1 leaves out rows with filter 0 (women), 2 leaves out rows with filter 1
			// (men), and other values keep all rows.
			switch (genderType) {
				case 1:
					query.whereNotEqualTo("filter", 0); // women
					break;
				case 2:
					query.whereNotEqualTo("filter", 1); // men
					break;
				default:
					break; // all items
			}
			query.setSkip(skip);
			query.setLimit(limit);
			query.orderByAscending("order");
			List<ParseObject> res = query.find();
			// The array keeps the Featured order, and the list returned by Arrays.asList has a
			// fixed size.
			ParseObject[] items = new ParseObject[res.size()];
			for (int i = 0; i < items.length; ++i)
				items[i] = res.get(i).getParseObject("item");

			results = Arrays.asList(items);
		} catch (ParseException ex) {
		}
		return results;
	}
}
