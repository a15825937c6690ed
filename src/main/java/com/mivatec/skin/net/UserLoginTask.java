package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.User;

public class UserLoginTask extends NetTask<UserLoginTask.UserLoginRequest, UserLoginTask.UserLoginResponse>{
	@Override
	public void setContext(Context context)
	{
		super.setContext(context);
		mUrl = "http://www.skin-service.example/mf_test/handler.aspx?api=User.Login";
		mRequestMethod = "POST";
	}
	/**
	 * * 请求	
	 * @property {string}  mobile 用户手机
	 * @property {string} pwd  用户密码
	 *
	 */
	public static class UserLoginRequest extends ORequest{
		public String mobile;  // 用户手机
		public String pwd;     //用户密码
	}
	
	 /**
	  * *  响应
	  * @property {User}  res 用户
	  *
	  */
	public static class UserLoginResponse extends OResponse{
		public User       Res;
	}
	
}
