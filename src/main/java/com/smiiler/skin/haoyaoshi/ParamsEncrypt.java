/*
 * Builds a request signature with one stateless method. A sorted copy of the parameters gets the
 * entrance added and is flattened to text. The secret key is appended, and the text is hashed with
 * MD5 into upper-case hex.
 */
package com.smiiler.skin.haoyaoshi;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signs requests to the partner pharmacy's shop pages.
 */
public class ParamsEncrypt {

	/**
	 * The request's parameters, with "entrance" set to the entrance the request is sent for, are
	 * sorted by name and joined as name=value pairs with "&" (several values of one name joined
	 * with ","); the secret key is appended and the result is the upper-case hex MD5 of that text
	 * in UTF-8.
	 */
	public static String generateSign(String secretKey, String entrance, Map<String, String[]> params) {
		// The TreeMap copy sorts names in natural String order and leaves the caller's map
		// untouched; an "entrance" already in params is replaced on the next line.
		TreeMap<String, String[]> sorted = new TreeMap<String, String[]>(params);
		sorted.put("entrance", new String[] { entrance });
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String[]> e : sorted.entrySet()) {
			if (sb.length() > 0) {
				sb.append("&");
			}
			sb.append(e.getKey()).append("=");
			String[] values = e.getValue();
			// A null value array still writes "name=" with nothing after it. For example,
			// {b:[2,3], a:[1]} with entrance e gives "a=1&b=2,3&entrance=e" before the key.
			for (int i = 0; values != null && i < values.length; i++) {
				if (i > 0) {
					sb.append(",");
				}
				sb.append(values[i]);
			}
		}
		// The key follows the last value directly, with no separator.
		sb.append(secretKey);
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns the signed byte into 0 to 255, so each byte prints as exactly two
				// digits, 32 characters for the 16-byte digest.
				hex.append(String.format("%02X", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			// Checked exceptions from the digest or the encoding are rethrown unchecked.
			throw new RuntimeException(e);
		}
	}
}
