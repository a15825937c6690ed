// Stand-in for the cn.o.app UI framework's OFragment (not served by any registry).
package cn.o.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import cn.o.app.net.NetTask;

/**
 * A page placed in a layout. It is created (onCreate) when it is first shown: when attached to the
 * window, or when an OFragmentFrame selects it; it is resumed and paused with the hosting
 * UmengWrapper and when its frame shows or hides it, and destroyed with the host. Its tasks run in
 * the host's net queue.
 */
public class OFragment extends FrameLayout {

	private boolean mCreated;
	private boolean mResumed;
	private boolean mDestroyed;
	private boolean mShownInFrame = true;

	public OFragment(Context context) {
		super(context);
	}

	public OFragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OFragment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void onCreate() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	/** True when the page took the back key; the host then does not go back. */
	public boolean onInterceptBackPressed() {
		return false;
	}

	/** The result of startActivityForResult called on this page. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void setContentView(int layoutResID) {
		setContentView(LayoutInflater.from(getContext()).inflate(layoutResID, this, false));
	}

	public void setContentView(View view) {
		removeAllViews();
		addView(view);
	}

	public <T extends View> T findViewById(int id, Class<T> cls) {
		return cls.cast(findViewById(id));
	}

	public void add(NetTask<?, ?> task) {
		UmengWrapper host = getHost();
		if (host != null) {
			host.add(task);
		} else {
			task.setContext(getContext());
			task.start();
		}
	}

	public void toast(String text) {
		Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
	}

	public void toast(int resId) {
		toast(getContext().getString(resId));
	}

	public void startActivity(Intent intent) {
		getContext().startActivity(intent);
	}

	public void startActivityForResult(Intent intent, int requestCode) {
		UmengWrapper host = getHost();
		if (host != null) {
			host.startActivityForResult(this, intent, requestCode);
		} else {
			((Activity) getContext()).startActivityForResult(intent, requestCode);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mShownInFrame) {
			dispatchShow();
		}
	}

	UmengWrapper getHost() {
		return getContext() instanceof UmengWrapper ? (UmengWrapper) getContext() : null;
	}

	boolean isCreated() {
		return mCreated && !mDestroyed;
	}

	boolean isShownInFrame() {
		return mShownInFrame;
	}

	/** Called by a frame when it selects (true) or leaves (false) this page. */
	void setShownInFrame(boolean shown) {
		mShownInFrame = shown;
		setVisibility(shown ? VISIBLE : GONE);
		if (shown) {
			dispatchShow();
		} else {
			dispatchPause();
		}
	}

	void dispatchShow() {
		if (mDestroyed) {
			return;
		}
		if (!mCreated) {
			mCreated = true;
			UmengWrapper host = getHost();
			if (host != null) {
				host.addFragment(this);
			}
			onCreate();
		}
		dispatchStart();
		dispatchResume();
	}

	/** Hook for pages that are told each time they are shown (OStateView.onStart). */
	void dispatchStart() {
	}

	void dispatchResume() {
		UmengWrapper host = getHost();
		if (mCreated && !mDestroyed && !mResumed && mShownInFrame && (host == null || host.isScreenResumed())) {
			mResumed = true;
			onResume();
		}
	}

	void dispatchPause() {
		if (mResumed) {
			mResumed = false;
			onPause();
		}
	}

	void dispatchDestroy() {
		dispatchPause();
		if (mCreated && !mDestroyed) {
			mDestroyed = true;
			onDestroy();
		}
	}
}
