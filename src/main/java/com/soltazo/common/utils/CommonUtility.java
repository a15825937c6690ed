/*
 * Static helpers for Android screens. They cover null and blank checks, toasts, finishing the
 * activities kept in Constant.activitys, and converting sizes and dates to text. They also tag
 * views, lay views over an activity's content with enter and exit animations, and build request
 * maps for RequestTask. The date helpers share parseDate, which tries the patterns in
 * DATE_PATTERNS in order.
 */
package com.soltazo.common.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.mellatro.patient.R;
import com.soltazo.common.constant.Constant;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

/**
 * General helpers: empty checks, toasts, the activity registry (Constant.activitys), screen sizes,
 * keyboard, date texts, views laid over an activity, request maps.
 */
public class CommonUtility {

	/**
	 * Longest first, because parsing stops where the pattern ends: tried the other way round,
	 * "yyyy-MM-dd" would accept "2016-01-05 10:20:30" and drop the time.
	 */
	private static final String[] DATE_PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };

	/**
	 * True for null, and for text that is blank or "null" (Strings, StringBuilders, ...). Any
	 * other object, an empty list included, is not null.
	 */
	public static boolean isNull(Object obj) {
		if (obj == null) {
			return true;
		}
		if (obj instanceof CharSequence) {
			String text = obj.toString().trim();
			return text.length() == 0 || "null".equals(text);
		}
		return false;
	}

	/** The trimmed text of a TextView, EditText or Button. */
	public static String getText(TextView view) {
		return view.getText().toString().trim();
	}

	public static void tip(Context context, String text) {
		toast(context, text);
	}

	public static void toast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void toast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static int getScreenWidth(Activity activity) {
		return activity.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Activity activity) {
		return activity.getResources().getDisplayMetrics().heightPixels;
	}

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, plus
		// 0.5 gives 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Finishes every activity kept in Constant.activitys and empties it. */
	public static void finish() {
		// Loops over a copy, so if the map changes while activities are finishing, the loop is not
		// affected.
		for (Activity activity : new ArrayList<Activity>(Constant.activitys.values())) {
			activity.finish();
		}
		Constant.activitys.clear();
	}

	/** Finishes the activity kept in Constant.activitys under this simple class name, if any. */
	public static void finishActivityFromName(String name) {
		// Removing from the map and finishing happen together, so the registry no longer holds the
		// activity afterwards.
		Activity activity = Constant.activitys.remove(name);
		if (activity != null) {
			activity.finish();
		}
	}

	public static void showKeyboard(TextView view) {
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void hideKeyboard(Activity activity, View view) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/** Unregisters the receiver; one that is null or not registered is skipped. */
	public static void unRegisteReciver(Context context, BroadcastReceiver receiver) {
		if (receiver == null) {
			return;
		}
		// Unregistering a receiver that is not registered throws IllegalArgumentException, which
		// is swallowed here.
		try {
			context.unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			// not registered
		}
	}

	public static boolean isExistSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Appends every element of the array to the list. */
	public static void putAll(List<Object> target, JSONArray source) {
		putAll(target, source, true);
	}

	/**
	 * Adds every element of the array to the list: at its end when isAppend, else in front of the
	 * present elements, keeping the array's order either way.
	 */
	public static void putAll(List<Object> target, JSONArray source, boolean isAppend) {
		for (int i = 0; i < source.length(); i++) {
			Object item = source.opt(i);
			if (isAppend) {
				target.add(item);
			} else {
				// Inserting at i places the array's elements in front in their order: target [x]
				// with [a, b] becomes [a, x] and then [a, b, x].
				target.add(i, item);
			}
		}
	}

	/**
	 * The date text from start to end (cut to its length), with the 'T' of ISO dates as a space.
	 * For example ("2016-01-05T10:20:30", 0, 16) gives "2016-01-05 10:20". Null gives "".
	 */
	public static String formatDate(String date, int start, int end) {
		if (date == null) {
			return "";
		}
		String text = date.replace('T', ' ');
		// Ends beyond the text are clipped and an empty range gives "", so ("2016-01-05", 0, 16)
		// returns the whole date.
		end = Math.min(end, text.length());
		return start >= end ? "" : text.substring(start, end);
	}

	/** A session (chat) time, cut as formatDate does. */
	public static String formatDateSession(String date, int start, int end) {
		return formatDate(date, start, end);
	}

	/**
	 * How long ago the time was: "刚刚" within a minute, "N分钟前" within an hour, "N小时前" on the
	 * same day, "昨天" the day before; older times, and text that is no date, are cut as formatDate
	 * does.
	 */
	public static String getTimeDiff(String time, int start, int end) {
		Date date = parseDate(time);
		if (date == null) {
			return formatDate(time, start, end);
		}
		long diff = System.currentTimeMillis() - date.getTime();
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		Calendar today = Calendar.getInstance();
		// The checks run from the shortest span up: 45 minutes ago gives "45分钟前", and 3.5 hours
		// ago on the same calendar day gives "3小时前" because the division truncates.
		if (diff < 60 * 1000L) {
			return "刚刚";
		}
		if (diff < 60 * 60 * 1000L) {
			return diff / (60 * 1000L) + "分钟前";
		}
		if (sameDay(then, today)) {
			return diff / (60 * 60 * 1000L) + "小时前";
		}
		// Moving today back one day tests whether the time falls on yesterday's calendar date,
		// whatever the hour.
		today.add(Calendar.DAY_OF_YEAR, -1);
		if (sameDay(then, today)) {
			return "昨天";
		}
		return formatDate(time, start, end);
	}

	private static boolean sameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	private static Date parseDate(String time) {
		if (time == null) {
			return null;
		}
		String text = time.trim().replace('T', ' ');
		for (String pattern : DATE_PATTERNS) {
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
			// Strict parsing rejects values out of range such as month 13 instead of rolling them
			// over. With "2016-01-05", the first two patterns fail on the missing time and the
			// third succeeds.
			format.setLenient(false);
			ParsePosition position = new ParsePosition(0);
			Date date = format.parse(text, position);
			if (date != null) {
				return date;
			}
		}
		return null;
	}

	/** Keeps the URL a view shows, for ImageHandlerCallbacks to match downloads to views. */
	public static void setImageIdentityTag(View view, String identity) {
		// The tag is stored under a resource id, so it does not clash with the plain tag or with
		// the view-holder tag.
		view.setTag(R.id.tag_obj_image_identity, identity);
	}

	public static void setViewHolderTag(View view, Object holder) {
		view.setTag(R.id.tag_obj_viewholder, holder);
	}

	@SuppressWarnings("unchecked")
	public static <T> T getViewHolderTag(View view) {
		return (T) view.getTag(R.id.tag_obj_viewholder);
	}

	/** Alternating background of list rows. */
	public static void setListViewItemBG(View view, int position) {
		// Even positions get list_item_normal_1 and odd ones list_item_normal_2.
		view.setBackgroundResource(position % 2 == 0 ? R.color.list_item_normal_1 : R.color.list_item_normal_2);
	}

	/** The app's version name, such as "1.0". */
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			// Any failure to look up the package yields "" instead of throwing.
			e.printStackTrace();
			return "";
		}
	}

	/** The app's label; also kept in Constant.App_name. */
	public static String getAppName(Context context) {
		Constant.App_name = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
		return Constant.App_name;
	}

	public static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences(Constant.SHAREPREFERENCE, Context.MODE_PRIVATE);
	}

	/** Lays the view over the activity's content, coming in with the animation. */
	public static void addView(Activity activity, View view, int animResId) {
		// A view already among the content's children is left alone, so calling twice does not add
		// it again or restart the animation.
		if (indexOf(activity, view) != -1) {
			return;
		}
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		content.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		view.startAnimation(AnimationUtils.loadAnimation(activity, animResId));
	}

	/** Takes a view laid over by addView away again, once the animation has run. */
	public static void removeView(Activity activity, final View view, int animResId) {
		if (indexOf(activity, view) == -1) {
			return;
		}
		Animation animation = AnimationUtils.loadAnimation(activity, animResId);
		view.startAnimation(animation);
		// Removal waits for the animation's duration. The parent check covers a view that was
		// already removed from its parent during the wait.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				ViewGroup parent = (ViewGroup) view.getParent();
				if (parent != null) {
					view.clearAnimation();
					parent.removeView(view);
				}
			}
		}, animation.getDuration());
	}

	/** The view's index among the views over the activity's content, -1 when it is not there. */
	public static int indexOf(Activity activity, View view) {
		if (view == null) {
			return -1;
		}
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// Only the direct children of android.R.id.content are searched, which is where addView
		// puts views.
		return content.indexOfChild(view);
	}

	/** The data of the first cache row, null when there is none. */
	public static String getDBData(ArrayList<CacheCommon> caches) {
		return caches == null || caches.isEmpty() ? null : caches.get(0).data;
	}

	/** A request map: keys[i] to values[i]. */
	public static HashMap<String, Object> params(String[] keys, Object[] values) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Values must hold at least keys.length elements, or the loop throws; a repeated key keeps
		// its last value.
		for (int i = 0; i < keys.length; i++) {
			params.put(keys[i], values[i]);
		}
		return params;
	}
}
