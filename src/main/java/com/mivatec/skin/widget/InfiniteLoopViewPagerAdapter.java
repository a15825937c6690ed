/*
 * Presents another PagerAdapter as an endless strip of pages. Every requested position is folded
 * back onto the wrapped adapter with position % count. Page lifecycle, state saving and view
 * matching pass straight through. The wrapped adapter's change notifications are forwarded so that
 * the pager rebuilds.
 */
package com.mivatec.skin.widget;

import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wraps a PagerAdapter so its pages repeat without end: page n shows the wrapped adapter's page
 * n % count. With setLoop(false) only the wrapped pages are shown, once.
 */
public class InfiniteLoopViewPagerAdapter extends PagerAdapter {

	private final PagerAdapter mAdapter;
	private boolean mLoop = true;

	public InfiniteLoopViewPagerAdapter(PagerAdapter adapter) {
		mAdapter = adapter;
		// a change of the wrapped pages rebuilds the shown ones
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}
		});
	}

	public void setLoop(boolean loop) {
		mLoop = loop;
		// Notifying at once makes the pager pick up the new count.
		notifyDataSetChanged();
	}

	public int getRealCount() {
		return mAdapter.getCount();
	}

	@Override
	public int getCount() {
		int real = getRealCount();
		// Integer.MAX_VALUE pages when looping and not empty; an empty wrapped adapter gives 0, so
		// the pager never asks for a page and the modulo by zero below is never reached.
		return mLoop && real > 0 ? Integer.MAX_VALUE : real;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// With 3 wrapped pages, position 7 shows page 7 % 3 = 1.
		return mAdapter.instantiateItem(container, position % getRealCount());
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		int real = getRealCount();
		// The guard keeps a page destroyed after the wrapped adapter emptied from dividing by
		// zero; the raw position is passed then.
		mAdapter.destroyItem(container, real > 0 ? position % real : position, object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return mAdapter.isViewFromObject(view, object);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes every notifyDataSetChanged drop and re-create all shown pages, since
		// one wrapped page appears at many positions.
		return POSITION_NONE;
	}

	@Override
	public void startUpdate(ViewGroup container) {
		mAdapter.startUpdate(container);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		mAdapter.finishUpdate(container);
	}

	@Override
	public Parcelable saveState() {
		return mAdapter.saveState();
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		mAdapter.restoreState(state, loader);
	}
}
