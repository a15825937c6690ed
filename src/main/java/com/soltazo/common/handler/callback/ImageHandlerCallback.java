package com.soltazo.common.handler.callback;

import android.view.View;

/**
 * Receives a finished file download on the main thread, with the view it was fetched for.
 */
public interface ImageHandlerCallback {

	/**
	 * @param result the local file path of the download
	 * @param view the view given to the ImageHandler
	 */
	void callback(Object result, View view);
}
