/*
 * Shows a given text wrapped in typographic double quotes in a plain TextView; the three
 * constructors only pass through to TextView, so the view can be built in code or from a layout.
 */
package com.mivatec.skin.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows a quoted text, e.g. the question at the top of a chat.
 */
public class TextAddQuotes extends TextView {

	public TextAddQuotes(Context context) {
		super(context);
	}

	public TextAddQuotes(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextAddQuotes(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Shows text between Chinese quotation marks: "脸上长痘" is shown as “脸上长痘”.
	 */
	public void setTextAddQuotes(String text, Context context) {
		// The two escapes are the left and right double quotation marks; a null text becomes the
		// word null between them through string concatenation.
		setText("\u201c" + text + "\u201d");
	}
}
