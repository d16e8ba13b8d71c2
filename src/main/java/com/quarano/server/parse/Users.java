/*
 * Static helpers around the Parse SDK's ParseUser, covering the signed-in account and lookups of
 * other users. Login, registration and the update methods work on the SDK's cached current user:
 * they set fields with put and then persist them through Parse.save. Registration also calls
 * Parse.attachToInstalation and then autoFollow, which reads the new user back through getCurrent.
 * The select methods build ParseQuery objects paged by skip and limit, and most of them catch
 * ParseException, print it and return null or false. The only shared state is oldParseUser, a
 * snapshot taken by getCurrentRefreshed that getCurrent falls back to when the SDK has no current
 * user.
 */
package com.quarano.server.parse;

import com.quarano.R;
import com.quarano.U;
import com.quarano.gui.dialogs.LoadingDialog;
import com.quarano.server.requests.ServerRequests;
import com.quarano.server.requests.handlers.others.UpdateFbidsHandler;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import bolts.Continuation;
import bolts.Task;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class Users {
	
	/**
	 * Returns true only when both the blocking SDK login and Parse.attachToInstalation finish
	 * without a ParseException. If the login succeeds but attaching throws, the result is false
	 * even though the SDK session is already logged in.
	 */
	public static boolean login(String username, String password){
		boolean result = false;
		try {
			ParseUser.logIn(username, password);
			Parse.attachToInstalation();
			result = true;
		} catch (ParseException e) {
		}

		return result;
	}
	
	/**
	 * Logs out first. Detaching from the installation happens afterwards, and only when the flag
	 * is true.
	 */
	public static void logout(boolean deattachFromInstallation){
		ParseUser.logOut();
		
		if(deattachFromInstallation){
			Parse.deattachFromInstalation();
		}
	}
	
	/**
	 * Checks only the SDK cache, so this can be false while getCurrent still returns the
	 * oldParseUser snapshot.
	 */
	public static boolean isLoggedin(){
		boolean result = ParseUser.getCurrentUser()!=null;
		return result;
	}
	
	/**
	 * Set only by getCurrentRefreshed and never cleared in this class, so after a logout
	 * getCurrent keeps returning the last snapshot taken.
	 */
	private static ParseUser oldParseUser = null;

	/**
	 * Prefers the SDK's current user and falls back to oldParseUser only when the SDK has none. It
	 * returns null when both are null.
	 */
	public static ParseUser getCurrent(){
		ParseUser pu = ParseUser.getCurrentUser();
		if (pu==null&&oldParseUser!=null){
			pu = oldParseUser;
		}
		
		return pu;
	}
	
	/**
	 * Expects a logged-in user. It records the pre-fetch user in oldParseUser and then fetches
	 * fresh server data; on a ParseException it returns the cached, unrefreshed object instead.
	 */
	public static ParseUser getCurrentRefreshed(){
		oldParseUser = ParseUser.getCurrentUser();
		ParseUser pu;
		try {
			pu = ParseUser.getCurrentUser().fetch();
		} catch (ParseException e) {
			pu = ParseUser.getCurrentUser();
		}
		
		return pu;
	}
	
	/**
	 * Does not create or fetch user data; only a reference by id.
	 */
	public static ParseUser getEmpty(String userId){
		// Used as a pointer value in queries and puts, as selectReviews and addReview do.
		return ParseUser.createWithoutData(ParseUser.class, userId);
	}
	
	/**
	 * Creates a new user and signs it up. The image and facebookId are put only after signUp, so
	 * each is written by its own extra save. The username is stored lowercased, and name goes to
	 * both name and nameLowercase so that select can prefix-match it. Any ParseException,
	 * including one from autoFollow after the account already exists, reaches the caller as a
	 * RuntimeException carrying the same message.
	 */
	public static ParseUser register( 
			String username, 
			String password, 
			String email, 
			String name,
			String phone,
			String countryCode,
			String countryCurrency,
			String currencySign,
			byte[] image,
			Date birthday,
			String gender,
			boolean isStore,
			String forsquare,
			String facebookId
			){
		ParseUser pu = null;
		try {
			pu = new ParseUser();
			pu.setUsername(username.toLowerCase());
			pu.setPassword(password);
			pu.setEmail(email);
			pu.put("name", name);
			pu.put("nameLowercase", name.toLowerCase());
			pu.put("phone", phone);
			pu.put("countryCode", countryCode);
			pu.put("countryCurrency", countryCurrency);
			pu.put("currencySign", currencySign);
			pu.put("lastVisitNews", new Date(System.currentTimeMillis()));
			if(birthday!=null) {
				pu.put("birthday", birthday);
				// Moves the birthday into the year 2000 so stored dates compare by month and day
				// alone. For example, 14 Mar 1987 becomes 14 Mar 2000 with the same time of day.
				// Because 2000 is a leap year, a 29 Feb birthday stays on 29 Feb.
				Calendar cal = Calendar.getInstance();
				cal.setTime(birthday);
				cal.set(Calendar.YEAR, 2000);
				pu.put("birthdayWithoutYear", cal.getTime());
			}

			// An explicit gender wins. A store without one is stored as female, and a non-store
			// without one gets no gender field, which autoFollow treats as not male.
			if (!U.emptyStr(gender)) pu.put("gender", gender);
			else if(isStore) pu.put("gender", "female");
			
			pu.put("phone", phone);
			pu.put("isStore", isStore);
			pu.put("forsquare", forsquare);
			
			pu.put("gotitCount", 0);
			pu.put("wantitCount", 0);
			// two accounts are followed automatically
			pu.put("followingCount", 2);
			
			// Must succeed before the optional saves below. If it throws, no image or facebookId
			// is written and nothing is attached or followed.
			pu.signUp();
			
			if(image!=null){
				pu.put("image", new ParseFile(image));
				Parse.save(pu, false);
			}
			
			if(facebookId!=null){
				pu.put("facebookId", facebookId);
				Parse.save(pu, false);
			}
			
			// Runs only once the user exists on the server, because autoFollow reads the stored
			// gender through getCurrent.
			Parse.attachToInstalation();
			
			autoFollow();
		} catch (ParseException e) { throw new RuntimeException(e.getMessage(), e); }
		return pu;
	}
	
	/**
	 * Completes registration for a user who is already current, after a Facebook login, by filling
	 * in getCurrent rather than creating a new ParseUser. Every field, image and facebookId
	 * included, is sent in a single Parse.save. Unlike register, the username is stored exactly as
	 * given, not lowercased.
	 */
	public static ParseUser fbRegister( 
			String username, 
			String password, 
			String email, 
			String name,
			String phone,
			String countryCode,
			String countryCurrency,
			String currencySign,
			byte[] image,
			Date birthday,
			String gender,
			boolean isStore,
			String forsquare,
			String facebookId
			){
		ParseUser pu = null;
		try {
			// Precondition: a current user exists, because getCurrent returns null otherwise.
			pu = getCurrent();
			pu.setUsername(username);
			pu.setPassword(password);
			// The email is kept only when '@' appears after the first character. For example,
			// "a@b" is set, while "@b", "ab" and an empty string are skipped.
			if(!U.emptyStr(email) && email.indexOf('@')>0) pu.setEmail(email);
			pu.put("name", name);
			pu.put("nameLowercase", name.toLowerCase());
			pu.put("phone", phone);
			pu.put("countryCode", countryCode);
			pu.put("countryCurrency", countryCurrency);
			pu.put("currencySign", currencySign);
			pu.put("lastVisitNews", new Date(System.currentTimeMillis()));
			if(birthday!=null) {
				pu.put("birthday", birthday);
				Calendar cal = Calendar.getInstance();
				cal.setTime(birthday);
				cal.set(Calendar.YEAR, 2000);
				pu.put("birthdayWithoutYear", cal.getTime());
			}
			if (!U.emptyStr(gender)) pu.put("gender", gender);
			else if(isStore) pu.put("gender", "female");
			pu.put("phone", phone);
			pu.put("isStore", isStore);
			pu.put("forsquare", forsquare);
			if(image!=null)
				pu.put("image", new ParseFile(image));
			
			if(facebookId!=null){
				pu.put("facebookId", facebookId);
			}
			
			pu.put("gotitCount", 0);
			pu.put("wantitCount", 0);
			// two accounts are followed automatically
			pu.put("followingCount", 2);
			
			Parse.save(pu, false);
			
			Parse.attachToInstalation();
			
			autoFollow();
		} catch (ParseException e) { throw new RuntimeException(e.getMessage(), e); }
		return pu;
	}
	
	/**
	 * Chooses the dev or live resource ids depending on whether U.s(R.string.active_configuration)
	 * equals "dev". It then follows a fixed account plus a second one picked by gender: "male"
	 * selects the male id, and any other value, including a missing gender, selects the female id.
	 * A ParseException from either Follow.follow call propagates to the registering method.
	 */
	private static void autoFollow() throws ParseException {
		int secondId, gotId;
		if(U.s(R.string.active_configuration).equals("dev")){
			gotId = R.string.dev_gotit_follow_user_id;
			secondId = "male".equals(getCurrent().getString("gender")) ? R.string.dev_male_follow_user_id : R.string.dev_female_follow_user_id;
			
		}else{
			gotId = R.string.live_gotit_follow_user_id;
			secondId = "male".equals(getCurrent().getString("gender")) ? R.string.live_male_follow_user_id : R.string.live_female_follow_user_id;
		}
		Follow.follow(U.s(gotId));
		Follow.follow(U.s(secondId));
	}
	
	/**
	 * Renames the current user and optionally replaces the image; a null image leaves the stored
	 * one untouched. On a ParseException it prints the exception and returns false.
	 */
	public static boolean update(
			String username, 
			String name,
			byte[] image
			){
		boolean result = false;
		try {
			ParseUser pu = ParseUser.getCurrentUser();
			pu.setUsername(username.toLowerCase());
			pu.put("name", name);
			pu.put("name", name);
			pu.put("nameLowercase", name.toLowerCase());
			if(image!=null){
				pu.put("image", new ParseFile(image));
			}
			Parse.save(pu, false);
			result = true;
		} catch (ParseException ex) {System.out.println(ex.toString()); System.out.println(ex.getMessage());;}
		
		return result;
	}
	
	/**
	 * Rewrites the whole profile of the current user. Unlike the updateAddress methods, every
	 * string argument is put without a null check. Only the birthday fields and the image are
	 * skipped when absent. storeLocation is stored under the forsquare key.
	 */
	public static boolean update(
			String username, 
			String email,
			String name,
			String phone,
			Object[] userPhotoPojos,
			Date birthday,
			String gender,
			boolean isStore,
			String storeLocation,
			String website,
			boolean acceptPayment,
			String payPalEmail,
			String info
			){

		boolean result;
		try {
			ParseUser pu = ParseUser.getCurrentUser();
			pu.setUsername(username.toLowerCase());
			pu.setEmail(email);
			pu.put("name", name);
			pu.put("nameLowercase", name.toLowerCase());
			pu.put("phone", phone);
			if (birthday!=null) {
				pu.put("birthday", birthday);
				Calendar cal = Calendar.getInstance();
				cal.setTime(birthday);
				cal.set(Calendar.YEAR, 2000);
				pu.put("birthdayWithoutYear", cal.getTime());
			}
			pu.put("gender", gender);
			pu.put("phone", phone);
			pu.put("isStore", isStore);
			pu.put("forsquare", storeLocation);
			
			// Only the first element is read, and only when it is a byte array. If the first
			// element is of any other type, the image stays unchanged.
			if(userPhotoPojos!=null && userPhotoPojos.length>0 && userPhotoPojos[0] instanceof byte[]){
				pu.put("image", new ParseFile((byte[]) userPhotoPojos[0]));
			}
			
			pu.put("web", website);
			pu.put("acceptPayPalPayment", acceptPayment);
			pu.put("payPalEmail", payPalEmail);
			pu.put("bio", info);
			
			Parse.save(pu, false);
			result = true;
		} catch (ParseException ex) {System.out.println(ex.toString()); System.out.println(ex.getMessage()); result = false;}
		
		return result;
	}
	
	/**
	 * Partial update: each null argument leaves its stored field as it is, so callers pass null
	 * for parts they do not change. phone and email go to the plain phone and email keys, not to
	 * deliver-prefixed ones.
	 */
	public static boolean updateAddress(
			String firstName, 
			String lastName, 
			String street, 
			String streetNo, 
			String streetApt, 
			String city, 
			String country, 
			String zip, 
			String phone,
			String email
			){
		boolean result = false;
		try {
			ParseUser pu = ParseUser.getCurrentUser();
			if(firstName!=null)
				pu.put("deliverFirstName", firstName);
			if(lastName!=null)
				pu.put("deliverLastName", lastName);
			if(street!=null)
				pu.put("deliverStreet", street);
			if(streetNo!=null)
				pu.put("deliverStreetNumber", streetNo);
			if(streetApt!=null)
				pu.put("deliverStreetApt", streetApt);
			if(city!=null)
				pu.put("deliverCity", city);
			if(country!=null)
				pu.put("deliverCountry", country);
			if(zip!=null)
				pu.put("deliverZipCode", zip);
			if(phone!=null)
				pu.put("phone", phone);
			if(email!=null)
				pu.put("email", email);

			Parse.save(pu, false);
			result = true;
		} catch (ParseException ex) {System.out.println(ex.toString()); System.out.println(ex.getMessage());;}
		
		return result;
	}
	
	/**
	 * Uses the same null-skipping rule, but never touches the names, street number, apartment or
	 * email.
	 */
	public static boolean updateAddress(
			String phone, 
			String street, 
			String city, 
			String country, 
			String zip
			){
		boolean result = false;
		try {
			ParseUser pu = ParseUser.getCurrentUser();
			if(phone!=null)
				pu.put("phone", phone);
			if(street!=null)
				pu.put("deliverStreet", street);
			if(city!=null)
				pu.put("deliverCity", city);
			if(country!=null)
				pu.put("deliverCountry", country);
			if(zip!=null)
				pu.put("deliverZipCode", zip);

			Parse.save(pu, false);
			result = true;
		} catch (ParseException ex) {System.out.println(ex.toString()); System.out.println(ex.getMessage());;}
		
		return result;
	}
	
	/**
	 * Here street decides everything. When street is null nothing is put, and the save still runs.
	 * When street is set, phone, city, country and zip are put even if they are null. Prices are
	 * stored as the given strings, and the parsed number is used only for the check against -1.
	 */
	public static boolean updateAddress(
			String phone, 
			String street, 
			String city, 
			String country, 
			String zip,
			String shippingPrice,
			String dtdPrice,
			boolean canPickup
			){
		boolean result = false;
		try {
			ParseUser pu = ParseUser.getCurrentUser();
			if(street!=null){
				pu.put("phone", phone);
				pu.put("deliverStreet", street);
				pu.put("deliverCity", city);
				pu.put("deliverCountry", country);
				pu.put("deliverZipCode", zip);
				if(shippingPrice!=null && U.parseFloat(shippingPrice)>-1){
					pu.put("shippingPrice", shippingPrice);
				}
				if(dtdPrice!=null && U.parseFloat(dtdPrice)>-1){
					pu.put("doorToDoorPrice", dtdPrice);
				}
				pu.put("canPickup", canPickup);
			}			
			
			// Runs whether or not street was given.
			Parse.save(pu, false);
			result = true;
		} catch (ParseException ex) {System.out.println(ex.toString()); System.out.println(ex.getMessage());;}
		
		return result;
	}
	
	/**
	 * Sets a new password without checking the old one; changePassword is the variant that
	 * re-authenticates first.
	 */
	public static boolean update( 
			String password
	){
		boolean result = false;
		try {
			ParseUser pu = ParseUser.getCurrentUser();
			pu.setPassword(password);
			Parse.save(pu, false);
			result = true;
		} catch (ParseException e) {
		}
		
		return result;
	}
	
	/**
	 * Starts as true and becomes false only when Parse.save throws a ParseException.
	 */
	public static boolean updateBought(){
		boolean result = true;
		try {
			ParseUser pu = ParseUser.getCurrentUser();
			pu.put("bought", true);
			Parse.save(pu, false);
		} catch (ParseException e) {
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Returns null whenever Parse.get throws a ParseException.
	 */
	public static ParseUser get(String userId){
		ParseUser pu = null;
		try {
			pu = Parse.get(ParseUser.getQuery(), userId);
		} catch (ParseException e) {
		}
		return pu;
	}
	
	/**
	 * ParseQuery.getFirst throws when nothing matches, so a missing user and a failed request both
	 * return null. The match is exact, so case matters.
	 */
	public static ParseUser getByUsername(String username){
		ParseUser pu = null;
		try {
			ParseQuery<ParseUser> query = ParseUser.getQuery();
			query.whereEqualTo("username", username);
			pu = query.getFirst();
		} catch (ParseException e) {
		}
		return pu;
	}
	
	/**
	 * Exact match on name, unlike select, which prefix-matches nameLowercase. When several users
	 * share a name, only the first result is returned.
	 */
	public static ParseUser getByName(String name){
		ParseUser pu = null;
		try {
			ParseQuery<ParseUser> query = ParseUser.getQuery();
			query.whereEqualTo("name", name);
			pu = query.getFirst();
		} catch (ParseException e) {
		}
		return pu;
	}
	
	/**
	 * Returns null when no user carries that facebookId or the query fails.
	 */
	public static ParseUser getUserByFbid(String facebookId){
		ParseUser pu = null;
		try {
			ParseQuery<ParseUser> query = ParseUser.getQuery();
			query.whereEqualTo("facebookId", facebookId);
			pu = query.getFirst();
		} catch (ParseException e) {
		}
		return pu;
	}
	
	/**
	 * Links the current user to Facebook in the background and runs the continuation on the UI
	 * thread. complete runs whenever the task is not faulted, which with Bolts includes a
	 * cancelled task.
	 */
	public static void linkToFb(final Runnable complete){
		ParseFacebookUtils.linkWithReadPermissionsInBackground(getCurrent(), U.getActivity(), 
				Arrays.asList("user_about_me", "user_friends", "user_birthday", "email")).continueWith(new Continuation<Void, Void>() {
			@Override
			public Void then(Task<Void> task) {
				// A refused link only takes the loading dialog down.
				if (task.isFaulted()) LoadingDialog.hide();
				else complete.run();
				return null;
			}
		}, Task.UI_THREAD_EXECUTOR);
	}
	
	/**
	 * Result handling is the same as in linkToFb.
	 */
	public static void unlinkFromFb(final Runnable complete){
		ParseFacebookUtils.unlinkInBackground(getCurrent()).continueWith(new Continuation<Void, Void>() {
			@Override
			public Void then(Task<Void> task) {
				if (task.isFaulted()) LoadingDialog.hide();
				else complete.run();
				return null;
			}
		}, Task.UI_THREAD_EXECUTOR);
	}
	
	/**
	 * The term is prefix-matched, so "Ann" finds users whose nameLowercase or usernameLowercase
	 * starts with "ann". With an empty term, both subqueries filter only on isStore, which returns
	 * a page of all users or all stores. Returns null on a ParseException.
	 */
	public static List<ParseUser> select(String term, boolean isStore, int skip, int limit){
		List<ParseUser> results = null;
		
		try {
			ParseQuery<ParseUser> nameQuery = ParseQuery.getQuery(ParseUser.class);
			if(U.emptyStr(term)==false){
				// Matched in lower case against the lowercase fields. The two queries are OR-ed,
				// and skip and limit apply to the combined result.
				nameQuery.whereStartsWith("nameLowercase", term.toLowerCase());
			}
			nameQuery.whereEqualTo("isStore", isStore);
			ParseQuery<ParseUser> usernameQuery = ParseQuery.getQuery(ParseUser.class);
			if(U.emptyStr(term)==false){
				usernameQuery.whereStartsWith("usernameLowercase", term.toLowerCase());
			}
			usernameQuery.whereEqualTo("isStore", isStore);
			// Java cannot create a generic array directly, so a raw ParseQuery array is built and
			// cast before being wrapped as the list ParseQuery.or takes.
			ParseQuery<ParseUser>[] queries = (ParseQuery<ParseUser>[]) new ParseQuery[]{nameQuery, usernameQuery};
			List<ParseQuery<ParseUser>> queryList = Arrays.asList(queries);
			
			ParseQuery<ParseUser> query = ParseQuery.or(queryList);
			query.setSkip(skip);
			query.setLimit(limit);
			results = Parse.find(query);
		} catch (ParseException ex) {System.out.println(ex); System.out.println(ex.getMessage());}
		
		return results;
	}
	
	/**
	 * Returned without running, so callers can execute it themselves. The most-followed stores
	 * come first.
	 */
	public static ParseQuery<ParseUser> selectWantedStoresQuery(int skip, int limit){
		ParseQuery<ParseUser> query = ParseUser.getQuery();
		query.whereEqualTo("isStore", true);
		query.orderByDescending("followersCount");
		query.setSkip(skip);
		query.setLimit(limit);
		
		return query;
	}
	
	/**
	 * Runs that query and returns null on a ParseException.
	 */
	public static List<ParseUser> selectWantedStores(int skip, int limit){
		List<ParseUser> results = null;
		
		try {
			results = Parse.find(selectWantedStoresQuery(skip, limit));
		} catch (ParseException ex) {System.out.println(ex);}
		
		return results;
	}
	
	/**
	 * Reads the like rows for the item and maps each to its user. include("user") makes each row
	 * arrive with its full user, so getParseUser returns loaded data rather than a bare pointer.
	 * The list keeps the row order and has a fixed size because it comes from Arrays.asList.
	 */
	public static List<ParseUser> selectLikers(String itemId, int skip, int limit){
		List<ParseUser> pus = null;
		
		try {
			ParseQuery<ParseObject> query = ParseQuery.getQuery("like");
			query.include("user");
			query.whereEqualTo("item", Items.getEmpty(itemId));
			query.setSkip(skip);
			query.setLimit(limit);
			
			List<ParseObject> results = Parse.find(query);
			ParseUser[] result = new ParseUser[results.size()];
			int i = 0;
			for(ParseObject po: results){
				result[i++] = po.getParseUser("user");
			}
			
			pus = Arrays.asList(result);
		} catch (ParseException ex) {System.out.println(ex);}
		
		return pus;
	}
	
	public static List<ParseUser> selectHighPurchases(int skip, int limit){
		List<ParseUser> results = null;
		
		try {
			ParseQuery<ParseUser> query = ParseUser.getQuery();
			// The threshold comes from Parse.globals. Users whose facebookId is among the fbids
			// held by the UPDATE_FBIDS handler are excluded, since selectFbFriends lists those.
			// whereNotEqualTo keeps users whose hideFromPeople is false or unset.
			query.whereGreaterThanOrEqualTo("numOfPurchases", Parse.globals.getInt("peopleMinPurchases"));
			query.whereNotContainedIn("facebookId", Arrays.asList(((UpdateFbidsHandler)ServerRequests.UPDATE_FBIDS.handler).fbids));
			query.whereNotEqualTo("hideFromPeople", true);
			query.setSkip(skip);
			query.setLimit(limit);
			
			results = Parse.find(query);
		} catch (ParseException ex) {System.out.println(ex);}
		
		return results;
	}
	
	/**
	 * Lists users whose facebookId is among those fbids, skipping hidden users, with the most
	 * recently updated first.
	 */
	public static List<ParseUser> selectFbFriends(int skip, int limit){
		List<ParseUser> results = null;
		
		try {
			ParseQuery<ParseUser> query = ParseUser.getQuery();
			query.whereContainedIn("facebookId", Arrays.asList(((UpdateFbidsHandler)ServerRequests.UPDATE_FBIDS.handler).fbids));
			query.whereNotEqualTo("hideFromPeople", true);
			query.setSkip(skip);
			query.setLimit(limit);
			query.orderByDescending("updatedAt");
			
			results = Parse.find(query);
		} catch (ParseException ex) {System.out.println(ex);}
		
		return results;
	}
	
	/**
	 * ORs the rules of selectHighPurchases and selectFbFriends into one query, so a single page
	 * mixes both groups. The first rule excludes the fbids and the second requires them, so no
	 * user matches both. Ordering, skip and limit apply to the combined result.
	 */
	public static ParseQuery<ParseUser> selectPeopleQuery(int skip, int limit){
		ParseQuery<ParseUser> purchasesQuery = ParseUser.getQuery();
		purchasesQuery.whereGreaterThanOrEqualTo("numOfPurchases", Parse.globals.getInt("peopleMinPurchases"));
		purchasesQuery.whereNotContainedIn("facebookId", Arrays.asList(((UpdateFbidsHandler)ServerRequests.UPDATE_FBIDS.handler).fbids));
		purchasesQuery.whereNotEqualTo("hideFromPeople", true);

		ParseQuery<ParseUser> fbQuery = ParseUser.getQuery();
		fbQuery.whereContainedIn("facebookId", Arrays.asList(((UpdateFbidsHandler)ServerRequests.UPDATE_FBIDS.handler).fbids));
		fbQuery.whereNotEqualTo("hideFromPeople", true);
		
		List<ParseQuery<ParseUser>> queries = Arrays.asList((ParseQuery<ParseUser>[]) new ParseQuery[]{purchasesQuery, fbQuery});
		
		ParseQuery<ParseUser> query = ParseQuery.or(queries);
		query.setSkip(skip);
		query.setLimit(limit);
		query.orderByDescending("updatedAt");
		
		return query;
	}
	
	/**
	 * On any Throwable, including one raised while building the query, this returns an empty
	 * fixed-size list rather than null.
	 */
	public static List<ParseUser> selectPeople(int skip, int limit){
		List<ParseUser> results;
		
		try {
			results = Parse.find(selectPeopleQuery(skip, limit));
		} catch (Throwable e) {
			System.out.println(e);
			results = Arrays.asList(new ParseUser[]{});
		}
		
		return results;
	}
	
	/**
	 * Uses the same row-to-user mapping as selectLikers, over gotit rows.
	 */
	public static List<ParseUser> selectGotit(String itemId, int skip, int limit){
		List<ParseUser> pus = null;
		
		try {
			ParseQuery<ParseObject> query = ParseQuery.getQuery("gotit");
			query.include("user");
			query.whereEqualTo("item", Items.getEmpty(itemId));
			query.setSkip(skip);
			query.setLimit(limit);
			
			List<ParseObject> results = Parse.find(query);
			ParseUser[] result = new ParseUser[results.size()];
			int i = 0;
			for(ParseObject po: results){
				result[i++] = po.getParseUser("user");
			}
			
			pus = Arrays.asList(result);
		} catch (ParseException ex) {System.out.println(ex);}
		
		return pus;
	}
	
	/**
	 * Uses the same row-to-user mapping, over wantit rows.
	 */
	public static List<ParseUser> selectWant(String itemId, int skip, int limit){
		List<ParseUser> pus = null;
		
		try {
			ParseQuery<ParseObject> query = ParseQuery.getQuery("wantit");
			query.include("user");
			query.whereEqualTo("item", Items.getEmpty(itemId));
			query.setSkip(skip);
			query.setLimit(limit);
			
			List<ParseObject> results = Parse.find(query);
			ParseUser[] result = new ParseUser[results.size()];
			int i = 0;
			for(ParseObject po: results){
				result[i++] = po.getParseUser("user");
			}
			
			pus = Arrays.asList(result);
		} catch (ParseException ex) {System.out.println(ex);}
		
		return pus;
	}
	
	/**
	 * Uses the same mapping over GroupUser rows, whose pointer keys are the capitalised User and
	 * Group. The Group pointer is built from the id alone.
	 */
	public static List<ParseUser> selectGroup(String groupId, int skip, int limit){
		List<ParseUser> pus = null;

		try {
			ParseQuery<ParseObject> query = ParseQuery.getQuery("GroupUser");
			query.include("User");
			query.whereEqualTo("Group", ParseObject.createWithoutData("Group", groupId));
			query.setSkip(skip);
			query.setLimit(limit);
			
			List<ParseObject> results = Parse.find(query);
			ParseUser[] result = new ParseUser[results.size()];
			int i = 0;
			for(ParseObject po: results){
				result[i++] = po.getParseUser("User");
			}
			
			pus = Arrays.asList(result);
		} catch (ParseException ex) {System.out.println(ex);}
		
		return pus;
	}
	

	/**
	 * Copies each request's confirmed flag into an isSelected key on the user object itself. This
	 * is a local put and is not saved here.
	 */
	public static List<ParseUser> selectGiftParticipant(String giftId){
		List<ParseObject> requests = Gifts.selectRequests(giftId, true);
		ParseUser[] participants = new ParseUser[requests.size()];
		for(int i=0 ; i<requests.size() ; i++){
			participants[i] = requests.get(i).getParseUser("user");
			participants[i].put("isSelected", requests.get(i).getBoolean("confirmed"));
		}
		
		return Arrays.asList(participants);
	}
	
	private static final Pattern usernamePattern = Pattern.compile("[@]+[A-Za-z0-9-_\\.]+\\b");
	
	public static List<ParseUser> selectByMentionedInText(String text){
		List<ParseUser> pus = null;
		
		try {
			// The set drops repeated mentions, so "@bo and @bo" asks for bo only once.
			Set<String> usernames = new HashSet<String>();
			Matcher matcher = usernamePattern.matcher(text);
			while(matcher.find()){
				String usernameWithAt = matcher.group();
				// substring(1) removes only the first character, so a match of "@@anna" becomes
				// "@anna".
				usernames.add(usernameWithAt.substring(1));
			}
			ParseQuery<ParseUser> query = ParseUser.getQuery();
			// Exact, case-sensitive match on username, so "@Anna" does not find a user stored as
			// anna.
			query.whereContainedIn("username", usernames);
	
			pus = Parse.find(query);
		} catch (ParseException ex) {System.out.println(ex);}
		
		return pus;
	}
	
	/**
	 * Checks the current password by logging in again with the cached username, which also runs
	 * Parse.attachToInstalation. Only on success is the new password set and saved. A wrong
	 * password and a failed save both return false.
	 */
	public static boolean changePassword(String currentPassword, String newPassword) {
		boolean result = false;
		
		ParseUser cu = getCurrent();
		
		if(login(cu.getUsername(), currentPassword)) {
			cu.setPassword(newPassword);
			try {
				Parse.save(cu, false);
				result = true;
			} catch (ParseException e) {}
		}
		
		return result;
	}
	
	public static List<ParseUser> selectFbList(Set<String> fbIds){
		List<ParseUser> results;
		
		try {
			ParseQuery<ParseUser> query = ParseQuery.getQuery(ParseUser.class);
			query.whereContainedIn("facebookId", fbIds);
			// Integer.MAX_VALUE is used as the limit so the requested page is not capped by a
			// small limit here. Returns null on a ParseException.
			query.setLimit(Integer.MAX_VALUE);
			
			results = Parse.find(query);
		} catch (ParseException ex) {System.out.println(ex); results=null;}
		
		return results;
	}
	
	
	/**
	 * Counts the current user's item rows whose isDeleted is not true, which includes rows where
	 * isDeleted is unset. The count overwrites gotitCount.
	 */
	public static void updateItemsCount() {
		try {
			ParseUser pu = getCurrent();
			ParseQuery<ParseObject> query = ParseQuery.getQuery("item");
			query.whereEqualTo("user", pu);
			query.whereNotEqualTo("isDeleted", true);
			
			int cnt = Parse.count(query);
			pu.put("gotitCount", cnt);
			
			Parse.save(pu, false);
		} catch (ParseException ex) {System.out.println(ex); }
	}
	
	/**
	 * Newest first. The include calls bring the author, target and item with each row, so they can
	 * be read without further fetches. Returns null on a ParseException.
	 */
	public static List<ParseObject> selectReviews(String toUserId, int skip, int limit) {
		List<ParseObject> results;
		
		try {
			ParseQuery<ParseObject> query = ParseQuery.getQuery("Feedbacks");
			query.whereEqualTo("userTarget", Users.getEmpty(toUserId));
			query.include("user");
			query.include("userTarget");
			query.include("item");
			query.setSkip(skip);
			query.setLimit(limit);
			query.orderByDescending("createdAt");
				
			results = Parse.find(query);
		} catch (ParseException ex) {System.out.println(ex); System.out.println(ex.getMessage()); results=null;}
		
		return results;
	}

	/**
	 * Creates a Feedbacks row from the current user to a bare pointer built by getEmpty, the same
	 * shape selectReviews matches on. Returns the saved row, or null on a ParseException.
	 */
	public static ParseObject addReview(String storeId, int rating, String feedback) {
		ParseObject result;
		
		try {
			ParseObject po = ParseObject.create("Feedbacks");
			po.put("user", Users.getCurrent());
			po.put("userTarget", Users.getEmpty(storeId));
			po.put("rating", rating);
			po.put("feedbackString", feedback);

			Parse.save(po, true);
			result = po;
		} catch (ParseException ex) {System.out.println(ex); System.out.println(ex.getMessage()); result = null;}
		
		return result;
	}

	/**
	 * Records a push open as a PushClicks row. With uri present, campaign is set only when cn
	 * exists. With typeOfPush and no uri, campaign is "-1" and uri holds the typeOfPush value.
	 * With neither, campaign is "00" and no uri is stored. ParseException and JSONException are
	 * both printed and dropped.
	 */
	public static void pushClick(JSONObject jsonObject) {
		try {
			ParseObject pc = ParseObject.create("PushClicks");
			
			if(jsonObject.has("uri")){
				pc.put("uri", jsonObject.get("uri"));
				if(jsonObject.has("cn"))
					pc.put("campaign", jsonObject.get("cn"));
				
			}else if(jsonObject.has("typeOfPush")){
				pc.put("campaign", "-1");
				pc.put("uri", jsonObject.get("typeOfPush"));
				
			}else{
				pc.put("campaign", "00");
			}
			
			if(jsonObject.has("alert")){
				pc.put("message", jsonObject.get("alert"));
			}
			
			// Clicks without a user are still saved, just without a user pointer.
			if(Users.getCurrent()!=null)
				pc.put("user", Users.getCurrent());
			
			Parse.save(pc, true);
		} catch (ParseException ex) {System.out.println(ex); System.out.println(ex.getMessage());} catch (JSONException ex) {System.out.println(ex); System.out.println(ex.getMessage());}
	}
}
