package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat open SDK's BaseReq (sign-in, share, payment service; not rebuilt): a
 * request the app hands to IWXAPI.sendReq.
 */
public abstract class BaseReq {

	/** Copied into the answer's BaseResp.transaction, as WeChat does. */
	public String transaction;
}
