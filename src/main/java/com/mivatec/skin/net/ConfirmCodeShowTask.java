/*
 * Defines a GET call to ConfirmCode.Show that takes a mobile number and a code type and returns
 * the code's display text as a string in Res.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

/**
 * 获取验证码显示内容
 * 
 *
 */
public class ConfirmCodeShowTask extends
		NetTask<ConfirmCodeShowTask.ConfirmCodeShowRequest, ConfirmCodeShowTask.ConfirmCodeShowResponse> {
	public static class ConfirmCodeShowResponse extends OResponse {
		public String Res;
	}

	public static class ConfirmCodeShowRequest extends ORequest {
		/**
		 * Defaults to 0, matching the default in ConfirmCodeGetTask and ConfirmCodeCheckTask.
		 */
		public int ConfirmCodeType=0;
		public String mobile;
	}

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		mUrl = "http://www.api-one.example/mf_test/handler.aspx?api=ConfirmCode.Show";
		mRequestMethod = "GET";
	}
}
