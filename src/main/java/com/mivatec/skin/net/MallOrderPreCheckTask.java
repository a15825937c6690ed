/*
 * Network task for an order pre-check: once a context is set it targets a fixed endpoint with GET,
 * sends the token and mgid_count, and expects a response with no fields beyond its OResponse base.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.util.GlobalSettings;

public class MallOrderPreCheckTask extends
		NetTask<MallOrderPreCheckTask.MallOrderPreCheckRequest, MallOrderPreCheckTask.MallOrderPreCheckResponse> {

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		mUrl = "http://www.api-service.example/mf_test/handler.aspx?api=Mall.Order.PreCheck";
		mRequestMethod = "GET";
	}

	public static class MallOrderPreCheckResponse extends
	OResponse {
	}

	public static class MallOrderPreCheckRequest extends ORequest {
		public String token = GlobalSettings.sToken;
		public String mgid_count;
	}

}
