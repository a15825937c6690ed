/*
 * Orders session JSON by its last-session time, newest first; compare parses both items again from
 * toString on every call, so they must be JSONObjects or JSON text.
 */
package com.mivatec.skin.util;

import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sorts session items newest first by comparing their RelationShip.Last_Session_Time strings as
 * text; a missing key or bad JSON compares as equal.
 */
public class LastSessionComparator implements Comparator {

	@Override
	public int compare(Object o1, Object o2) {
		int result = 0;
		try {
			JSONObject p1 = new JSONObject(o1.toString()).optJSONObject("RelationShip");
			JSONObject p2 = new JSONObject(o2.toString()).optJSONObject("RelationShip");
			// Both items need RelationShip and its time, or they tie, and a stable sort keeps
			// their relative order.
			if (p1 != null && p2 != null && p1.has("Last_Session_Time") && p2.has("Last_Session_Time")) {
				// Reversed arguments give descending text order: p1 "a" and p2 "b" yield a
				// positive result, which puts o1 after o2.
				result = p2.getString("Last_Session_Time").compareTo(
						p1.getString("Last_Session_Time"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

}
