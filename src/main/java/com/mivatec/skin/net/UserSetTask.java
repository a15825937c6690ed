/*
 * Updates a user's profile. The request carries the operating user's token plus mobile, User_Type,
 * ConfirmCode, Name and GT_ClientID. The response returns the updated User in Res. setContext
 * assigns the endpoint and the GET method after super.setContext.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.User;

/**
 * * 信息更新 	
 *@property {Stirng} token 操作用户token
 *@property {String} Name 用户姓名
 *@property {String}  mobile 用户手机
 *@property {Int}  User_Type   1用户,2医生,3寺庙,0全部,缺省=1
 *@property {String} ConfirmCode 注册码
 *@property {String} GT_ClientID 个推id
 *
 */
public class UserSetTask extends NetTask<UserSetTask.UserSetRequest, UserSetTask.UserSetResponse>{
	@Override
	public void setContext(Context context){
		super.setContext(context);
		mUrl = "http://www.skin-service.example/mf_test/handler.aspx?api=User.Set";
		mRequestMethod = "GET";
	}
	/**
	 * * 请求
	 * @property {Stirng} token 操作用户token
	 * @property {String}  mobile 用户手机
	 * @property {int} User_Type   1用户,2医生,3寺庙,0全部,缺省=1
	 * @property {string}  ConfirmCode 注册码
	 * @property {String}  Name 用户姓名
	 * @property {String}  GT_ClientID 第三方推送ID
	 *
	 */
	public static class UserSetRequest extends ORequest{
		public String          token;
		public String          mobile;
		/**
		 * User_Type is a boxed Integer that defaults to 1, so unlike the int User_Type in
		 * UserRegistTask it can be set to null.
		 */
		public Integer         User_Type = 1;
		public String          ConfirmCode;
		public String          Name  ;
		public String          GT_ClientID;
		
	}
	
	 /**
	  * *响应 
	  */
	public static class UserSetResponse extends OResponse{
		public User             Res;
	}

}
