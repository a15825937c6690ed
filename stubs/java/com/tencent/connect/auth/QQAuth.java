package com.tencent.connect.auth;

import android.app.Activity;
import android.content.Context;

import com.tencent.tauth.IUiListener;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the QQ open SDK's QQAuth (sign-in; not rebuilt). One session per app id. login keeps
 * the listener; nothing signs in until a test calls answerLogin.
 */
public class QQAuth {

	private static final Map<String, QQAuth> sAuths = new HashMap<String, QQAuth>();

	private static QQAuth sPendingAuth;

	private static IUiListener sPendingListener;

	private final QQToken mToken = new QQToken();

	public static synchronized QQAuth createInstance(String appId, Context context) {
		QQAuth auth = sAuths.get(appId);
		if (auth == null) {
			auth = new QQAuth();
			sAuths.put(appId, auth);
		}
		return auth;
	}

	public QQToken getQQToken() {
		return mToken;
	}

	public boolean isSessionValid() {
		return mToken.getAccessToken() != null;
	}

	public void logout(Context context) {
		mToken.set(null, null);
	}

	/**
	 * Opens nothing and ignores scope, unlike the SDK, which starts QQ's sign-in; a later login on
	 * any QQAuth replaces the pending one.
	 */
	public void login(Activity activity, String scope, IUiListener listener) {
		sPendingAuth = this;
		sPendingListener = listener;
	}

	/**
	 * Signs the pending login in as QQ would: the session gets the token and open id, and the
	 * listener gets {"ret":0,"openid","access_token","expires_in"}. Returns false when no login is
	 * pending.
	 */
	public static boolean answerLogin(String openId, String accessToken) {
		IUiListener listener = sPendingListener;
		if (listener == null) {
			return false;
		}
		sPendingListener = null;
		sPendingAuth.mToken.set(accessToken, openId);
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("ret", 0);
		values.put("openid", openId);
		values.put("access_token", accessToken);
		values.put("expires_in", "7776000");
		listener.onComplete(new JSONObject(values));
		return true;
	}
}
