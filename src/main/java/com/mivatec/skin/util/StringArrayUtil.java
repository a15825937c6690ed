/*
 * Splits comma-separated id strings into a list of longs and joins string lists back with commas.
 */
package com.mivatec.skin.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts between comma-separated strings and lists.
 */
public class StringArrayUtil {

	/**
	 * "12,34" gives [12, 34]; blank parts are skipped. A part that is not a number throws
	 * NumberFormatException.
	 */
	public static ArrayList<Long> parseLong(String str) {
		ArrayList<Long> list = new ArrayList<Long>();
		// null gives an empty list rather than throwing.
		if (str == null) {
			return list;
		}
		for (String part : str.split(",")) {
			// Parts are trimmed before both the check and the parse, so " 12, ,34 " gives [12,
			// 34].
			if (!part.trim().equals("")) {
				list.add(Long.parseLong(part.trim()));
			}
		}
		return list;
	}

	/**
	 * Joins the items with ",", e.g. ["A","B"] gives "A,B"; null or empty gives "".
	 */
	public static String toString(List<String> list) {
		StringBuilder sb = new StringBuilder();
		if (list != null) {
			for (String s : list) {
				// A comma goes before every item but the first; a null item is appended as "null".
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append(s);
			}
		}
		return sb.toString();
	}
}
