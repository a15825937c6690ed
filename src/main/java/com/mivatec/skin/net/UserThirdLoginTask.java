/*
 * Logs in with a third-party account id and account type and returns the User in Res. setContext
 * sets the endpoint and the GET method after the superclass call.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.User;

/**
 * * 第三方登录
 * 
 */
public class UserThirdLoginTask extends
		NetTask<UserThirdLoginTask.UserThirdLoginRequest, UserThirdLoginTask.UserThirdLoginResponse> {
	@Override
	public void setContext(Context context) {
		super.setContext(context);
		mUrl = "http://www.skin-service.example/mf_test/handler.aspx?api=User.ThirdLogin";
		mRequestMethod = "GET";
	}

	/**
	 * * 请求
	 * 
	 * @property {String} third_id 第三方id
	 * @property {string} third_type 第三类型 qq wx
	 * 
	 */
	public static class UserThirdLoginRequest extends ORequest {
		public String third_id;
		/**
		 * third_type defaults to qq; the request documentation lists wx as the other accepted
		 * type.
		 */
		public String third_type = "qq";// qq
	}

	/**
	 * * 响应
	 * 
	 * @property {User} res 用户
	 * 
	 */
	public static class UserThirdLoginResponse extends OResponse {
		public User Res;
	}

}
