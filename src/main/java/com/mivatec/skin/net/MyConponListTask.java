/*
 * Requests a user's Conpon list by uid with GET from a fixed endpoint; unlike most tasks here, the
 * response is itself an ArrayList of Conpon rather than a wrapper with a Res field.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.Conpon;

import java.util.ArrayList;

public class MyConponListTask extends
		NetTask<MyConponListTask.MyConponListRequest, MyConponListTask.MyConponListResponse> {

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		mUrl = "http://www.coupon-service.example/Conpon/Conpon/myConponList";
		mRequestMethod = "GET";
	}

	public static class MyConponListResponse extends
			ArrayList<Conpon> implements INoProguard {
	}

	public static class MyConponListRequest extends ORequest {
		public Long uid;
	}

}
