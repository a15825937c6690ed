// Stand-in for the cn.o.app UI framework's OFragmentFrame (not served by any registry).
package cn.o.app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Shows one of its children at a time. Children start hidden; setSelectedIndex shows the child at
 * that index (an OFragment is created, started and resumed) and hides the others (an OFragment
 * is paused).
 */
public class OFragmentFrame extends FrameLayout {

	protected int mSelectedIndex = -1;

	public OFragmentFrame(Context context) {
		super(context);
	}

	public OFragmentFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OFragmentFrame(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		show(child, false);
	}

	public void setSelectedIndex(int index) {
		if (index < 0 || index >= getChildCount() || index == mSelectedIndex) {
			return;
		}
		if (mSelectedIndex >= 0 && mSelectedIndex < getChildCount()) {
			show(getChildAt(mSelectedIndex), false);
		}
		mSelectedIndex = index;
		show(getChildAt(index), true);
	}

	protected void show(View child, boolean shown) {
		if (child instanceof OFragment) {
			((OFragment) child).setShownInFrame(shown);
		} else {
			child.setVisibility(shown ? VISIBLE : GONE);
		}
	}
}
