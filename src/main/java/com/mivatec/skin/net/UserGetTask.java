/*
 * Fetches users by id: UserGetRequest sends the ids in uids, and UserGetResponse returns the
 * matching User objects as a list in Res. setContext fixes the endpoint and the GET method.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.User;

import java.util.ArrayList;

public class UserGetTask extends NetTask<UserGetTask.UserGetRequest, UserGetTask.UserGetResponse>{
	@Override
	public void setContext(Context context)
	{
		super.setContext(context);
		mUrl = "http://www.skin-service.example/mf_test/handler.aspx?api=User.Get";
		mRequestMethod = "GET";
	}
	/**
	 * * 请求	
	 * @property {[]Int64}  uids 用户列表
	 *
	 */
	public static class UserGetRequest extends ORequest{
		/**
		 * uids stays null until a list is assigned.
		 */
		public ArrayList<Long> uids;
	}
	
	/**
	 * * 响应 	
	 * @property {[]User}  res 用户列表
	 *
	 */
	public static class UserGetResponse extends OResponse{
		public  ArrayList<User> Res;
	}

}
