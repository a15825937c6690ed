// Stand-in for the cn.o.app framework's network task queue (not served by any registry).
package cn.o.app.net;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The tasks an owner (activity) has started; each runs with the owner as its context (setContext is called
 * when it runs); clear() cancels them and drops their callbacks.
 */
public class NetQueue {

	private final Context mContext;
	private final List<NetTask<?, ?>> mTasks = new ArrayList<NetTask<?, ?>>();

	public NetQueue(Context context) {
		mContext = context;
	}

	public void add(NetTask<?, ?> task) {
		synchronized (mTasks) {
			mTasks.add(task);
		}
		task.start(this, mContext);
	}

	void remove(NetTask<?, ?> task) {
		synchronized (mTasks) {
			mTasks.remove(task);
		}
	}

	public void clear() {
		List<NetTask<?, ?>> tasks;
		synchronized (mTasks) {
			tasks = new ArrayList<NetTask<?, ?>>(mTasks);
			mTasks.clear();
		}
		for (NetTask<?, ?> task : tasks) {
			task.cancel();
		}
	}
}
