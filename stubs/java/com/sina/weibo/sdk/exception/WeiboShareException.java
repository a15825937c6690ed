package com.sina.weibo.sdk.exception;

/**
 * Stand-in for the Weibo SDK's WeiboShareException (share; not rebuilt): a Weibo share that could
 * not be sent.
 */
public class WeiboShareException extends WeiboException {

	private static final long serialVersionUID = 1L;

	public WeiboShareException(String message) {
		super(message);
	}
}
