/*
 * Removes emoji from text as it enters the field. Every constructor appends one InputFilter after
 * the filters already set, so the layout's filters run first. The filter walks the incoming text
 * by code point and rebuilds it without the characters that isEmoji matches.
 */
package com.mivatec.skin.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText that drops emoji from what is typed or pasted; the filters set in the layout stay.
 */
public class ContainsEmojiEditText extends EditText {

	public ContainsEmojiEditText(Context context) {
		super(context);
		addEmojiFilter();
	}

	public ContainsEmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		addEmojiFilter();
	}

	public ContainsEmojiEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		addEmojiFilter();
	}

	private void addEmojiFilter() {
		InputFilter[] old = getFilters();
		// The array is copied one entry longer, so setFilters replaces the list without losing the
		// old entries.
		InputFilter[] filters = new InputFilter[old.length + 1];
		System.arraycopy(old, 0, filters, 0, old.length);
		filters[old.length] = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
					int dstart, int dend) {
				StringBuilder kept = new StringBuilder();
				boolean dropped = false;
				for (int i = start; i < end;) {
					// Walking by code point keeps surrogate pairs together: "a" + U+1F600 + "b" is
					// four chars, and the pair at index 1 is one code point of length 2 that is
					// dropped whole, leaving "ab".
					int cp = Character.codePointAt(source, i);
					int len = Character.charCount(cp);
					if (isEmoji(cp)) {
						dropped = true;
					} else {
						kept.append(source, i, i + len);
					}
					i += len;
				}
				// null keeps the input as it is
				return dropped ? kept.toString() : null;
			}
		};
		setFilters(filters);
	}

	/**
	 * Pictographs and symbols of the emoji planes, the BMP symbol blocks 2600-27BF, and the
	 * joiner and variation selector that emoji sequences use.
	 */
	static boolean isEmoji(int codePoint) {
		// 0x2764 falls in 2600-27BF and is dropped, while 0x4E2D is kept.
		return codePoint >= 0x1F000
				|| (codePoint >= 0x2600 && codePoint <= 0x27BF)
				|| codePoint == 0x200D || codePoint == 0xFE0F;
	}
}
