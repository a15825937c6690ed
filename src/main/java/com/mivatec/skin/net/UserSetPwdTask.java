package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.User;

/**
 * * 修改密码 
 *
 */
public class UserSetPwdTask extends NetTask<UserSetPwdTask.UserSetPwdRequest, UserSetPwdTask.UserSetPwdResponse>{
	@Override
	public void setContext(Context context)
	{
		super.setContext(context);
		mUrl = "http://www.skin-service.example/mf_test/handler.aspx?api=User.SetPWD";
		mRequestMethod = "POST";
	}
	
	/**
	 * * 请求
	 * @property {string}  mobile 用户手机
	 * @property {string} pwd  用户密码
	 * @property {string} confirmCode  确认码
	 *
	 */
	public static class UserSetPwdRequest extends ORequest{
		public String mobile;
		public String pwd;
		public String confirmCode;
	}
	
	 /**
	  * * 响应
	  * @property {User}  res 用户
	  *
	  */
	public static class UserSetPwdResponse extends OResponse{
		public User Res;
	}

}
