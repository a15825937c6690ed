/*
 * Defines a POST to ajaxdoctortreatmentproject that lists one doctor's treatment projects. Each
 * item carries prices, disease tags, descriptions and hospital details. The response is the list
 * itself.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.HospitalInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 当前方案
 * 
 *
 */
public class DoctorTreatmentProjectListTask extends
		NetTask<DoctorTreatmentProjectListTask.DoctorTreatmentProjectListRequest, DoctorTreatmentProjectListTask.DoctorTreatmentProjectListResponse> {
	public static class DoctorTreatmentProjectListResponse extends ArrayList<DoctorTreatmentProjectItem> implements INoProguard {
	}
	
	/**
	 * Also Serializable, so an item can be passed whole in an Intent or Bundle. Java serialization
	 * then needs HospitalInfo to be serializable as well.
	 */
	public static class DoctorTreatmentProjectItem implements INoProguard ,Serializable{
		public int id;
		public String name;
		public String thumburl;
		/**
		 * Both prices are ints, so they carry no fractional part.
		 */
		public int original_price;
		public int discount_price;
		public ArrayList<String> disease;
		public String keywords;
		public String category;
		public String basic_description;
		public String other_description;
		/**
		 * hospital is a plain string. hospital_Info, hospital_address and hospital_officeTel carry
		 * further hospital data.
		 */
		public String hospital;
		public String url;
		public HospitalInfo hospital_Info;
		public String hospital_address;
		public String hospital_officeTel;
	}

	public static class DoctorTreatmentProjectListRequest extends ORequest {
		/**
		 * A boxed Long, so it stays null until set.
		 */
		public Long doctorid;
	}

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		mUrl = "http://www.api-two.example/Client/TreatmentProject/ajaxdoctortreatmentproject";
		mRequestMethod = "POST";
	}
}
