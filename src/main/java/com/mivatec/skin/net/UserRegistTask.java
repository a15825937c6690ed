package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.User;

/**
 * * 用户注册 
 *
 */
public class UserRegistTask extends NetTask<UserRegistTask.UserRegistRequest, UserRegistTask.UserRegistResponse>{
	@Override
	public void setContext(Context context)
	{
		super.setContext(context);
		mUrl = "http://www.skin-service.example/mf_test/handler.aspx?api=User.Regist";
		mRequestMethod = "POST";
	}
	
	/**
	 * * 请求
	 * @property {string}  mobile 用户手机
	 * @property {string} pwd  用户密码
	 * @property {UserType}  User_Type  用户类型 1用户,2医生,3寺庙,4管理员
	 * @property {string} confirmCode  确认码 
	 *
	 */
	public static class UserRegistRequest extends ORequest{
		public String mobile; //用户手机
		public String pwd; //用户密码
		public int    User_Type = 1; //用户类型 1用户,2医生,3寺庙,4管理员
		public String confirmCode; //确认码 
	}
	
	 /**
	  * * 响应
	  * @property {User}  res 用户
	  *
	  */
	public static class UserRegistResponse extends OResponse{
		public User Res;
	}
	
}
