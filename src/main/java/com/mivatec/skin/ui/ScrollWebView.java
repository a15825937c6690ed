/*
 * Only forwards the three view constructors to WebView and adds no behavior. Revealing and loading
 * it on scroll is left to the page that holds it.
 */
package com.mivatec.skin.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The WebView below the goods details, inside the page's ScrollView; the page reveals it and
 * loads the detail URL once the user scrolls to the bottom.
 */
public class ScrollWebView extends WebView {

	public ScrollWebView(Context context) {
		super(context);
	}

	public ScrollWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
