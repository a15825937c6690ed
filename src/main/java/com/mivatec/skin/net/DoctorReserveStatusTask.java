/*
 * Defines a POST to reserveStatus that changes a reservation status for a doctor and user id pair.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

/**
 * 预约单状态变更
 * 
 *
 */
public class DoctorReserveStatusTask extends
		NetTask<DoctorReserveStatusTask.DoctorReserveStatusRequest, DoctorReserveStatusTask.DoctorReserveStatusResponse> {
	public static class DoctorReserveStatusResponse extends OResponse {
		/**
		 * The result comes as ResultCode, Head and ResultMessage rather than the Res field most
		 * OResponse subclasses here declare.
		 */
		public int ResultCode;
		public int Head;
		public String ResultMessage;
	}

	public static class DoctorReserveStatusRequest extends ORequest {
		public String status;
		public String doctorid;
		public String userid;
	}

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		mUrl = "http://www.api-two.example/Client/DoctorReserve/reserveStatus";
		mRequestMethod = "POST";
	}
}
