package com.mivatec.skin.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Orders items newest first by Question.CreateTime parsed as "yyyy-MM-dd HH:mm"; parse reads only
 * that prefix.
 */
public class QuestionComparator implements Comparator<Object> {

	 @Override
    public int compare(Object o1, Object o2) {
		try {
			JSONObject p1 = new JSONObject(o1.toString());
			JSONObject p2 = new JSONObject(o2.toString());
			String dateStr_1 = p1.getJSONObject("Question").getString("CreateTime");
			String dateStr_2 = p2.getJSONObject("Question").getString("CreateTime");
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date date = df.parse(dateStr_1);
			Date date2 = df.parse(dateStr_2);
			return date2.compareTo(date);
		} catch (ParseException e) {
		} catch (JSONException e) {
			e.printStackTrace();
		}
      
        // Any parse or JSON failure returns -1, so o1 sorts before o2.
        return -1;
    }

}
