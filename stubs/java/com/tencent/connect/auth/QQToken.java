package com.tencent.connect.auth;

/**
 * Stand-in for the QQ open SDK's QQToken (sign-in; not rebuilt): the signed-in QQ session of one
 * app id, shared by its QQAuth and Tencent objects.
 */
public class QQToken {

	private String mAccessToken;

	private String mOpenId;

	public String getAccessToken() {
		return mAccessToken;
	}

	public String getOpenId() {
		return mOpenId;
	}

	void set(String accessToken, String openId) {
		mAccessToken = accessToken;
		mOpenId = openId;
	}
}
