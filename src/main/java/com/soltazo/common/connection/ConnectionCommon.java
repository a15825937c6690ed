/*
 * Holds the server's request path and picture path in one lazily made singleton. The setters write
 * public fields that callers then read directly, and the fields stay null until the setters are
 * called.
 */
package com.soltazo.common.connection;

/**
 * Where the app's server lives: the request path that relative request URLs are resolved against,
 * and the path that picture ids are appended to. Both are set once at start-up.
 */
public class ConnectionCommon {

	private static ConnectionCommon instance;

	public String REQUEST_PATH;
	public String REQUEST_PIC_PATH;

	private ConnectionCommon() {
	}

	/**
	 * Synchronized so that two threads arriving first at the same time still share one instance.
	 */
	public static synchronized ConnectionCommon getInstance() {
		if (instance == null) {
			instance = new ConnectionCommon();
		}
		return instance;
	}

	public void setRequestPath(String requestPath) {
		REQUEST_PATH = requestPath;
	}

	public void setRequestPicPath(String requestPicPath) {
		REQUEST_PIC_PATH = requestPicPath;
	}
}
