/*
 * Formats money amounts as plain text with exactly two decimals.
 */
package com.mivatec.skin.util;

import java.util.Locale;

/**
 * Display formats shared by the screens.
 */
public class GlobalFormat {

	/**
	 * A money amount in yuan with two decimals and no symbol, e.g. 12.5 gives "12.50"; callers
	 * add the unit and may parse the text back into a number.
	 */
	public static String formatCNY(double amount) {
		// Locale.US fixes the dot as the decimal separator on any device locale, so the text
		// parses back with Double.parseDouble; 3 gives "3.00".
		return String.format(Locale.US, "%.2f", amount);
	}
}
