/*
 * Static map from request instances to the views built for them, kept for reuse. Lookups depend on
 * RequestInstance's equals and hashCode. Removals can target one instance, every instance of a
 * request, or the instances whose leading arguments match.
 */
package com.quarano.gui.screens;

import android.view.View;

import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;

import java.util.HashMap;
import java.util.Map;

public class ScreenCache {
	private final static Map<RequestInstance, View> cache = new HashMap<RequestInstance, View>();
	
	public static View get(RequestInstance req) {
		return cache.get(req);
	}
	public static void put(RequestInstance req, View view) {
		cache.put(req, view);
	}
	public static void remove(RequestInstance req) {
		cache.remove(req);
	}
	public static void remove(Requests r) {
		boolean success = true;
		// Each removal breaks out and restarts the scan, since changing the map while iterating
		// its key set would throw ConcurrentModificationException.
		while (success) {
			success = false;
			for (RequestInstance req : cache.keySet()) {
				if (req.request == r) {
					cache.remove(req);
					success = true;
					break;
				}
			}
		}
	}
	public static void remove(Requests r, Object ...args) {
		boolean success = true;
		while (success) {
			success = false;
			for (RequestInstance req : cache.keySet()) {
				// Arguments match as a prefix, compared by toString: args ("a") removes an entry
				// with ("a", 2) but not one with ("b").
				if (req.request == r && args.length <= req.args.length) {
					boolean found = true;
					for (int i = 0; i < args.length; ++i) {
						if (!args[i].toString().equals(req.args[i].toString())) {
							found = false;
							break;
						}
					}
					if (found) {
						cache.remove(req);
						success = true;
						break;
					}
				}
			}
		}
	}
	public static void clear() {
		cache.clear();
	}
}
