package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the QQ open SDK's UserInfo (sign-in: the QQ user's profile; not rebuilt).
 * getUserInfo answers on the main thread with the profile a test set in answer, or an error when
 * the token has no session; with no profile set it does not answer.
 */
public class UserInfo {

	/** The profile QQ answers with (nickname, gender, figureurl, ...), set by a test. */
	public static JSONObject answer;

	private final QQToken mToken;

	public UserInfo(Context context, QQToken token) {
		mToken = token;
	}

	public void getUserInfo(final IUiListener listener) {
		final JSONObject info = answer;
		final boolean signedIn = mToken != null && mToken.getAccessToken() != null;
		if (signedIn && info == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!signedIn) {
					listener.onError(new UiError(-1, "not signed in", null));
					return;
				}
				try {
					listener.onComplete(new JSONObject(info.toString()));
				} catch (JSONException e) {
					listener.onError(new UiError(-4, e.getMessage(), null));
				}
			}
		});
	}
}
