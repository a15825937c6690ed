package com.soltazo.common.handler.callback;

/**
 * Receives the result of a request on the main thread.
 */
public interface HandlerCallback {

	/**
	 * @param result the reply (a JSONObject for JSON replies, the body text otherwise), or null
	 *            when the request failed
	 */
	void callback(Object result);
}
