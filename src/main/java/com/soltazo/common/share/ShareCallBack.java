package com.soltazo.common.share;

/**
 * Told when a share has completed.
 */
public interface ShareCallBack {

	/**
	 * @param result what the share SDK reported on completion
	 */
	void callback(Object result);
}
