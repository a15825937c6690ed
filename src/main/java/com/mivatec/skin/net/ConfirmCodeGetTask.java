/*
 * Defines a GET call to ConfirmCode.Get that asks for a verification code for a mobile number. It
 * is linked to ConfirmCodeCheckTask through the shared ConfirmCodeType.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

/**
 * C端申请生成验证码
 * 
 *
 */
public class ConfirmCodeGetTask extends
		NetTask<ConfirmCodeGetTask.ConfirmCodeGetRequest, ConfirmCodeGetTask.ConfirmCodeGetResponse> {
	public static class ConfirmCodeGetResponse extends OResponse {
		public int Res=0;
	}

	public static class ConfirmCodeGetRequest extends ORequest {
		/**
		 * AppType is fixed at 1 and ConfirmCodeType at 0 unless the caller overrides them.
		 */
		public int AppType=1;
		public int ConfirmCodeType=0;
		public String mobile;
	}

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		mUrl = "http://www.api-one.example/mf_test/handler.aspx?api=ConfirmCode.Get";
		mRequestMethod = "GET";
	}
}
