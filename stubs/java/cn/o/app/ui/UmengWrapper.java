// Stand-in for the cn.o.app UI framework's UmengWrapper (not served by any registry).
package cn.o.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import cn.o.app.media.PhotoTask;
import cn.o.app.net.INetQueueOwner;
import cn.o.app.net.NetQueue;
import cn.o.app.net.NetTask;

import com.umeng.analytics.MobclickAgent;

/**
 * Base screen: owns the screen's net queue, reports resume/pause to the analytics agent, and
 * hands its lifecycle, the back key and activity results on to the OFragments (and state views)
 * it holds.
 */
public class UmengWrapper extends Activity implements INetQueueOwner {

	public interface VersionUpdateListener {
		void onYes();

		void onNo();

		void onUpdate();

		void onUpdateCancel();
	}

	private NetQueue mNetQueue;
	private boolean mResumed;
	private final List<OFragment> mFragments = new ArrayList<OFragment>();
	private final SparseArray<OFragment> mResultFragments = new SparseArray<OFragment>();

	public Context getContext() {
		return this;
	}

	@Override
	public synchronized NetQueue getNetQueue() {
		if (mNetQueue == null) {
			mNetQueue = new NetQueue(this);
		}
		return mNetQueue;
	}

	/** Runs the task in this screen's queue; may be called from any thread. */
	public void add(NetTask<?, ?> task) {
		getNetQueue().add(task);
	}

	public <T extends View> T findViewById(int id, Class<T> cls) {
		return cls.cast(findViewById(id));
	}

	public void toast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void toast(int resId) {
		toast(getString(resId));
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		mResumed = true;
		for (OFragment fragment : new ArrayList<OFragment>(mFragments)) {
			fragment.dispatchResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		mResumed = false;
		for (OFragment fragment : new ArrayList<OFragment>(mFragments)) {
			fragment.dispatchPause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (OFragment fragment : new ArrayList<OFragment>(mFragments)) {
			fragment.dispatchDestroy();
		}
		mFragments.clear();
	}

	/** Back goes to the screen only when onInterceptBackPressed does not take it. */
	@Override
	public void onBackPressed() {
		if (!onInterceptBackPressed()) {
			super.onBackPressed();
		}
	}

	/** True when a shown fragment or state view took the back key (e.g. to close an overlay). */
	public boolean onInterceptBackPressed() {
		for (OFragment fragment : new ArrayList<OFragment>(mFragments)) {
			if (fragment.isCreated() && fragment.isShownInFrame() && fragment.onInterceptBackPressed()) {
				return true;
			}
		}
		return false;
	}

	/** A result goes to the fragment that asked for it, else to the photo task waiting for it. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		OFragment fragment = mResultFragments.get(requestCode);
		if (fragment != null) {
			mResultFragments.remove(requestCode);
			fragment.onActivityResult(requestCode, resultCode, data);
		} else {
			PhotoTask.dispatchActivityResult(this, requestCode, resultCode, data);
		}
	}

	void startActivityForResult(OFragment fragment, Intent intent, int requestCode) {
		mResultFragments.put(requestCode, fragment);
		startActivityForResult(intent, requestCode);
	}

	boolean isScreenResumed() {
		return mResumed;
	}

	void addFragment(OFragment fragment) {
		if (!mFragments.contains(fragment)) {
			mFragments.add(fragment);
		}
	}
}
