/*
 * Defines a GET call to ConfirmCode.Check that sends a mobile number, a code and a code type and
 * receives an integer result in Res.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

/**
 * C端校验验证码
 * 
 *
 */
public class ConfirmCodeCheckTask extends
		NetTask<ConfirmCodeCheckTask.ConfirmCodeCheckRequest, ConfirmCodeCheckTask.ConfirmCodeCheckResponse> {
	public static class ConfirmCodeCheckResponse extends OResponse {
		/**
		 * Initialised to 0 before any response data is applied.
		 */
		public int Res=0;
	}

	public static class ConfirmCodeCheckRequest extends ORequest {
		/**
		 * Defaults to 0, the same type ConfirmCodeGetTask requests by default.
		 */
		public int ConfirmCodeType=0;
		public String ConfirmCode;
		public String mobile;
	}

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		mUrl = "http://www.api-one.example/mf_test/handler.aspx?api=ConfirmCode.Check";
		mRequestMethod = "GET";
	}
}
