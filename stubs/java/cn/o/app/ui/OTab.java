// Stand-in for the cn.o.app UI framework's OTab (not served by any registry).
package cn.o.app.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cn.o.app.event.listener.OnSelectedChangeListener;

/**
 * A tab bar: a click on a child selects it. The listener may veto a change in onInterceptChange;
 * otherwise the child is selected and onChanged is posted to the main thread.
 */
public class OTab extends LinearLayout implements View.OnClickListener {

	protected int mSelectedIndex = -1;
	protected OnSelectedChangeListener mOnSelectedChangeListener;
	protected final Handler mSelectedDispatcher = new Handler(Looper.getMainLooper());

	public OTab(Context context) {
		super(context);
	}

	public OTab(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		child.setOnClickListener(this);
	}

	public void setOnSelectedChangeListener(OnSelectedChangeListener listener) {
		mOnSelectedChangeListener = listener;
	}

	public void setSelectedIndex(int selectedIndex) {
		if (selectedIndex < 0 || selectedIndex >= getChildCount() || selectedIndex == mSelectedIndex) {
			return;
		}
		if (mOnSelectedChangeListener != null && mOnSelectedChangeListener.onInterceptChange(this, selectedIndex)) {
			return;
		}
		if (mSelectedIndex >= 0 && mSelectedIndex < getChildCount()) {
			getChildAt(mSelectedIndex).setSelected(false);
		}
		mSelectedIndex = selectedIndex;
		getChildAt(selectedIndex).setSelected(true);
		if (mOnSelectedChangeListener != null) {
			mSelectedDispatcher.removeCallbacksAndMessages(null);
			mSelectedDispatcher.post(new Runnable() {
				@Override
				public void run() {
					if (mOnSelectedChangeListener != null) {
						mOnSelectedChangeListener.onChanged(OTab.this, mSelectedIndex);
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		int index = v instanceof OTabItem ? ((OTabItem) v).getIndex() : -1;
		setSelectedIndex(index < 0 ? indexOfChild(v) : index);
	}
}
