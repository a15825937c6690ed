/*
 * Lists treatment projects filtered by category and disease, with page-based paging. The response
 * is itself an ArrayList of DoctorTreatmentProjectListTask.DoctorTreatmentProjectItem, so the
 * items form the top level of the result rather than sitting in a field. TreatmentProjectItem
 * extends that item type with category, creator, time, down payment, descriptions and hospital
 * data.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.json.JsonDate;
import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.HospitalInfo;

import java.util.ArrayList;

public class TreatmentProjectListTask extends
		NetTask<TreatmentProjectListTask.TreatmentProjectListRequest, TreatmentProjectListTask.TreatmentProjectListResponse> {
	@Override
	public void setContext(Context context) {
		super.setContext(context);
		mUrl = "http://www.treatment-mall.example/Client/TreatmentProject/projectList";
		mRequestMethod = "GET";
	}

	public static class TreatmentProjectListRequest extends ORequest {
		public String category;
		public String disease;
		/**
		 * Paging starts at page 1 with 10 items per page unless the caller changes these values.
		 */
		public int    page     =1;
		public int    pagesize =10;
	}

	public static class TreatmentProjectListResponse
			extends
				ArrayList<DoctorTreatmentProjectListTask.DoctorTreatmentProjectItem>
			implements
				INoProguard {
	}

	public static class TreatmentProjectItem
			extends
				DoctorTreatmentProjectListTask.DoctorTreatmentProjectItem {
		public String      category;
		public String      cuser;
		public JsonDate    ctime;
		public int         down_payment;
		public String      basic_description;
		public String      other_description;
		public HospitalInfo hospital_Info;
	}
}
