/*
 * Lets a ListView sit inside a ScrollView by measuring it at the height of all its rows instead of
 * a scrolling window; only onMeasure changes, and the width is measured as the parent asks.
 */
package com.mivatec.skin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that does not scroll by itself: it takes the full height of its rows, so the
 * ScrollView around it scrolls the list with the rest of the page.
 */
public class ScrollViewListStatic extends ListView {

	public ScrollViewListStatic(Context context) {
		super(context);
	}

	public ScrollViewListStatic(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollViewListStatic(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The top two bits of a MeasureSpec hold the mode, so MAX_VALUE >> 2 is the largest size
		// that fits; AT_MOST with that size lets the list report the sum of its rows.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
