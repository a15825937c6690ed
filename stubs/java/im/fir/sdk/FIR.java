package im.fir.sdk;

import android.content.Context;

/**
 * Stand-in for fir.im's FIR (crash reports; not rebuilt): reports nothing.
 */
public class FIR {

	public static void init(Context context) {
	}
}
