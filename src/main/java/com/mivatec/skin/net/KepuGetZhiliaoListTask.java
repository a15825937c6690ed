/*
 * Describes a GET query by keywords. The response type is itself a list of
 * DoctorTreatmentProjectItem rather than an OResponse envelope, so the caller gets the items
 * directly and has no ResultCode to check.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.net.NetTask;

import java.util.ArrayList;

/**
 * 科普：症状相关的治疗方案
 */
public class KepuGetZhiliaoListTask extends
		NetTask<KepuGetZhiliaoListTask.KepuGetZhiliaoListRequest, KepuGetZhiliaoListTask.KepuGetZhiliaoListResponse> {
	@Override
	public void setContext(Context context) {
		super.setContext(context);
		mUrl = "http://www.treatment-mall.example/Client/TreatmentProject/kepuProjectList";
		mRequestMethod = "GET";
	}

	public static class KepuGetZhiliaoListRequest extends ORequest {
		public String keywords;
	}

	public static class KepuGetZhiliaoListResponse
			extends
				ArrayList<DoctorTreatmentProjectListTask.DoctorTreatmentProjectItem>
			implements
				INoProguard {
	}
}
