package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in for the WeChat open SDK's PayResp (payment service; not rebuilt): the answer to a PayReq that
 * WXPayEntryActivity receives. A test builds one (errCode 0 is paid) and hands it to WXAPIFactory.answer.
 */
public class PayResp extends BaseResp {

	private static final long serialVersionUID = 1L;

	public String prepayId;
}
