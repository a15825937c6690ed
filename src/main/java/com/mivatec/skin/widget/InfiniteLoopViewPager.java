/*
 * A ViewPager that pauses and restarts an outside auto-advance Handler around touches.
 * setInfinateAdapter stores the handler and sets the adapter. dispatchTouchEvent then signals the
 * handler on each touch before passing the event on.
 */
package com.mivatec.skin.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The banner pager of the home and goods pages. Its pages repeat without end when its adapter is
 * an InfiniteLoopViewPagerAdapter. A pager given a handler takes part in that handler's
 * auto-advance loop (message 0 advances, message 1 restarts the cycle): a finger put on the pager
 * drops the pending advance, so the pages stand still while touched; on release the cycle is
 * restarted with message 1.
 */
public class InfiniteLoopViewPager extends ViewPager {

	private Handler mHandler;

	public InfiniteLoopViewPager(Context context) {
		super(context);
	}

	public InfiniteLoopViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * handler may be null: the pager then only shows adapter's pages.
	 */
	public void setInfinateAdapter(Activity activity, Handler handler, PagerAdapter adapter) {
		mHandler = handler;
		setAdapter(adapter);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mHandler != null) {
			// ACTION_MASK strips the pointer index, so a second finger's ACTION_POINTER_DOWN
			// matches neither case and does not touch the cycle.
			switch (ev.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// Only a pending message 0 is removed; one already being handled still runs.
				mHandler.removeMessages(0);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Cancel is treated like up, so a touch taken over by a parent still restarts the
				// cycle.
				mHandler.sendEmptyMessage(1);
				break;
			}
		}
		// The event always reaches ViewPager, so swiping works as usual.
		return super.dispatchTouchEvent(ev);
	}
}
