/*
 * Keeps one Dialog per Activity in a weak map. show builds that Dialog once, with a spinner and
 * the loading text, and reuses it afterwards. hide removes the entry and dismisses it, and hideAll
 * calls hide for each key. The first dialog ever built registers one application-wide lifecycle
 * callback, which calls hide whenever any Activity is destroyed, so an entry does not stay behind
 * for a screen that is gone.
 */
package com.soltazo.common.widget;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mellatro.patient.R;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * A modal "loading" indicator over an Activity. show and hide may be called any number of times:
 * at most one indicator is shown per Activity, and hiding one that is not shown does nothing.
 * Contexts that are not Activities are ignored.
 */
public class LoadingView {

	/**
	 * Keyed by the Activity. An entry exists from the first show until hide removes it, whether or
	 * not its dialog is currently showing.
	 */
	private static final WeakHashMap<Context, Dialog> dialogs = new WeakHashMap<Context, Dialog>();

	/**
	 * Set once the callback is registered, so later shows, even from other Activities, never add a
	 * second one. It is never reset.
	 */
	private static boolean callbacksRegistered;

	private static void registerCallbacks(Activity activity) {
		if (callbacksRegistered) {
			return;
		}
		// Registered on the Application, so it hears about every Activity and not only the one
		// passed in. Destruction of any Activity drops that Activity's dialog.
		activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override public void onActivityCreated(Activity a, Bundle b) {}
			@Override public void onActivityStarted(Activity a) {}
			@Override public void onActivityResumed(Activity a) {}
			@Override public void onActivityPaused(Activity a) {}
			@Override public void onActivityStopped(Activity a) {}
			@Override public void onActivitySaveInstanceState(Activity a, Bundle b) {}
			@Override public void onActivityDestroyed(Activity a) {
				hide(a);
			}
		});
		callbacksRegistered = true;
	}

	public static void show(Context context) {
		// Non-Activity contexts and finishing Activities return here, so nothing is stored in the
		// map for them.
		if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
			return;
		}
		Dialog dialog = dialogs.get(context);
		if (dialog == null) {
			dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCanceledOnTouchOutside(false);
			LinearLayout content = new LinearLayout(context);
			content.setOrientation(LinearLayout.HORIZONTAL);
			content.setGravity(Gravity.CENTER_VERTICAL);
			// 16dp converted to pixels: a density of 2.0 gives 32, and the cast truncates any
			// fraction.
			int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
			content.setPadding(pad, pad, pad, pad);
			content.addView(new ProgressBar(context));
			TextView text = new TextView(context);
			text.setText(R.string.loading_txt);
			text.setPadding(pad, 0, 0, 0);
			content.addView(text);
			dialog.setContentView(content);
			// Registration happens only when a dialog is first built, just before it is stored.
			registerCallbacks((Activity) context);
			dialogs.put(context, dialog);
		}
		// A repeated show for the same Activity leaves an already visible dialog alone, so at most
		// one shows per Activity.
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	public static void hide(Context context) {
		// Removing the entry first means the next show builds a fresh dialog. An Activity that was
		// never shown gives null, and nothing happens.
		Dialog dialog = dialogs.remove(context);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/** Hides the indicator of every Activity. */
	static void hideAll() {
		// Copies the keys first, because hide removes entries from the map while the loop is still
		// running.
		for (Context context : new ArrayList<Context>(dialogs.keySet())) {
			hide(context);
		}
	}
}
