/*
 * Defines a GET call to Mall.Order.Place that sends the token, a mgid_count string and the
 * recipient's province, city, county, address, phone and name, and receives a single string in
 * Res.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.util.GlobalSettings;

/**
 * 下单商城
 * 
 *
 */
public class BusinessOrderXiadanTask extends
		NetTask<BusinessOrderXiadanTask.BusinessOrderXiadanRequest, BusinessOrderXiadanTask.BusinessOrderXiadanResponse> {
	public static class BusinessOrderXiadanResponse extends OResponse {
		public String Res;
	}

	public static class BusinessOrderXiadanRequest extends ORequest {
		/**
		 * Set from GlobalSettings.sToken when the request is built, not when it is sent.
		 */
		public String token = GlobalSettings.sToken;
		public String mgid_count;
		public String City;
		public String County;
		public String Province;
		public String Address;
		public String Tel;
		public String Name;
	}

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		mUrl = "http://www.api-one.example/mf_test/handler.aspx?api=Mall.Order.Place";
		mRequestMethod = "GET";
	}
}
