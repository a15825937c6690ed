/*
 * Inflates the four guide layouts once into mViews, which GuideAdapter serves. Adds one dot per
 * page to mDots, and showDot lights the dot for the selected page. The page listeners track drags
 * on the last page. Tapping the last page, or a drag that pulls past it and settles there, calls
 * toNavigate, which stores that the guide was seen, opens NavigateActivity and finishes.
 */
package com.mellatro.patient;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;

import java.util.ArrayList;

/**
 * 首次启动的引导页：四页图片和一排圆点。离开最后一页（继续向后滑或点它）即记下已看过，进入首页，
 * 以后启动不再显示。
 */
public class GuideActivity extends BasicActivity {
	/**
	 * The order here is the page order; the dot count and the last-page index both come from this
	 * array's length.
	 */
	private static final int[] PAGES = { R.layout.what_new_one, R.layout.what_new_two,
			R.layout.what_new_three, R.layout.what_new_four };

	ViewPager mViewPager;
	LinearLayout mDots;
	ArrayList<View> mViews = new ArrayList<View>();
	/**
	 * mDragging holds from drag start until the pager settles or idles; mPastLast records a pull
	 * past the last page during the current drag only.
	 */
	boolean mDragging, mPastLast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		mViewPager = findViewById(R.id.viewpager, ViewPager.class);
		mDots = findViewById(R.id.ll, LinearLayout.class);
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < PAGES.length; i++) {
			mViews.add(inflater.inflate(PAGES[i], mViewPager, false));
			ImageView dot = new ImageView(this);
			dot.setPadding(8, 0, 8, 0);
			mDots.addView(dot);
		}
		mViews.get(PAGES.length - 1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toNavigate();
			}
		});
		mViewPager.setAdapter(new GuideAdapter());
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDot(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// On the last page a drag that does not move the page is a pull past the end.
				if (mDragging && position == PAGES.length - 1 && positionOffsetPixels == 0) {
					mPastLast = true;
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					mDragging = true;
					// Each new drag clears the flag, so an earlier pull can never trigger leaving.
					mPastLast = false;
				} else if (state == ViewPager.SCROLL_STATE_SETTLING) {
					mDragging = false;
				} else if (state == ViewPager.SCROLL_STATE_IDLE) {
					mDragging = false;
					// Leaves only when the drag also ends on the last page; a pull past the end
					// followed by a swipe back to the previous page does nothing.
					if (mPastLast && mViewPager.getCurrentItem() == PAGES.length - 1) {
						toNavigate();
					}
				}
			}
		});
		showDot(0);
	}

	private void showDot(int position) {
		for (int i = 0; i < mDots.getChildCount(); i++) {
			((ImageView) mDots.getChildAt(i)).setImageResource(i == position ? R.drawable.white_dot : R.drawable.dark_dot);
		}
	}

	private void toNavigate() {
		// The tap and the pull can both reach here; once finish has run, the guard stops a second
		// call from opening the home page again.
		if (isFinishing()) {
			return;
		}
		GlobalSettings.setShareGuide(getContext(), true);
		startActivity(new Intent(getContext(), NavigateActivity.class));
		finish();
	}

	class GuideAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mViews.get(position));
			return mViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages are built once and only detached here, so a page shown again is the same view,
			// still holding its click listener.
			container.removeView((View) object);
		}
	}
}
