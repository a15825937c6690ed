/*
 * After the list draws its rows, dispatchDraw finds the nearest section row at or above the first
 * visible row. It draws that row's view once more over the top of the list, shifted up when the
 * next visible section row would overlap it. When the adapter is wrapped by HeaderViewListAdapter,
 * the header count is subtracted so that positions index the wrapped adapter. One pinned view is
 * kept between draws and recycled through getView while its view type stays the same.
 */
package com.soltazo.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that keeps the section row of the rows on screen pinned at its top; the next section
 * row pushes it away. Section rows are those whose view type the PinnedSectionListAdapter pins.
 */
public class PinnedSectionListView extends ListView {

	public interface PinnedSectionListAdapter extends ListAdapter {

		/** Whether rows of this view type are section rows, pinned at the top. */
		boolean isItemViewTypePinned(int viewType);
	}

	/**
	 * The last pinned row view and its view type. The type is -1 before any draw, so the first
	 * getView call is passed no view to recycle.
	 */
	private View mPinnedView;
	private int mPinnedType = -1;

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		ListAdapter adapter = getAdapter();
		int headers = 0;
		if (adapter instanceof HeaderViewListAdapter) {
			headers = ((HeaderViewListAdapter) adapter).getHeadersCount();
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (!(adapter instanceof PinnedSectionListAdapter) || getChildCount() == 0) {
			return;
		}
		PinnedSectionListAdapter pinned = (PinnedSectionListAdapter) adapter;
		// Adapter position of the first visible row. It is negative while a header is still on
		// screen; the loop below then never runs, and nothing is pinned.
		int first = getFirstVisiblePosition() - headers;
		int section = -1;
		// Walks back from the first visible row, clamped to the last item, so the pinned row is
		// the section that row belongs to.
		for (int i = Math.min(first, adapter.getCount() - 1); i >= 0; i--) {
			if (pinned.isItemViewTypePinned(adapter.getItemViewType(i))) {
				section = i;
				break;
			}
		}
		if (section < 0) {
			return;
		}
		int type = adapter.getItemViewType(section);
		// The old view is handed back for reuse only when its type matches, since getView builds
		// rows per view type.
		mPinnedView = adapter.getView(section, type == mPinnedType ? mPinnedView : null, this);
		mPinnedType = type;
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		// Exact list width and unbounded height, so the row takes its natural height.
		mPinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mPinnedView.layout(0, 0, width, mPinnedView.getMeasuredHeight());
		int offset = 0;
		// Child i shows adapter position first + i; the first section row below the top child sets
		// the push. Example: pinned height 40 and that row's top at 25 give an offset of -15, so
		// the pinned row is drawn 15 px above the top.
		for (int i = 1; i < getChildCount(); i++) {
			int position = first + i;
			if (position >= 0 && position < adapter.getCount()
					&& pinned.isItemViewTypePinned(adapter.getItemViewType(position))) {
				int top = getChildAt(i).getTop();
				if (top < mPinnedView.getMeasuredHeight()) {
					offset = top - mPinnedView.getMeasuredHeight();
				}
				break;
			}
		}
		canvas.save();
		// Padding is added here because the pinned view was laid out at 0,0.
		canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
		drawChild(canvas, mPinnedView, getDrawingTime());
		canvas.restore();
	}
}
