package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Stand-in for the Weibo SDK's AsyncWeiboRunner (Weibo API calls; not rebuilt). There is no Weibo
 * server here: every call fails with a WeiboException.
 */
public class AsyncWeiboRunner {

	/**
	 * Calls back before returning; the SDK's runner answers only after its request ends.
	 */
	public void requestAsync(String url, WeiboParameters params, String httpMethod, RequestListener listener) {
		listener.onWeiboException(new WeiboException("no Weibo server: " + url));
	}
}
