/*
 * Defines a GET call to Doctor.Pathogenesis.Set that adds or edits a patient's case description.
 * The request carries text, a time and pictures, and the response returns the saved Pathogenesis.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.json.JSONField;
import cn.o.app.json.JsonDate;
import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.Pathogenesis;

import java.io.File;
import java.util.ArrayList;

/**
 * 添加或修改病例描述
 * 
 *
 */
public class DoctorPathogenesisSetTask extends
		NetTask<DoctorPathogenesisSetTask.DoctorPathogenesisSetRequest, DoctorPathogenesisSetTask.DoctorPathogenesisSetResponse> {
	public static class DoctorPathogenesisSetResponse extends OResponse {
		public Pathogenesis Res;
	}


	public static class DoctorPathogenesisSetRequest extends ORequest {
		/**
		 * A boxed Long, so it can be left null. A primitive would read 0 instead.
		 */
		public Long id;
		public Long patient_uid;
		public String content;
		/**
		 * Formats the time as year-month-day followed by a 24-hour hour:minute:second.
		 */
		@JSONField(format="yyyy-MM-dd HH:mm:ss")
		public JsonDate pathogenesistime;
		/**
		 * Picture attachments are File objects.
		 */
		public ArrayList<File> pic; 
	}

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		mUrl = "http://www.api-one.example/mf_test/handler.aspx?api=Doctor.Pathogenesis.Set";
		mRequestMethod = "GET";
	}
}
