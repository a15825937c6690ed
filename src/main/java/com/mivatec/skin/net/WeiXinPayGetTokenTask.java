/*
 * Fetches a WeChat access token string, which the response returns in Res. setContext sets the
 * endpoint and the GET method after the superclass call.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

/**
 * * 获取微信access_token 	
 *
 */
public class WeiXinPayGetTokenTask extends NetTask<WeiXinPayGetTokenTask.WeiXinPayGetTokenRequest, WeiXinPayGetTokenTask.WeiXinPayGetTokenResponse>{
	@Override
	public void setContext(Context context)
	{
		super.setContext(context);
		mUrl = "http://www.skin-service.example/mf_test/handler.aspx?api=WeiXinPay.GetToken";
		mRequestMethod = "GET";
	}
	/**
	 * * 请求
	 * @property {Bool} reflesh, /// 刷新
	 *
	 */
	public static class WeiXinPayGetTokenRequest extends ORequest{
		/**
		 * Documented as a boolean refresh flag, but held as an int that starts at 0.
		 */
		public int reflesh = 0;
		
	}
	
	 /**
	  * * 响应
	  *@prop {String} Res /// access_token  
	  *
	  */
	public static class WeiXinPayGetTokenResponse extends OResponse{
		public String Res;
	}
	
}
