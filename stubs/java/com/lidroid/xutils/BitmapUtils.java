package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for xUtils' BitmapUtils (image loading library; not rebuilt): loads an image from an
 * http(s) URL or a local file path off the main thread and shows it on the view on the main
 * thread (an ImageView's image, another view's background). No cache. When a view is asked for
 * another image before a load ends, the older load is dropped.
 */
public class BitmapUtils {

	private static final ExecutorService LOADER = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "BitmapUtils");
			t.setDaemon(true);
			return t;
		}
	});

	private static final Map<View, String> WANTED = Collections.synchronizedMap(new WeakHashMap<View, String>());

	/**
	 * The context is unused: with no cache here there is no cache directory, which xUtils'
	 * BitmapUtils derives from it.
	 */
	public BitmapUtils(Context context) {
	}

	public <T extends View> void display(T container, String uri) {
		display(container, uri, null);
	}

	public <T extends View> void display(final T container, final String uri, BitmapLoadCallBack<T> callBack) {
		if (container == null) {
			return;
		}
		final BitmapLoadCallBack<T> cb = callBack != null ? callBack : new BitmapLoadCallBack<T>() {
			@Override
			public void onLoadCompleted(T view, String u, Bitmap bitmap) {
				if (view instanceof ImageView) {
					((ImageView) view).setImageBitmap(bitmap);
				} else {
					view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
				}
			}

			@Override
			public void onLoadFailed(T view, String u, Drawable drawable) {
			}
		};
		WANTED.put(container, uri);
		if (uri == null || uri.length() == 0) {
			cb.onLoadFailed(container, uri, null);
			return;
		}
		final Handler main = new Handler(Looper.getMainLooper());
		LOADER.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(uri);
				main.post(new Runnable() {
					@Override
					public void run() {
						if (!uri.equals(WANTED.get(container))) {
							return;
						}
						if (bitmap != null) {
							cb.onLoadCompleted(container, uri, bitmap);
						} else {
							cb.onLoadFailed(container, uri, null);
						}
					}
				});
			}
		});
	}

	private static Bitmap load(String uri) {
		try {
			if (uri.startsWith("http://") || uri.startsWith("https://")) {
				HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				try {
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						return null;
					}
					InputStream in = conn.getInputStream();
					try {
						return BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				} finally {
					conn.disconnect();
				}
			}
			return BitmapFactory.decodeFile(uri.startsWith("file://") ? uri.substring(7) : uri);
		} catch (Exception e) {
			return null;
		}
	}
}
