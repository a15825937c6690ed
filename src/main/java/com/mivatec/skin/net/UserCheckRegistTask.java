/*
 * Checks whether a mobile number is already registered: the request carries mobile, and the
 * response returns the flag in Res.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

/**
 * * 注册验证 	
 *
 */
public class UserCheckRegistTask extends NetTask<UserCheckRegistTask.UserCheckRegistRequest, UserCheckRegistTask.UserCheckRegistResponse>{
	@Override
	public void setContext(Context context)
	{
		super.setContext(context);
		mUrl = "http://www.skin-service.example/mf_test/handler.aspx?api=User.CheckRegist";
		mRequestMethod = "GET";
	}
	
	/**
	 * * 请求
	 * @property {string}  mobile 用户手机
	 *
	 */
	public static class UserCheckRegistRequest extends ORequest{
		public String       mobile;
	}
	
	 /**
	  * * 响应
	  * @property {int}  res //0未注册 1已注册
	  *
	  */
	public static class UserCheckRegistResponse extends OResponse{
		/**
		 * Res starts at 0, which matches the not-registered value; 1 means registered.
		 */
		public int       Res = 0;//0未注册 1已注册
	}

}
