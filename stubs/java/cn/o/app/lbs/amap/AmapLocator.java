// Stand-in for the cn.o.app framework's AMap locator (AMap location SDK; the location device is not used here).
package cn.o.app.lbs.amap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import cn.o.app.event.listener.OLocationListener;
import cn.o.app.lbs.OLocation;

/**
 * Reports the device's location to its listener on the main thread while started. This stand-in
 * has no device: it reports only a location set with setLocation (by a test), at start() and
 * whenever a new one is set.
 */
public class AmapLocator {

	private static final List<AmapLocator> sStarted = new ArrayList<AmapLocator>();
	private static OLocation sLocation;

	protected Context mContext;
	protected OLocationListener mListener;

	public AmapLocator(Context context) {
		mContext = context;
	}

	/** Sets where the device is (null: unknown) and reports it to the started locators. */
	public static void setLocation(String province, String city) {
		List<AmapLocator> started;
		synchronized (sStarted) {
			sLocation = province == null && city == null ? null : new OLocation(province, city);
			started = new ArrayList<AmapLocator>(sStarted);
		}
		for (AmapLocator locator : started) {
			locator.report();
		}
	}

	public void setListener(OLocationListener listener) {
		mListener = listener;
	}

	public void start() {
		synchronized (sStarted) {
			if (!sStarted.contains(this)) {
				sStarted.add(this);
			}
		}
		report();
	}

	public void stop() {
		synchronized (sStarted) {
			sStarted.remove(this);
		}
	}

	private void report() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				OLocation location;
				synchronized (sStarted) {
					if (!sStarted.contains(AmapLocator.this)) {
						return;
					}
					location = sLocation;
				}
				if (location != null && mListener != null) {
					mListener.onLocationChanged(location);
				}
			}
		});
	}
}
