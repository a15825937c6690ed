package com.tencent.tauth;

/**
 * Stand-in for the QQ open SDK's UiError (sign-in, share; not rebuilt): the error a request failed
 * with.
 */
public class UiError {

	public int errorCode;

	public String errorMessage;

	public String errorDetail;

	public UiError(int errorCode, String errorMessage, String errorDetail) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.errorDetail = errorDetail;
	}
}
