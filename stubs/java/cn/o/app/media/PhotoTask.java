// Stand-in for the cn.o.app framework's base of the camera / gallery / crop tasks (not served by any registry).
package cn.o.app.media;

import android.app.Activity;
import android.content.Intent;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Starts a system activity for a result and waits for it: the activity's onActivityResult hands
 * the result on with dispatchActivityResult (cn.o.app.ui.UmengWrapper does), which reaches the
 * task that asked with that request code.
 */
public abstract class PhotoTask {

	private static final List<PhotoTask> sWaiting = new ArrayList<PhotoTask>();

	protected Activity mActivity;
	protected int mRequestCode;

	public PhotoTask(Activity activity, int requestCode) {
		mActivity = activity;
		mRequestCode = requestCode;
	}

	protected void startActivityForResult(Intent intent) {
		synchronized (sWaiting) {
			remove(mActivity, mRequestCode);
			sWaiting.add(this);
		}
		mActivity.startActivityForResult(intent, mRequestCode);
	}

	/** A new file in the app's cache folder for the camera / cropper to write to. */
	protected File newFile(String prefix) {
		File dir = mActivity.getExternalCacheDir();
		if (dir == null) {
			dir = mActivity.getCacheDir();
		}
		return new File(dir, prefix + System.nanoTime() + ".jpg");
	}

	protected abstract void onActivityResult(int resultCode, Intent data);

	/** Hands an activity result to the task waiting for it; false when no task waits for it. */
	public static boolean dispatchActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		PhotoTask task;
		synchronized (sWaiting) {
			task = remove(activity, requestCode);
		}
		if (task == null) {
			return false;
		}
		task.onActivityResult(resultCode, data);
		return true;
	}

	private static PhotoTask remove(Activity activity, int requestCode) {
		for (Iterator<PhotoTask> it = sWaiting.iterator(); it.hasNext();) {
			PhotoTask task = it.next();
			if (task.mActivity == activity && task.mRequestCode == requestCode) {
				it.remove();
				return task;
			}
		}
		return null;
	}
}
