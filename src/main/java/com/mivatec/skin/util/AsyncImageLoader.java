/*
 * Decodes an image from a URL into a bitmap off the main thread. When asked, it reads a file in
 * the cache dir first, and it saves fresh downloads there when setCache2File is on. Each
 * downloadImage call starts its own thread, which tries the cached file and then
 * Util.getHtmlByteArray. The thread posts the result through a main-looper Handler, so the
 * ImageCallback always runs on the main thread. The cache dir and the cache switch are shared by
 * all calls, so set them before calling downloadImage.
 */
package com.mivatec.skin.util;

import java.io.File;
import java.io.FileOutputStream;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.mivatec.skin.utils.Util;

/**
 * Loads an image from a URL on a background thread and hands the bitmap to an ImageCallback on
 * the main thread. With setCache2File(true) the downloaded bytes are also written to the cached
 * dir, under the name LoaderImpl.getMD5Str(url).
 */
public class AsyncImageLoader {

	public interface ImageCallback {
		void onImageLoaded(Bitmap bitmap, String imageUrl);
	}

	private boolean mCache2File;
	private String mCachedDir;
	/**
	 * Bound to the main looper, so posts from the worker threads run on the UI thread whatever
	 * thread built this loader.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public AsyncImageLoader(Context context) {
		// The app's private cache dir is the default; setCachedDir replaces it for later calls.
		mCachedDir = context.getCacheDir().getAbsolutePath();
	}

	public void setCache2File(boolean cache2File) {
		mCache2File = cache2File;
	}

	public void setCachedDir(String cachedDir) {
		mCachedDir = cachedDir;
	}

	/**
	 * With useCache set, a file already cached for this URL is read instead of downloading it
	 * again. The callback gets null when the image could not be loaded.
	 */
	public void downloadImage(final String imageUrl, final boolean useCache, final ImageCallback callback) {
		// Each call gets a new thread with no queue, so callbacks for several URLs may arrive in
		// any order; match them by the imageUrl argument.
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					File file = new File(mCachedDir, LoaderImpl.getMD5Str(imageUrl));
					// A cached file that fails to decode leaves bitmap null, so the code falls
					// through and downloads again.
					if (useCache && file.exists()) {
						bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
					}
					if (bitmap == null) {
						// A failed download gives null here; the exception that follows is caught
						// below, so the callback still runs, with null.
						byte[] data = Util.getHtmlByteArray(imageUrl);
						bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
						// Only bytes that decoded are written, so responses BitmapFactory rejects
						// are not cached.
						if (mCache2File && bitmap != null) {
							FileOutputStream out = new FileOutputStream(file);
							out.write(data);
							out.close();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Bitmap result = bitmap;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// A null callback is allowed; the load then only has the effect of caching
						// the file when setCache2File is on.
						if (callback != null) {
							callback.onImageLoaded(result, imageUrl);
						}
					}
				});
			}
		}.start();
	}
}
