package com.sina.weibo.sdk.auth;

import android.content.Context;

/**
 * Stand-in for the Weibo SDK's WeiboAuth (sign-in; not rebuilt): the app key, redirect URL and
 * scope of a Weibo sign-in, which nothing here reads.
 */
public class WeiboAuth {

	public static class AuthInfo {

		public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
		}
	}

	public WeiboAuth(Context context, AuthInfo authInfo) {
	}
}
