/*
 * Binds the main looper so that handleMessage runs on the UI thread. It passes the message's obj
 * and the stored view to the callback, so each handler serves the one view it was made for.
 */
package com.soltazo.common.handler;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.soltazo.common.handler.callback.ImageHandlerCallback;

/**
 * Hands a finished file download to its ImageHandlerCallback on the main thread, together with the
 * view it was fetched for. The downloader sends a message whose obj is the local file path.
 */
public class ImageHandler extends Handler {

	protected Activity activity;
	private ImageHandlerCallback callback;
	private View view;

	public ImageHandler(Activity activity, ImageHandlerCallback callback, View view) {
		super(Looper.getMainLooper());
		this.activity = activity;
		this.callback = callback;
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		// A missing callback or a null obj drops the message without calling back.
		if (callback != null && msg.obj != null) {
			callback.callback(msg.obj, view);
		}
	}
}
