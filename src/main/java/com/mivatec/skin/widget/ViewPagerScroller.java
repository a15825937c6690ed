/*
 * A Scroller whose startScroll can be forced to one fixed duration for all page changes.
 */
package com.mivatec.skin.widget;

import android.content.Context;
import android.widget.Scroller;

/**
 * The scroller of a ViewPager (put into its mScroller field) whose page changes take
 * setScrollDuration milliseconds; until that is set, the pager's own durations are used.
 */
public class ViewPagerScroller extends Scroller {

	private int mScrollDuration;

	public ViewPagerScroller(Context context) {
		super(context);
	}

	public void setScrollDuration(int duration) {
		mScrollDuration = duration;
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// 0, the starting value, or any negative value keeps the duration the pager asked for; a
		// setting of 800 makes every page change last 800 ms.
		super.startScroll(startX, startY, dx, dy, mScrollDuration > 0 ? mScrollDuration : duration);
	}
}
