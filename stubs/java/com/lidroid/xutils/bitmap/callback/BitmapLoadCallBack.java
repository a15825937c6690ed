package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Stand-in for xUtils' BitmapLoadCallBack (image loading library; not rebuilt): what
 * BitmapUtils.display calls on the main thread once a load has ended.
 */
public abstract class BitmapLoadCallBack<T extends View> {

	/** The image was loaded; the callback puts it on the view. */
	public abstract void onLoadCompleted(T container, String uri, Bitmap bitmap);

	/** The image could not be loaded (empty uri, no such file, HTTP error); drawable is null here. */
	public abstract void onLoadFailed(T container, String uri, Drawable drawable);
}
