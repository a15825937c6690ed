// Stand-in for the cn.o.app UI framework's OTabItem (not served by any registry).
package cn.o.app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A tab of an OTab: a text that is selected while its tab is. */
public class OTabItem extends TextView {

	/** -1: the tab's index is its position in the OTab. */
	protected int mIndex = -1;

	public OTabItem(Context context) {
		super(context);
		setClickable(true);
	}

	public OTabItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public OTabItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setClickable(true);
	}

	public int getIndex() {
		return mIndex;
	}
}
