/*
 * Maps a URL to a cache file name by hashing it with MD5 into 32 hex characters.
 */
package com.mivatec.skin.util;

import java.security.MessageDigest;

/**
 * Names the cache files of downloaded images: a file is stored under the MD5 of its URL, so
 * readers find it again with getCacheDir() + "/" + getMD5Str(url).
 */
public class LoaderImpl {

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes of str.
	 */
	public static String getMD5Str(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns the signed byte into 0 to 255, so -1 prints "ff" and 15 prints
				// "0f" instead of a sign-extended value.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// If hashing fails, the input itself is returned as the name.
			return str;
		}
	}
}
