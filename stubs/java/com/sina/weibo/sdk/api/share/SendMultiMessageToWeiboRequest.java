package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

/**
 * Stand-in for the Weibo SDK's SendMultiMessageToWeiboRequest (share; not rebuilt): the request
 * that shares a message to Weibo.
 */
public class SendMultiMessageToWeiboRequest {

	public String transaction;

	public WeiboMultiMessage multiMessage;
}
