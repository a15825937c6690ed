/*
 * Binds the main looper so that the callback runs on the UI thread whatever thread sent the
 * message, and passes msg.obj on unchanged.
 */
package com.soltazo.common.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.soltazo.common.handler.callback.HandlerCallback;

/**
 * Hands the result of a RequestTask to its HandlerCallback on the main thread. The result travels
 * as the message's obj (null when the request failed).
 */
public class RequestHandler extends Handler {

	protected Context context;
	private HandlerCallback callback;

	public RequestHandler(Context context, HandlerCallback callback) {
		super(Looper.getMainLooper());
		this.context = context;
		this.callback = callback;
	}

	@Override
	public void handleMessage(Message msg) {
		// Unlike ImageHandler, a null obj is still passed on, because null here means the request
		// failed.
		if (callback != null) {
			callback.callback(msg.obj);
		}
	}
}
