package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in for the WeChat open SDK's SendAuth (sign-in; not rebuilt): the sign-in request and its
 * answer carrying the authorization code.
 */
public class SendAuth {

	public static class Req extends BaseReq {

		public String scope;

		public String state;
	}

	public static class Resp extends BaseResp {

		private static final long serialVersionUID = 1L;

		public String code;
	}
}
