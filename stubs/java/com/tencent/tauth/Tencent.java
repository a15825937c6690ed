package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the QQ open SDK's Tencent (sign-in, share; not rebuilt). Its session is the QQAuth
 * session of the same app id. shareToQQ keeps the share in lastShare; nothing answers it until a
 * test calls answerShare (sent) or cancelShare (the user backed out).
 */
public class Tencent {

	/** The params of the last shareToQQ call (targetUrl, title, summary, imageUrl). */
	public static Bundle lastShare;

	private static IUiListener sPendingShare;

	private final QQAuth mAuth;

	private Tencent(QQAuth auth) {
		mAuth = auth;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(QQAuth.createInstance(appId, context));
	}

	public boolean isSessionValid() {
		return mAuth.isSessionValid();
	}

	public QQToken getQQToken() {
		return mAuth.getQQToken();
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		lastShare = params;
		sPendingShare = listener;
	}

	/** QQ's results come back through answerShare here, not through activity results. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/** Reports the pending share as sent ({"ret":0}). Returns false when no share is pending. */
	public static boolean answerShare() {
		IUiListener listener = sPendingShare;
		if (listener == null) {
			return false;
		}
		sPendingShare = null;
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("ret", 0);
		listener.onComplete(new JSONObject(values));
		return true;
	}

	/** Reports the pending share as cancelled by the user. Returns false when no share is pending. */
	public static boolean cancelShare() {
		IUiListener listener = sPendingShare;
		if (listener == null) {
			return false;
		}
		sPendingShare = null;
		listener.onCancel();
		return true;
	}
}
