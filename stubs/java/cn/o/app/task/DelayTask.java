// Stand-in for the cn.o.app UI framework's DelayTask (not served by any registry).
package cn.o.app.task;

import android.os.Handler;
import android.os.Looper;

/** Runs a Runnable on the main thread a delay after start(); a start while one is pending is ignored. */
public class DelayTask {

	protected final Handler mHandler = new Handler(Looper.getMainLooper());
	protected final Runnable mRunnable;
	protected final long mDelay;
	protected boolean mPending;

	public DelayTask(Runnable runnable, long delayMillis) {
		mRunnable = runnable;
		mDelay = delayMillis;
	}

	public void start() {
		if (mPending) {
			return;
		}
		mPending = true;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPending = false;
				mRunnable.run();
			}
		}, mDelay);
	}
}
