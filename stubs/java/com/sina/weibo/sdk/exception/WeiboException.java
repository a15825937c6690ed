package com.sina.weibo.sdk.exception;

/**
 * Stand-in for the Weibo SDK's WeiboException (sign-in, share; not rebuilt): an unchecked error of a
 * Weibo call.
 */
public class WeiboException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}
}
