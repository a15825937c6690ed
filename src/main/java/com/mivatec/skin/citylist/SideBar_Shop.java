/*
 * Only forwards the three view constructors to SideBar, so drawing, touch mapping and the listener
 * all behave the same. The overlay stays off as long as setTextView is never called.
 */
package com.mivatec.skin.citylist;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The A-Z index of the shop's brand list; it works like SideBar, without a letter overlay.
 */
public class SideBar_Shop extends SideBar {

	public SideBar_Shop(Context context) {
		super(context);
	}

	public SideBar_Shop(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar_Shop(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
