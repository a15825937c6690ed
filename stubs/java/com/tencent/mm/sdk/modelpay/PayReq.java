package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat open SDK's PayReq (payment service; not rebuilt): the payment request
 * built from the backend's prepay answer. Nothing pays it; only a test's WXAPIFactory.answer call
 * reports a result.
 */
public class PayReq extends BaseReq {

	public String appId;

	public String partnerId;

	public String prepayId;

	public String nonceStr;

	public String timeStamp;

	public String packageValue;

	public String sign;
}
