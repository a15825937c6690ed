/*
 * Supplies a GridView as the refreshable view and passes item clicks to it. It keeps the base
 * class's default footer placement, so the footer is a separate view under the grid that shows
 * only while loading or with a custom hint.
 */
package com.soltazo.common.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * A GridView that is refreshed by pulling it down and loads more at its end; the footer lies below
 * the grid.
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context) {
		// Called from the base constructor, so it uses only the context.
		return new GridView(context);
	}

	public GridView getGridView() {
		return mRefreshableView;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mRefreshableView.setOnItemClickListener(listener);
	}
}
