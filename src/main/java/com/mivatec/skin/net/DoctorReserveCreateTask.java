/*
 * Defines a POST to the second host's reserveCreate endpoint that books a treatment project for a
 * user. It sends time, project, user, contact and validation-code fields, and the response adds no
 * fields.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

/**
 * 创建一个预约信息
 * 
 *
 */
public class DoctorReserveCreateTask extends
		NetTask<DoctorReserveCreateTask.DoctorReserveCreateRequest, DoctorReserveCreateTask.DoctorReserveCreateResponse> {
	public static class DoctorReserveCreateResponse extends OResponse {
	}

	public static class DoctorReserveCreateRequest extends ORequest {
		public String time;
		public String treatmentprojectid;
		public String userid;
		public String username;
		public String sex;
		/**
		 * age is a primitive and reads 0 when not set.
		 */
		public int age;
		public String mobile;
		/**
		 * Fixed at 0 unless the caller sets it.
		 */
		public int is_ios=0;
		public String client_id;
		public String validatecode;
	}

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		mUrl = "http://www.api-two.example/Client/DoctorReserve/reserveCreate";
		mRequestMethod = "POST";
	}
}
