/*
 * Keeps in-memory caches of the users and hashtag categories the current user follows, and changes
 * those follows on the server. updateFollowing rebuilds every cache and then sets isUpdated.
 * follow, unfollow, followCat and unfollowCat edit the server rows and patch the caches in place.
 * selectFollowers and selectFollowing page through follow rows for any user without touching the
 * caches.
 */
package com.quarano.server.parse;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Follow {
	/**
	 * Followed users in the order the server returned them; follow appends new targets at the end.
	 */
	public static final List<ParseUser> followingList = new ArrayList<ParseUser>();
	/**
	 * The same users ordered by next birthday; only updateFollowing refills this list.
	 */
	public static final List<ParseUser> sortedByBirthdayList = new ArrayList<ParseUser>();
	public static final Set<String> followingSet = new HashSet<>();
	public static final Set<String> categoriesFollowingSet = new HashSet<>();
	
	/**
	 * Set to true at the end of every updateFollowing call, whether it succeeded or not.
	 */
	public static boolean isUpdated = false;
	
	/**
	 * Rebuilds all following caches from the server. When a query fails the caches keep what
	 * they held, and isUpdated still becomes true.
	 */
	public static void updateFollowing() {
		try {
			List<ParseUser> following = new ArrayList<ParseUser>();
			Set<String> followingIds = new HashSet<String>();
			
			int i = 0;
			// Reads follow rows in pages of 1000, and a page smaller than 1000 ends the loop.
			// Example: 2,350 follows yield pages of 1000, 1000 and 350, read with skip 0, 1000 and
			// 2000.
			while (true) {
				ParseQuery<ParseObject> query = ParseQuery.getQuery("userFollow");
				query.include("targetUser");
				query.whereEqualTo("user", Users.getCurrent());
				query.setSkip(i);
				query.setLimit(1000);
				List<ParseObject> f = Parse.find(query);
				// A null page also ends paging, keeping whatever the earlier pages collected.
				if (f == null) {
					break;
				}
				for (ParseObject obj : f) {
					following.add(obj.getParseUser("targetUser"));
					followingIds.add(obj.getParseUser("targetUser").getObjectId());
				}
				if (f.size() != 1000) {
					break;
				}
				i += 1000;
			}
			
			ParseQuery<ParseObject> query = ParseQuery.getQuery("CategoryFollow");
			query.include("categoryHash");
			query.whereEqualTo("user", Users.getCurrent());
			query.setLimit(Integer.MAX_VALUE);

			Set<String> categories = new HashSet<String>();
			
			List<ParseObject> catFollowings = Parse.find(query);
			for (ParseObject cf : catFollowings) {
				categories.add(cf.getParseObject("categoryHash").getObjectId());
			}
			
			// Sort by next upcoming birthday; birthdays are compared within the year 2000
			ParseUser[] array = following.toArray(new ParseUser[0]);
			// today is the current month and day at midnight, moved into the year 2000 so that it
			// can be compared with stored birthdays.
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date(System.currentTimeMillis()));
			cal.set(Calendar.YEAR, 2000);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			final Date today = cal.getTime();
			// Users without a birthday sort after every upcoming one.
			final Date noBirthday = new Date(Long.MAX_VALUE);
			Arrays.sort(array, new Comparator<ParseUser>() {
				@Override
				public int compare(ParseUser o1, ParseUser o2) {
					Date date1 = o1.getDate("birthdayWithoutYear");
					// Example: on 10 March, a 5 January birthday lies before today. It is shifted
					// 365 days to 4 January 2001, because 2000 is a leap year, so it sorts after a
					// 20 March birthday. A 10 March birthday equals today and is not shifted.
					if (date1 == null) {
						date1 = noBirthday;
					} else if (today.compareTo(date1) > 0) {
						// Already passed this year: move one year ahead
						date1 = new Date(date1.getTime() + 365L * 24 * 60 * 60 * 1000);
					}
					Date date2 = o2.getDate("birthdayWithoutYear");
					if (date2 == null) {
						date2 = noBirthday;
					} else if (today.compareTo(date2) > 0) {
						date2 = new Date(date2.getTime() + 365L * 24 * 60 * 60 * 1000);
					}
					return date1.compareTo(date2);
				}
			 });
			// All four caches are swapped in together after every server read, so the users and
			// categories come from the same refresh. followingList keeps server order, and only
			// sortedByBirthdayList gets the sorted array.
			followingList.clear();
			followingList.addAll(following);
			followingSet.clear();
			followingSet.addAll(followingIds);
			categoriesFollowingSet.clear();
			categoriesFollowingSet.addAll(categories);
			sortedByBirthdayList.clear();
			sortedByBirthdayList.addAll(Arrays.asList(array));
		} catch (ParseException e) {
		}

		isUpdated = true;
	}
	
	/**
	 * Any Throwable, not just ParseException, is swallowed, and the method returns null.
	 */
	public static ParseObject follow(String targetId) {
		try {
			ParseQuery<ParseObject> query = ParseQuery.getQuery("userFollow");
			query.whereEqualTo("user", Users.getCurrent());
			query.whereEqualTo("targetUser", Users.getEmpty(targetId));
			List<ParseObject> f = Parse.find(query);
			// A follow row is created only when none exists. If one already exists, or the lookup
			// returns null, the method returns null.
			if (f != null && f.isEmpty()) {
				ParseObject object = ParseObject.create("userFollow");
				object.put("user", Users.getCurrent());
				object.put("targetUser", Users.getEmpty(targetId));
				Parse.save(object,  true);
				// A cloud function recomputes the follower and following counters for both the
				// current user and the target.
				Parse.callFunction("updateUserCounters", "userObjectId", Users.getCurrent().getObjectId());
				Parse.callFunction("updateUserCounters", "userObjectId", targetId);
				
				// Any earlier entry for the target is removed before appending, so followingList
				// holds that user once. sortedByBirthdayList is not touched until the next
				// updateFollowing.
				ParseUser first = null;
				for (ParseUser user : followingList) {
					if (user.getObjectId().equals(targetId)) {
						first = user;
						break;
					}
				}
				if (first != null) {
					followingList.remove(first);
				}
				followingSet.add(object.getParseObject("targetUser").getObjectId());
				followingList.add(object.getParseUser("targetUser"));
				
				return object;
			}
		} catch (Throwable e) {
		}
		
		return null;
	}
	public static ParseObject unfollow(String targetId) {
		ParseObject deleted = null;
		try {
			ParseQuery<ParseObject> query = ParseQuery.getQuery("userFollow");
			query.whereEqualTo("user", Users.getCurrent());
			query.whereEqualTo("targetUser", Users.getEmpty(targetId));
			List<ParseObject> f = Parse.find(query);
			if (!f.isEmpty()) {
				ParseObject object = f.get(0);
				Parse.delete(object);
				
				Parse.callFunction("updateUserCounters", "userObjectId", Users.getCurrent().getObjectId());
				Parse.callFunction("updateUserCounters", "userObjectId", targetId);
				deleted = object;
			}

			// The local caches are cleaned even when no server row existed. Breaking right after
			// the remove stops iteration over the list that was just modified.
			for (ParseUser pu : followingList) {
				if (pu.getObjectId().equals(targetId)) {
					followingSet.remove(pu.getObjectId());
					followingList.remove(pu);
					break;
				}
			}
		} catch (ParseException e) {
		}
		// Returns the deleted row, or null when there was none or a ParseException occurred.
		return deleted;
	}
	
	public static ParseObject followCat(String tagId) {
		try {
			ParseQuery<ParseObject> query = ParseQuery.getQuery("CategoryFollow");
			query.whereEqualTo("user", Users.getCurrent());
			query.whereEqualTo("categoryHash", ParseObject.createWithoutData("Hashtags", tagId));
			List<ParseObject> f = Parse.find(query);
			// A category follow is created only if none exists; otherwise the method returns null
			// without changing categoriesFollowingSet.
			if (f.isEmpty()) {
				ParseObject object = ParseObject.create("CategoryFollow");
				object.put("user", Users.getCurrent());
				object.put("categoryHash", ParseObject.createWithoutData("Hashtags", tagId));
				Parse.save(object,  true);
				categoriesFollowingSet.add(tagId);

				return object;
			}
		} catch (ParseException e) {
		}
		return null;
	}
	public static ParseObject unfollowCat(String catId) {
		try {
			ParseQuery<ParseObject> query = ParseQuery.getQuery("CategoryFollow");
			query.whereEqualTo("user", Users.getCurrent());
			query.whereEqualTo("categoryHash", ParseObject.createWithoutData("Hashtags", catId));
			List<ParseObject> f = Parse.find(query);
			if (!f.isEmpty()) {
				ParseObject object = f.get(0);
				Parse.delete(object);
				categoriesFollowingSet.remove(catId);
				return object;
			}
			// With no row on the server, the tag id is still dropped from the local set.
			categoriesFollowingSet.remove(catId);
		} catch (ParseException e) {
		}
		
		return null;
	}

	public static List<ParseObject> selectFollowers(String userid, int skip, int limit) {
		List<ParseObject> results = null;
		try {
			ParseQuery<ParseObject> query = ParseQuery.getQuery("userFollow");
			query.whereEqualTo("targetUser", Users.getEmpty(userid));
			query.include("user");
			query.orderByDescending("createdAt");
			query.setSkip(skip);
			query.setLimit(limit);
			results = Parse.find(query);
		} catch (ParseException e) {
			// Failures are printed and the method returns null, unlike Comments.select, which
			// returns an empty list.
			System.out.println(e);
		}
		return results;
	}
	
	public static List<ParseObject> selectFollowing(String userid, int skip, int limit) {
		List<ParseObject> results = null;
		try {
			ParseQuery<ParseObject> query = ParseQuery.getQuery("userFollow");
			query.whereEqualTo("user", Users.getEmpty(userid));
			query.include("targetUser");
			query.orderByDescending("createdAt");
			query.setSkip(skip);
			query.setLimit(limit);
			results = Parse.find(query);
		} catch (ParseException e) {
			System.out.println(e);
		}
		return results;
	}
}
