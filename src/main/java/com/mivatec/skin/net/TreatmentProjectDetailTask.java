/*
 * Loads one treatment project by id. TreatmentProjectDetailRequest holds the id as a String.
 * TreatmentProjectDetailResponse is a flat object with the project's name, category, prices,
 * descriptions, hospital fields and creation time, plus nested lists of Comment and User objects
 * and a HospitalInfo. The response implements INoProguard directly rather than extending
 * OResponse, so all of these fields sit at its top level.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.json.JsonDate;
import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.Comment;
import com.mivatec.skin.net.entity.HospitalInfo;
import com.mivatec.skin.net.entity.User;

import java.util.ArrayList;

public class TreatmentProjectDetailTask extends
		NetTask<TreatmentProjectDetailTask.TreatmentProjectDetailRequest, TreatmentProjectDetailTask.TreatmentProjectDetailResponse> {
	@Override
	public void setContext(Context context) {
		super.setContext(context);
		mUrl = "http://www.treatment-mall.example/Client/TreatmentProject/projectInfo";
		mRequestMethod = "GET";
	}

	public static class TreatmentProjectDetailRequest extends ORequest {
		/**
		 * The id is sent as a String, although the response declares its own id as an int.
		 */
		public String id;
	}

	public static class TreatmentProjectDetailResponse implements INoProguard {
		public String               category;
		public String               name;
		public ArrayList<String>    disease;
		public String               hospital;
		public String               url;
		/**
		 * The price and payment fields are primitive ints, so any value left unset reads as 0.
		 */
		public int                  original_price;
		public int                  discount_price;
		public String               cuser;
		public JsonDate             ctime;
		public int                  down_payment;
		public String               basic_description;
		public String               other_description;
		public int                  id;
		public String				hospital_address;
		public String				hospital_officeTel;
		public String				keywords;
		
		public ArrayList<Comment>   comments;
		public ArrayList<User>      doctor_info;
		public HospitalInfo         hospital_Info;
	}
}
