/*
 * Supplies a ListView as the refreshable view, places the loading footer inside it as a last,
 * non-selectable row, and forwards common list calls. Because the footer is a list row, the base
 * class shows its content whenever pull or scroll loading is enabled.
 */
package com.soltazo.common.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that is refreshed by pulling it down and loads more at its end; the footer is the
 * list's last row.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		return new ListView(context);
	}

	@Override
	protected boolean addFooterToRefreshableView(LoadingLayout footer) {
		// Runs from the base constructor before any adapter is set, which older platform versions
		// require for footer views. The null data and false make the row carry no item and not be
		// selectable.
		mRefreshableView.addFooterView(footer, null, false);
		return true;
	}

	public ListView getListView() {
		return mRefreshableView;
	}

	public void setAdapter(ListAdapter adapter) {
		// The list wraps this adapter together with its footer, so getListView().getAdapter() is
		// not the adapter passed here.
		mRefreshableView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mRefreshableView.setOnItemClickListener(listener);
	}

	/** Scrolls the list to the row at the position. */
	public void setSelected(int position) {
		mRefreshableView.setSelection(position);
	}

	/** Draws no lines between the rows. */
	public void hideDivider() {
		mRefreshableView.setDivider(null);
		mRefreshableView.setDividerHeight(0);
	}
}
