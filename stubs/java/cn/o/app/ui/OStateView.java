// Stand-in for the cn.o.app UI framework's state view, the page base under OStateViewFrame (not served by any registry).
package cn.o.app.ui;

import android.content.Context;
import android.util.AttributeSet;

/** An OFragment that is also told, by onStart, each time it is shown (e.g. selected in its frame). */
public class OStateView extends OFragment {

	public OStateView(Context context) {
		super(context);
	}

	public OStateView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OStateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void onStart() {
	}

	@Override
	void dispatchStart() {
		onStart();
	}
}
