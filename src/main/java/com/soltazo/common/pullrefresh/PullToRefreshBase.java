/*
 * Stacks a header LoadingLayout, a frame holding the refreshable view with an empty-state text
 * over it, and a footer that a subclass may put inside the view instead. Touches are watched in
 * onInterceptTouchEvent. Once a vertical move passes the touch slop at the top or at the end, the
 * gesture is taken over and onTouchEvent grows the header or shows the footer; a release past the
 * content height starts a refresh or a load. mRefreshing and mLoading keep a second start out
 * until the listener reports back through the complete methods. For list views, a scroll listener
 * also starts loading when scrolling settles at the end, and it forwards events to the caller's
 * listener.
 */
package com.soltazo.common.pullrefresh;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellatro.patient.R;
import com.soltazo.common.constant.Constant;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A view (the refreshable view, such as a ListView) that is refreshed by pulling it down at its top,
 * and loads more by pulling it up at its end or, with scroll loading, by scrolling to its end. The
 * OnRefreshListener is told; it reports back with doComplete (or onPullDownRefreshComplete /
 * onPullUpRefreshComplete) and setHasMoreData. setContextEmptyType shows a state text over the
 * view while it holds nothing.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {

		/** Reload from the start. */
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		/** Load the next page. */
		void onPullUpToLoadMore(PullToRefreshBase<V> refreshView);
	}

	/** setContextEmptyType states: loading, nothing found (people), nothing found, failed. */
	public static final int EMPTY_LOADING = 0;
	public static final int EMPTY_NO_FRIEND = 1;
	public static final int EMPTY_NO_DATA = 2;
	public static final int EMPTY_ERROR = 3;

	/** A pull moves the indicator by half the finger's way. */
	private static final float FRICTION = 2f;

	protected T mRefreshableView;
	private final LoadingLayout mHeaderLayout;
	private final LoadingLayout mFooterLayout;
	private final TextView mEmptyView;
	/**
	 * Runs work posted by doPullRefreshing on the main thread, after the current event.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * The smallest move in pixels that counts as a drag, taken from the platform's
	 * ViewConfiguration.
	 */
	private final int mTouchSlop;
	private OnRefreshListener<T> mRefreshListener;
	private AbsListView.OnScrollListener mScrollListener;

	private boolean mPullRefreshEnabled = true;
	private boolean mPullLoadEnabled = false;
	private boolean mScrollLoadEnabled = false;
	private boolean mHasMoreData = true;
	/**
	 * These flags guard startRefreshing and startLoading and block new pulls until the complete
	 * methods clear them.
	 */
	private boolean mRefreshing;
	private boolean mLoading;
	private int mEmptyType;

	private float mDownY;
	/** 1 while pulling down, -1 while pulling up, 0 otherwise. */
	private int mPulling;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Called from this constructor before the subclass's own field initialisers run, so
		// createRefreshableView must not rely on them.
		mRefreshableView = createRefreshableView(context);

		mHeaderLayout = new LoadingLayout(context, true);
		// The header starts at height 0 and grows only through setHeaderHeight, during a pull or a
		// refresh.
		addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

		FrameLayout wrapper = new FrameLayout(context);
		wrapper.addView(mRefreshableView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mEmptyView = new TextView(context);
		mEmptyView.setGravity(Gravity.CENTER);
		mEmptyView.setVisibility(GONE);
		mEmptyView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the error text answers taps, by retrying with a refresh.
				if (mEmptyType == EMPTY_ERROR) {
					doPullRefreshing(true);
				}
			}
		});
		wrapper.addView(mEmptyView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER));
		// Height 0 with weight 1 gives the wrapper all the height that the header and footer
		// leave.
		addView(wrapper, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

		mFooterLayout = new LoadingLayout(context, false);
		// The list subclass adds the footer as a list row and returns true; otherwise the footer
		// goes below the wrapper in this layout.
		if (!addFooterToRefreshableView(mFooterLayout)) {
			addView(mFooterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		// Runs after the footer has a parent, because updateFooter tells the two placements apart
		// by the parent.
		updateFooter();

		if (mRefreshableView instanceof AbsListView) {
			((AbsListView) mRefreshableView).setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// Starts a load when scrolling is idle or flinging and the end is in view;
					// during a touch scroll it does not start one.
					if (mScrollLoadEnabled && scrollState != SCROLL_STATE_TOUCH_SCROLL && isReadyForPullUp()) {
						startLoading();
					}
					if (mScrollListener != null) {
						mScrollListener.onScrollStateChanged(view, scrollState);
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					if (mScrollListener != null) {
						mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
					}
				}
			});
		}
	}

	/** Makes the view that is refreshed. */
	protected abstract T createRefreshableView(Context context);

	/**
	 * Puts the footer into the refreshable view (as a list footer); false leaves it to be laid
	 * below the refreshable view.
	 */
	protected boolean addFooterToRefreshableView(LoadingLayout footer) {
		return false;
	}

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mRefreshListener = listener;
	}

	/** Whether pulling down at the top refreshes. */
	public void setPullRefreshEnabled(boolean enabled) {
		mPullRefreshEnabled = enabled;
	}

	/** Whether pulling up at the end loads more. */
	public void setPullLoadEnabled(boolean enabled) {
		mPullLoadEnabled = enabled;
		updateFooter();
	}

	/** Whether scrolling to the end loads more. */
	public void setScrollLoadEnabled(boolean enabled) {
		mScrollLoadEnabled = enabled;
		updateFooter();
	}

	/** Whether there is more to load; false stops loading more and says so in the footer. */
	public void setHasMoreData(boolean hasMoreData) {
		mHasMoreData = hasMoreData;
		// While a load runs, the footer keeps its loading state, and onPullUpRefreshComplete
		// applies mHasMoreData when the load ends.
		if (!mLoading) {
			mFooterLayout.setState(hasMoreData ? LoadingLayout.STATE_RESET : LoadingLayout.STATE_NO_MORE_DATA);
		}
		updateFooter();
	}

	/** The indicator below the view. */
	public LoadingLayout getFooterLoadingLayout() {
		return mFooterLayout;
	}

	/** The indicator below the view, where loading more is shown. */
	public LoadingLayout getLoadingLayout() {
		return mFooterLayout;
	}

	/** Starts a refresh as if the view had been pulled down (also when pulling is disabled). */
	public void doPullRefreshing(boolean smoothScroll) {
		// Posting defers the start to a later turn of the main loop, so startRefreshing runs on
		// the main thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				startRefreshing();
			}
		});
	}

	/** Ends a refresh started by a pull down or doPullRefreshing. */
	public void onPullDownRefreshComplete() {
		// Does nothing when no refresh runs, so doComplete can call both ends whichever one was
		// running.
		if (mRefreshing) {
			mRefreshing = false;
			mHeaderLayout.setState(LoadingLayout.STATE_RESET);
			// Collapses the header back to zero height.
			setHeaderHeight(0);
		}
	}

	/** Ends loading more. */
	public void onPullUpRefreshComplete() {
		if (mLoading) {
			mLoading = false;
			// The footer returns to its idle or no-more text according to the latest
			// setHasMoreData.
			mFooterLayout.setState(mHasMoreData ? LoadingLayout.STATE_RESET : LoadingLayout.STATE_NO_MORE_DATA);
			updateFooter();
		}
	}

	/** Ends whichever of refreshing and loading more is running. */
	public void doComplete() {
		onPullDownRefreshComplete();
		onPullUpRefreshComplete();
	}

	/** Shows the present time as the time of the last update in the header. */
	public void setLastUpdateTime() {
		// The time is written as month-day hour:minute in the default locale.
		mHeaderLayout.setLastUpdatedLabel(new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date()));
	}

	/**
	 * Shows a state text over the view while it is empty, or takes it away.
	 *
	 * @param isEmpty false takes the text away
	 * @param type EMPTY_LOADING (a request runs), EMPTY_NO_FRIEND or EMPTY_NO_DATA (the request
	 *            found nothing), EMPTY_ERROR (the request failed; tapping the text refreshes)
	 */
	public void setContextEmptyType(boolean isEmpty, int type) {
		// The type is kept for the tap handler, which refreshes only for EMPTY_ERROR.
		mEmptyType = type;
		if (!isEmpty) {
			mEmptyView.setVisibility(GONE);
			return;
		}
		switch (type) {
		case EMPTY_LOADING:
			mEmptyView.setText(R.string.pull_to_refresh_header_hint_loading);
			break;
		case EMPTY_NO_FRIEND:
			mEmptyView.setText(Constant.NOFRIEND);
			break;
		case EMPTY_ERROR:
			mEmptyView.setText(Constant.CONTENT_EXCEPTION);
			break;
		// EMPTY_NO_DATA and any unknown type show the plain empty text.
		default:
			mEmptyView.setText(Constant.CONTENT_EMPTY);
		}
		mEmptyView.setVisibility(VISIBLE);
	}

	/** Passes the view's scroll events on to the listener too. */
	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		mScrollListener = listener;
	}

	private void startRefreshing() {
		// A second start while a refresh runs is ignored, so the listener is called once per
		// refresh.
		if (mRefreshing) {
			return;
		}
		mRefreshing = true;
		mHeaderLayout.setState(LoadingLayout.STATE_REFRESHING);
		// Opens the header to its full content height, so the wheel shows while the listener
		// works.
		setHeaderHeight(mHeaderLayout.getContentHeight());
		if (mRefreshListener != null) {
			mRefreshListener.onPullDownToRefresh(this);
		}
	}

	private void startLoading() {
		// No load starts while another load or a refresh runs, or when there is no more data.
		if (mLoading || mRefreshing || !mHasMoreData) {
			return;
		}
		mLoading = true;
		mFooterLayout.setState(LoadingLayout.STATE_REFRESHING);
		updateFooter();
		if (mRefreshListener != null) {
			mRefreshListener.onPullUpToLoadMore(this);
		}
	}

	private void updateFooter() {
		// A footer whose parent is not this layout sits in the list, where its content shows
		// whenever a load mode is on. A footer below the view shows only during a load or with a
		// custom hint.
		boolean inList = mFooterLayout.getParent() != this;
		mFooterLayout.setContentVisible(inList ? mScrollLoadEnabled || mPullLoadEnabled
				: mLoading || mFooterLayout.hasCustomHint());
	}

	private void setHeaderHeight(int height) {
		LayoutParams params = (LayoutParams) mHeaderLayout.getLayoutParams();
		params.height = height;
		mHeaderLayout.setLayoutParams(params);
	}

	/** Whether the view shows its start, so that pulling down refreshes. */
	protected boolean isReadyForPullDown() {
		if (mRefreshableView instanceof AbsListView) {
			AbsListView list = (AbsListView) mRefreshableView;
			Adapter adapter = list.getAdapter();
			// An unset or empty list counts as being at its start, so an empty screen can still be
			// pulled to refresh.
			if (adapter == null || adapter.isEmpty() || list.getChildCount() == 0) {
				return true;
			}
			// The first item must be row 0, with its top not scrolled up under the top padding.
			return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
		}
		// Other views are at their start when not scrolled vertically.
		return mRefreshableView.getScrollY() == 0;
	}

	/** Whether the view shows its end, so that pulling up or scrolling loads more. */
	protected boolean isReadyForPullUp() {
		// With no more data, neither pulling up nor scrolling starts a load.
		if (!mHasMoreData) {
			return false;
		}
		if (mRefreshableView instanceof AbsListView) {
			AbsListView list = (AbsListView) mRefreshableView;
			Adapter adapter = list.getAdapter();
			// An unset or empty list never loads more.
			if (adapter == null || adapter.isEmpty() || list.getChildCount() == 0) {
				return false;
			}
			int last = list.getChildCount() - 1;
			// For the list subclass, getAdapter returns the list's wrapping adapter, so the footer
			// row is counted and must itself be in view, with its bottom above the bottom padding.
			return list.getLastVisiblePosition() >= adapter.getCount() - 1
					&& list.getChildAt(last).getBottom() <= list.getHeight() - list.getPaddingBottom();
		}
		// Other views are at their end when they cannot scroll further down.
		return !mRefreshableView.canScrollVertically(1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Each new touch resets the direction, so every gesture is judged afresh.
			mDownY = event.getY();
			mPulling = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - mDownY;
			// The direction is decided once per gesture, only after the finger passes the slop and
			// while nothing runs. With a slop of 16 px, for example, a 10 px move is still left to
			// the child view.
			if (mPulling == 0 && Math.abs(dy) > mTouchSlop && !mRefreshing && !mLoading) {
				if (dy > 0 && mPullRefreshEnabled && isReadyForPullDown()) {
					mPulling = 1;
				} else if (dy < 0 && mPullLoadEnabled && isReadyForPullUp()) {
					mPulling = -1;
				}
			}
			break;
		default:
			break;
		}
		// Returning true takes the rest of the gesture from the child, which receives
		// ACTION_CANCEL, and later events come to onTouchEvent.
		return mPulling != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that were not taken over are declined.
		if (mPulling == 0) {
			return false;
		}
		// The drag is halved. At density 1 the header's content is 60 px, so a 200 px drag gives
		// 100 and is ready, while a 100 px drag gives 50 and is not.
		float distance = (event.getY() - mDownY) / FRICTION;
		LoadingLayout indicator = mPulling > 0 ? mHeaderLayout : mFooterLayout;
		boolean ready = Math.abs(distance) > indicator.getContentHeight();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (mPulling > 0) {
				// Pulling back above the starting point is floored at height 0.
				setHeaderHeight((int) Math.max(0, distance));
			} else {
				// Pulling up does not move the footer; it only shows the footer's content.
				mFooterLayout.setContentVisible(true);
			}
			indicator.setState(ready ? LoadingLayout.STATE_RELEASE : LoadingLayout.STATE_PULL);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Cleared before anything starts, so the next touch begins fresh.
			int pulling = mPulling;
			mPulling = 0;
			// A cancel never starts a refresh or a load, even past the threshold.
			boolean release = ready && event.getActionMasked() == MotionEvent.ACTION_UP;
			if (pulling > 0) {
				if (release) {
					startRefreshing();
				} else {
					// Not pulled far enough, so the header goes back to its idle state and height.
					mHeaderLayout.setState(LoadingLayout.STATE_RESET);
					setHeaderHeight(0);
				}
			} else if (release) {
				startLoading();
			} else {
				// Not pulled far enough, so the footer returns to its idle or no-more state.
				mFooterLayout.setState(mHasMoreData ? LoadingLayout.STATE_RESET : LoadingLayout.STATE_NO_MORE_DATA);
				updateFooter();
			}
			return true;
		default:
			return true;
		}
	}
}
