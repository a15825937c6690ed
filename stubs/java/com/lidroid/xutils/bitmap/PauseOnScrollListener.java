package com.lidroid.xutils.bitmap;

import android.widget.AbsListView;

import com.lidroid.xutils.BitmapUtils;

/**
 * Stand-in for xUtils' PauseOnScrollListener (image loading library; not rebuilt): a list scroll
 * listener. Loads are not paused here; they go on while the list scrolls.
 */
public class PauseOnScrollListener implements AbsListView.OnScrollListener {

	/**
	 * All three arguments are ignored; in xUtils they choose which BitmapUtils to pause, and
	 * whether on scroll or fling.
	 */
	public PauseOnScrollListener(BitmapUtils bitmapUtils, boolean pauseOnScroll, boolean pauseOnFling) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
