/*
 * Turns Chinese text into toneless lower-case pinyin for sorting and indexing. One shared instance
 * holds a pinyin4j output format that is set up once in the constructor. getSelling walks the text
 * one char at a time, replacing each Chinese character with its first reading and keeping anything
 * else.
 */
package com.mivatec.skin.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

/**
 * Spells Chinese text in pinyin for the A-Z indexes of the city and brand lists.
 */
public class CharacterParser {

	private static CharacterParser sInstance;

	/**
	 * Set to lower case and no tone marks in the constructor and never changed afterwards, so
	 * every call spells the same way.
	 */
	private final HanyuPinyinOutputFormat mFormat = new HanyuPinyinOutputFormat();

	private CharacterParser() {
		mFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	/**
	 * Synchronized, so two threads calling at once still share one instance.
	 */
	public static synchronized CharacterParser getInstance() {
		if (sInstance == null) {
			sInstance = new CharacterParser();
		}
		return sInstance;
	}

	/**
	 * Each Chinese character becomes its first pinyin reading, lower case and without tone
	 * ("广州市" gives "guangzhoushi"); other characters are kept as they are.
	 */
	public String getSelling(String chs) {
		StringBuilder sb = new StringBuilder();
		// chs must not be null; its chars are looked up one UTF-16 unit at a time.
		for (char c : chs.toCharArray()) {
			String[] readings = null;
			try {
				// pinyin4j gives null for a character with no reading, such as "A", and a format
				// error is caught below; both leave readings null, so the character is copied as
				// is: "A广" gives "Aguang".
				readings = PinyinHelper.toHanyuPinyinStringArray(c, mFormat);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (readings != null && readings.length > 0) {
				// A character with several readings gets the first one pinyin4j lists.
				sb.append(readings[0]);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
