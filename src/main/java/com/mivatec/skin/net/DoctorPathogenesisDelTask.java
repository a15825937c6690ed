/*
 * Defines a GET call to Doctor.Pathogenesis.Del that deletes case descriptions by id and returns
 * an integer result in Res.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import java.util.ArrayList;

/**
 * 删除病例描述
 * 
 *
 */
public class DoctorPathogenesisDelTask extends
		NetTask<DoctorPathogenesisDelTask.DoctorPathogenesisDelRequest, DoctorPathogenesisDelTask.DoctorPathogenesisDelResponse> {
	public static class DoctorPathogenesisDelResponse extends OResponse {
		public int Res;
	}


	public static class DoctorPathogenesisDelRequest extends ORequest {
		/**
		 * Takes several ids, so one call can remove a batch of descriptions.
		 */
		public ArrayList<Long> ids;
	}

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		mUrl = "http://www.api-one.example/mf_test/handler.aspx?api=Doctor.Pathogenesis.Del";
		mRequestMethod = "GET";
	}
}
