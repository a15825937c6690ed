package com.tencent.mm.sdk.modelbase;

import java.io.Serializable;

/**
 * Stand-in for the WeChat open SDK's BaseResp (sign-in, share, payment service; not rebuilt): the
 * answer WXEntryActivity receives. A test builds one (errCode 0 is success) and hands it to
 * WXAPIFactory.answer.
 */
public class BaseResp implements Serializable {

	private static final long serialVersionUID = 1L;

	public int errCode;

	public String transaction;
}
