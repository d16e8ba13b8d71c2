/*
 * Looks up nearby venue names from the Foursquare venues search by building a request URL from
 * string resources and the caller's location and query. It then reads the names out of the JSON
 * reply. The location lookup keeps the last location and its result in static fields, so repeated
 * calls for the same location skip the network. The name search always fetches. Both methods
 * return an empty array when the reply cannot be parsed as JSON.
 */
package com.quarano.logic.utils;

import android.net.Uri;

import com.quarano.R;
import com.quarano.U;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Foursquare {

	/**
	 * Built once, when the class loads, from the API version and client credentials held in string
	 * resources, so changing those resources takes effect only on the next class load; callers
	 * append "&ll=" and optionally "&query=".
	 */
	private static final String BASE_URL = U.s(R.string.foursquare_base_url) + "&v=" + U.s(R.string.foursquare_version) + "&client_id=" + U.s(R.string.foursquare_client_id) + "&client_secret=" + U.s(R.string.foursquare_client_secret);

	/**
	 * Cache key for places: the location string of the most recent lookup attempt, set even if
	 * that attempt later fails.
	 */
	private static String lastLl = null;
	/**
	 * Cached names for lastLl; it stays null after a failed parse, so the next call for the same
	 * location fetches again rather than reusing a failure.
	 */
	private static String[] places = null;

	/**
	 * Returns the cached array itself, not a copy, so callers that change its elements change the
	 * cache.
	 */
	public static String[] getPlacesByLocation(String ll, boolean forceUpdate) {
		String[] result = places;
		// A fetch happens when nothing is cached, the caller forces it, or the location string
		// differs by exact text comparison, so "1.0,2.0" and "1.00,2.00" count as different
		// locations.
		if (lastLl == null || places == null || forceUpdate || !lastLl.equals(ll)) {
			try {
				lastLl = ll;
				// Cleared before the request so a parse failure leaves no stale names paired with
				// the new lastLl.
				places = null;
				String data = new String(U.getBytesFromUrl(BASE_URL + "&ll=" + ll));

				// The JSON object is parsed from the reply with its first two and last two
				// characters cut off; only JSONException is caught, so other failures such as a
				// reply shorter than four characters propagate to the caller.
				JSONArray venues = new JSONObject(data.substring(2, data.length() - 2)).getJSONObject("response").getJSONArray("venues");

				places = new String[venues.length()];
				for (int i = 0; i < venues.length(); i++) {
					places[i] = venues.getJSONObject(i).getString("name");
				}
				result = places;

			} catch (JSONException ex) {
				System.out.println(ex.toString());
				System.out.println(ex.getMessage());
				// The empty result is returned but not cached, because places was already set to
				// null above.
				result = new String[0];
			}

		}

		return result;

	}

	/**
	 * forceUpdate is accepted but nothing is cached here; every call makes a request, with the
	 * name URI-encoded into the query parameter.
	 */
	public static String[] getPlacesByName(String ll, String name, boolean forceUpdate) {
		String[] names = null;

		try {
			String data = new String(U.getBytesFromUrl(BASE_URL + "&ll=" + ll + "&query=" + Uri.encode(name)));
			JSONArray venues = new JSONObject(data.substring(2, data.length() - 2)).getJSONObject("response").getJSONArray("venues");

			// The result is capped at 40 names; for example, 55 venues give an array of 40 taken
			// from the first 40 venues in reply order.
			names = new String[Math.min(venues.length(), 40)];
			for (int i = 0; i < names.length; i++) {
				names[i] = venues.getJSONObject(i).getString("name");
			}

		} catch (JSONException ex) {
			System.out.println(ex.toString());
			System.out.println(ex.getMessage());
			names = new String[0];
		}

		return names;
	}

}
