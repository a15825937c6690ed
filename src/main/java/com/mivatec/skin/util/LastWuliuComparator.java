/*
 * Orders items whose toString is JSON text by their "time" strings, compared character by
 * character with the arguments reversed, so the larger string sorts first.
 */
package com.mivatec.skin.util;

import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class LastWuliuComparator implements Comparator {

	 @Override
    public int compare(Object o1, Object o2) {
		 int result = 0 ;
        
		try {
			JSONObject p1 = new JSONObject(o1.toString());
			JSONObject p2 = new JSONObject(o2.toString());
			// A missing key or a JSON failure leaves the result at 0, so the pair counts as equal.
			if (p1.has("time") && p2.has("time")) {
	            result = p2.getString("time").
	            		compareTo(p1.getString("time"));
	        }
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
        return result;

    }

}
