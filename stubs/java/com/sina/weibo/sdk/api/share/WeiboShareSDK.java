package com.sina.weibo.sdk.api.share;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Weibo SDK's WeiboShareSDK (share; not rebuilt). Weibo counts as installed; every
 * share request sent is kept in SENT. No answer comes back: the app has no Weibo response handler.
 */
public class WeiboShareSDK {

	/** Every share request sent, oldest first. */
	public static final List<SendMultiMessageToWeiboRequest> SENT = new ArrayList<SendMultiMessageToWeiboRequest>();

	/**
	 * appKey is ignored here, and no request leaves the process, whereas the SDK's sendRequest
	 * opens the Weibo app.
	 */
	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {

			@Override
			public boolean isWeiboAppInstalled() {
				return true;
			}

			@Override
			public boolean registerApp() {
				return true;
			}

			@Override
			public boolean sendRequest(SendMultiMessageToWeiboRequest request) {
				synchronized (SENT) {
					SENT.add(request);
				}
				return true;
			}
		};
	}
}
