/*
 * Orders items whose toString is JSON text by their CreateTime strings, compared character by
 * character with the arguments reversed, so the larger string sorts first.
 */
package com.mivatec.skin.util;

import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class LastChatComparator implements Comparator {

	 @Override
     public int compare(Object o1, Object o2) {
         JSONObject p1;
         int result = 0 ;
		try {
			p1 = new JSONObject(o1.toString());
			JSONObject p2 = new JSONObject(o2.toString());
			// A missing CreateTime on either side, or text that is not JSON, makes the pair
			// compare as equal (0).
			if (p1.has("CreateTime") && p2.has("CreateTime")) {
	             result = p2.getString("CreateTime").compareTo(
	            		 p1.getString("CreateTime"));
	         }
		} catch (JSONException e) {
			e.printStackTrace();
		}
       
         return result;
     }

}
