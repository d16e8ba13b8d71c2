/*
 * Wraps Graph API and dialog calls for the current login. It fetches the user profile and friend
 * lists, sends app invitations, shares a link and reports whether a valid token exists. Graph
 * responses are turned into plain maps by json2Map.
 */
package com.quarano.utils;

import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.facebook.internal.WebDialog;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.quarano.U;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Facebook {
	public static Map<String, Object> me() {
        GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "me",
                null,
                HttpMethod.GET
        );
        // executeAndWait blocks the calling thread until the response arrives.
        return json2Map(request.executeAndWait().getJSONObject());
    }

	public static Map<String, Object>[] friends() {
		@SuppressWarnings("unchecked")
		Map<String, Object>[] result = null;
		{
			try {
				GraphRequest request = new GraphRequest(
						AccessToken.getCurrentAccessToken(),
						"me/friends/",
						null,
						HttpMethod.GET
				);
				// Any failure, including an error response without a JSON body or a "data" array,
				// is caught below and returns null rather than an empty array.
				JSONArray ja = request.executeAndWait().getJSONObject().getJSONArray("data");
				result = new Map[ja.length()];
				for (int i = 0; i < result.length; i++) {
					result[i] = json2Map(ja.getJSONObject(i));
				}
			} catch (Exception e) {
				result = null;
			}
		}
		return result;
	}

	public static Map<String, Object>[] invitableFriends() {
		@SuppressWarnings("unchecked")
		Map<String, Object>[] result = null;
		{
			try {
				GraphRequest request = new GraphRequest(
						AccessToken.getCurrentAccessToken(),
						"me/invitable_friends/",
						null,
						HttpMethod.GET
				);
				JSONArray ja = request.executeAndWait().getJSONObject().getJSONArray("data");
				result = new Map[ja.length()];
				for (int i = 0; i < result.length; i++) {
					result[i] = json2Map(ja.getJSONObject(i));
					// The nested picture.data.url value overwrites the converted "picture" map, so
					// each entry's picture becomes a plain URL string.
					result[i].put("picture", ja.getJSONObject(i).getJSONObject("picture").getJSONObject("data").getString("url"));
				}
			} catch (Exception e) {
				result = null;
			}
		}
		return result;
	}

	public static void friendsRequest(Object... to) {
		Bundle params = new Bundle();
		params.putString("message", "Join GOTit App");
		params.putString("title", "Join GOTit App");
		StringBuilder sb = new StringBuilder();
		// At least one recipient is required, because to[0] is read unconditionally; ids are
		// joined with commas, so "a", "b" and "c" become "a,b,c".
		sb.append(to[0]);
		for (int i = 1; i < to.length; i++)
			sb.append(',').append(to[i]);
		params.putString("to", sb.toString());

		// The completion listener does nothing, so the caller is not told whether the request was
		// sent or cancelled.
		new WebDialog.Builder(U.getContext(), "apprequests/", params).setOnCompleteListener(new WebDialog.OnCompleteListener() {
			@Override
			public void onComplete(Bundle bundle, FacebookException e) {
			}
		}).build().show();
	}

	public static boolean share(String name, String title, String message, String description, String picture, String link) {
		final ShareDialog shareDialog = new ShareDialog(U.getActivity());
		boolean result;
		// Returns false without showing anything when the device cannot show a link share dialog;
		// true means only that the dialog was opened.
		if (ShareDialog.canShow(ShareLinkContent.class)) {
			ShareLinkContent linkContent = new ShareLinkContent.Builder()
					.setImageUrl(Uri.parse(picture))
					.setContentTitle(title)
					.setContentDescription(description)
					.setRef(name)
					.setContentUrl(Uri.parse(link))
					.build();
			shareDialog.show(linkContent);
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Converts recursively: nested objects become maps and arrays become Object arrays whose
	 * object elements are converted too.
	 */
	private static Map<String, Object> json2Map(JSONObject json) {
		Map<String, Object> map  = new HashMap<>();
		try {
			for (Iterator<String> keys = json.keys(); keys.hasNext();) {
				String k = keys.next();
				Object o = json.get(k.toString());
				// Array elements that are neither objects nor null are stored as is, so
				// JSONObject.NULL placeholders pass through unchanged.
				if (o instanceof JSONArray) {
					JSONArray ja = (JSONArray)o;
					Object[] arr = new Object[ja.length()];
					for (int i = 0; i < arr.length; i++) {
						o = ja.get(i);
						if (o instanceof JSONObject) {
							arr[i] = json2Map((JSONObject) o);
						} else if (o != null) {
							arr[i] = o;
						}
					}
					map.put(k.toString(), arr);
				} else if (o instanceof JSONObject) {
					map.put(k.toString(), json2Map((JSONObject) o));
				} else if (o != null) {
					map.put(k.toString(), o);
				}
			}
		} catch (JSONException e) {
		}
		return map;
	}

	public static boolean isConnected() {
        // Connected means a token exists and has not expired; the token is read twice.
        return (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired());
    }
}
