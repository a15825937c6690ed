package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

/**
 * Stand-in for the Weibo SDK's SsoHandler (sign-in through the Weibo app; not rebuilt). authorize
 * keeps the listener; nothing signs in until a test calls answerAuthorize.
 */
public class SsoHandler {

	private static WeiboAuthListener sPending;

	public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
	}

	/**
	 * Opens no Weibo sign-in as the SDK does; a later call on any SsoHandler replaces this
	 * listener, which then never answers.
	 */
	public void authorize(WeiboAuthListener listener) {
		sPending = listener;
	}

	/** Weibo's answer comes through answerAuthorize here, not through activity results. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Signs the pending authorize in as Weibo would: the listener gets a bundle with "uid",
	 * "access_token" and "expires_in". Returns false when no sign-in is pending.
	 */
	public static boolean answerAuthorize(String uid, String accessToken) {
		WeiboAuthListener listener = sPending;
		if (listener == null) {
			return false;
		}
		sPending = null;
		Bundle values = new Bundle();
		values.putString("uid", uid);
		values.putString("access_token", accessToken);
		values.putString("expires_in", "157679999");
		listener.onComplete(values);
		return true;
	}
}
