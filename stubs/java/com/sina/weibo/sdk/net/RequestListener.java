package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Stand-in for the Weibo SDK's RequestListener (answer of a Weibo API call; not rebuilt).
 */
public interface RequestListener {

	void onComplete(String response);

	void onWeiboException(WeiboException e);
}
