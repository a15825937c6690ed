/*
 * Describes a POST that stores one comment. setContext fixes the address and method after the base
 * setup. All four request fields are sent as strings, and the reply carries only the common result
 * fields.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

/**
 * 评论治疗方案
 */
public class TreatmentProjectCommentsTask extends
		NetTask<TreatmentProjectCommentsTask.TreatmentProjectCommentsRequest, TreatmentProjectCommentsTask.TreatmentProjectCommentsResponse> {
	@Override
	public void setContext(Context context) {
		super.setContext(context);
		mUrl = "http://www.treatment-mall.example/Client/TreatmentProject/projectComments";
		mRequestMethod = "POST";
	}

	public static class TreatmentProjectCommentsRequest extends ORequest {
		public String comments;
		public String commentslevel;
		public String treatmentprojectid;
		public String userid;
	}

	public static class TreatmentProjectCommentsResponse extends OResponse {
	}
}
