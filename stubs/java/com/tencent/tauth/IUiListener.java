package com.tencent.tauth;

/**
 * Stand-in for the QQ open SDK's IUiListener (sign-in, share; not rebuilt): the answer of a QQ
 * sign-in, share or user-info request.
 */
public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
