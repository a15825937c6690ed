/*
 * Defines a GET call to Doctor.User.Set that updates a user's mobile number and visiting time and
 * returns the resulting User.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.json.JSONField;
import cn.o.app.json.JsonDate;
import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.User;

public class DoctorUserSetTask extends
		NetTask<DoctorUserSetTask.DoctorUserSetRequest, DoctorUserSetTask.DoctorUserSetResponse> {
	public static class DoctorUserSetResponse extends OResponse {
		public User Res;
	}

	public static class DoctorUserSetRequest extends ORequest {
		/**
		 * Unlike the mall tasks, token gets no default from GlobalSettings, so the caller must
		 * fill it in.
		 */
		public String token;
		public String Mobile;
		// 就诊时间
		@JSONField(format="yyyy-MM-dd HH:mm:ss")
		public JsonDate visiting_time;
	}

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		mUrl = "http://www.api-one.example/mf_test/handler.aspx?api=Doctor.User.Set";
        mRequestMethod = "GET";
	}
}
