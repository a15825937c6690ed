package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * Stand-in for the Weibo SDK's Oauth2AccessToken (sign-in; not rebuilt): the token a Weibo sign-in
 * answers with.
 */
public class Oauth2AccessToken {

	private String mUid;

	private String mToken;

	/** Reads "uid" and "access_token" of a sign-in answer. */
	public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
		if (bundle == null) {
			return null;
		}
		// expires_in is not read here; the SDK's token keeps it as its expiry.
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.mUid = bundle.getString("uid");
		token.mToken = bundle.getString("access_token");
		return token;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(mToken);
	}

	public String getToken() {
		return mToken;
	}

	public String getUid() {
		return mUid;
	}
}
