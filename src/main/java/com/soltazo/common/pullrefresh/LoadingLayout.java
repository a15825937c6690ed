/*
 * Builds its own small view tree in code: a centred row holding a progress wheel and a column with
 * the hint and the last-update time. PullToRefreshBase drives it through setState, sizes the
 * header from getContentHeight, and shows or hides the row through setContentVisible. The hint
 * follows from the state and from whether this is the header or the footer, unless setHintText put
 * a custom text in place.
 */
package com.soltazo.common.pullrefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mellatro.patient.R;

/**
 * The indicator above (header) or below (footer) a pull-to-refresh view: a progress wheel, a hint
 * that follows the state, and for the header the time of the last update.
 */
public class LoadingLayout extends LinearLayout {

	/**
	 * States are set by PullToRefreshBase. Only STATE_REFRESHING shows the wheel, and STATE_RESET
	 * and STATE_PULL share the normal hint.
	 */
	static final int STATE_RESET = 0;
	static final int STATE_PULL = 1;
	static final int STATE_RELEASE = 2;
	static final int STATE_REFRESHING = 3;
	static final int STATE_NO_MORE_DATA = 4;

	private final boolean mHeader;
	private final LinearLayout mContent;
	private final ProgressBar mProgress;
	private final TextView mHint;
	private final TextView mTime;
	private int mState = STATE_RESET;
	private CharSequence mCustomHint;

	LoadingLayout(Context context, boolean header) {
		super(context);
		mHeader = header;
		setOrientation(VERTICAL);
		// The header's content sits at the bottom, so a header shorter than its content shows the
		// content's lower part, next to the refreshable view.
		setGravity(header ? Gravity.BOTTOM : Gravity.TOP);
		// The content height is 60 dp for the header and 48 dp for the footer, in pixels.
		// getContentHeight returns this value, and a pull must pass it to become ready.
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, header ? 60 : 48,
				getResources().getDisplayMetrics());
		mContent = new LinearLayout(context);
		mContent.setGravity(Gravity.CENTER);
		mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mContent.addView(mProgress);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		// A left padding of a quarter of the height, for example 15 dp in the header, spaces the
		// texts from the wheel.
		texts.setPadding(height / 4, 0, 0, 0);
		mHint = new TextView(context);
		mHint.setTextColor(Color.GRAY);
		texts.addView(mHint);
		mTime = new TextView(context);
		mTime.setTextColor(Color.GRAY);
		mTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		// The time stays hidden until setLastUpdatedLabel is called.
		mTime.setVisibility(GONE);
		texts.addView(mTime);
		mContent.addView(texts);
		addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, height));
		setState(STATE_RESET);
	}

	/** Shows this hint instead of the state's own; null goes back to the state's hint. */
	public void setHintText(CharSequence hint) {
		mCustomHint = hint;
		showHint();
	}

	void setState(int state) {
		mState = state;
		mProgress.setVisibility(state == STATE_REFRESHING ? VISIBLE : GONE);
		showHint();
	}

	int getState() {
		return mState;
	}

	boolean hasCustomHint() {
		return mCustomHint != null;
	}

	/** Shows or hides what the layout holds, leaving the layout's own visibility to its users. */
	void setContentVisible(boolean visible) {
		mContent.setVisibility(visible ? VISIBLE : GONE);
	}

	/** The height of what the layout holds. */
	int getContentHeight() {
		// Reads the height fixed in the constructor's layout params, so it is known before the
		// first layout pass.
		return mContent.getLayoutParams().height;
	}

	void setLastUpdatedLabel(CharSequence time) {
		mTime.setText(getResources().getString(R.string.pull_to_refresh_header_last_time) + time);
		// The footer never shows the time, even when this is called on it.
		mTime.setVisibility(mHeader ? View.VISIBLE : GONE);
	}

	private void showHint() {
		// A custom hint wins over every state, loading included.
		if (mCustomHint != null) {
			mHint.setText(mCustomHint);
			return;
		}
		int hint;
		switch (mState) {
		case STATE_RELEASE:
			hint = mHeader ? R.string.pull_to_refresh_header_hint_ready : R.string.pull_to_refresh_footer_hint_ready;
			break;
		case STATE_REFRESHING:
			hint = R.string.pull_to_refresh_header_hint_loading;
			break;
		case STATE_NO_MORE_DATA:
			hint = R.string.pull_to_refresh_no_more_data;
			break;
		default:
			// Reset and pull states land here, and the header and the footer use different normal
			// texts.
			hint = mHeader ? R.string.pull_to_refresh_header_hint_normal : R.string.pull_to_refresh_header_hint_normal2;
		}
		mHint.setText(hint);
	}
}
