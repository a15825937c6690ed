// Stand-in for the cn.o.app UI framework's OnSelectedChangeListener (not served by any registry).
package cn.o.app.event.listener;

import android.view.View;

/** Told when a tab bar's selection changes; onInterceptChange returning true vetoes the change. */
public abstract class OnSelectedChangeListener {

	public boolean onInterceptChange(View v, int index) {
		return false;
	}

	public abstract void onChanged(View v, int index);
}
