// Stand-in for the cn.o.app UI framework's OStateViewFrame (not served by any registry).
package cn.o.app.ui;

import android.content.Context;
import android.util.AttributeSet;

/** The frame of state views: shows one child at a time; a state view gets onStart each time it is selected. */
public class OStateViewFrame extends OFragmentFrame {

	public OStateViewFrame(Context context) {
		super(context);
	}

	public OStateViewFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OStateViewFrame(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
