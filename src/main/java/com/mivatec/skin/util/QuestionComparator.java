/*
 * Sorts question items, given as JSON text with a Question object holding CreateTime, so later
 * times come first; parseDate turns each item into a Date using the "yyyy-MM-dd HH:mm" pattern, or
 * null.
 */
package com.mivatec.skin.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionComparator implements Comparator<Object> {

	 @Override
    public int compare(Object o1, Object o2) {
		Date date = parseDate(o1);
		Date date2 = parseDate(o2);
		if (date != null && date2 != null) {
			// Passing date2 first reverses natural order, putting the later date ahead.
			return date2.compareTo(date);
		}
      
        // Items with a parse or JSON failure sort after all others.
        return date == null ? (date2 == null ? 0 : 1) : -1;
    }

	private static Date parseDate(Object o) {
		try {
			String dateStr = new JSONObject(o.toString()).getJSONObject("Question").getString("CreateTime");
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(dateStr);
		} catch (ParseException e) {
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

}
