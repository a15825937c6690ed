/*
 * Finds one entry by its "Key" in a JSON array of key/value objects, scanning in order and
 * returning the whole entry so the caller reads "Value" itself.
 */
package com.mivatec.skin.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads push and chat payloads, which are JSON arrays of {"Key": ..., "Value": ...} objects.
 */
public class KeyValueUtil {

	/**
	 * The first element whose "Key" equals key, or null when there is none.
	 */
	public static JSONObject get(JSONArray array, String key) {
		if (array == null) {
			return null;
		}
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			// optString with a null fallback gives null for an entry without "Key", which never
			// equals key; elements that are not objects are skipped, and key must not be null.
			// [{"Key":"a"},{"Key":"b"}] with "b" returns the second entry.
			if (item != null && key.equals(item.optString("Key", null))) {
				return item;
			}
		}
		return null;
	}
}
