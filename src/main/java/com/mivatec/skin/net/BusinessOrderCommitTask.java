/*
 * Defines a GET call to Mall.Order.Sign whose request carries the session token and an order id
 * string, and whose response adds no fields to OResponse.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.util.GlobalSettings;

/**
 * 提交订单接口
 * 
 *
 */
public class BusinessOrderCommitTask extends
		NetTask<BusinessOrderCommitTask.BusinessOrderCommitRequest, BusinessOrderCommitTask.BusinessOrderCommitResponse> {
	public static class BusinessOrderCommitResponse extends OResponse {
		
	}

	
	public static class BusinessOrderCommitRequest extends ORequest {
		/**
		 * Java copies this when the request object is constructed, so a later change to
		 * GlobalSettings.sToken does not reach a request that already exists.
		 */
		public String token = GlobalSettings.sToken;
		public String moids;
	}

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		mUrl = "http://www.api-one.example/mf_test/handler.aspx?api=Mall.Order.Sign";
		mRequestMethod = "GET";
	}
}
