// Stand-in for the cn.o.app UI framework's DisplayUtil (not served by any registry).
package cn.o.app.util;

import android.content.Context;

public class DisplayUtil {

	public static int dip2px(Context context, float dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
