/*
 * Sorts items into three groups by their sort letters. The group rank is compared first, and only
 * inside the letter group are the letters compared alphabetically.
 */
package com.mivatec.skin.citylist;

import java.util.Comparator;

import com.mivatec.skin.net.RecAreaGetTask;

/**
 * Orders items by their sort letter: "@" first, then A to Z, then "#"; items with the same letter
 * keep their order.
 */
public class CityPinyinComparator implements Comparator<RecAreaGetTask.CityItem> {

	@Override
	public int compare(RecAreaGetTask.CityItem o1, RecAreaGetTask.CityItem o2) {
		String l1 = o1.getSortLetters();
		String l2 = o2.getSortLetters();
		int g1 = group(l1);
		int g2 = group(l2);
		if (g1 != g2) {
			// Ranks run from 0 to 2, so the difference cannot overflow.
			return g1 - g2;
		}
		return g1 == 1 ? l1.compareTo(l2) : 0;
	}

	private static int group(String letters) {
		if ("@".equals(letters)) {
			return 0;
		}
		// Null letters rank with "#" at the end.
		if (letters == null || "#".equals(letters)) {
			return 2;
		}
		return 1;
	}
}
