/*
 * Defines a GET call to Doctor.Pathogenesis.GetList that pages through one patient's case
 * descriptions. It returns a count and a list of Pathogenesis entries.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.Pathogenesis;

import java.util.ArrayList;

/**
 * 批量获取某人病历描述
 * 
 */
public class DoctorPathogenesisGetListTask
		extends
		NetTask<DoctorPathogenesisGetListTask.DoctorPathogenesisGetListRequest, DoctorPathogenesisGetListTask.DoctorPathogenesisGetListResponse> {
	public static class DoctorPathogenesisGetListResponse extends OResponse {
		public DoctorPathogenesisGetListRes Res;
	}
	
	/**
	 * Count is held beside the Pathogenesis list and is not derived from it here.
	 */
	public static class DoctorPathogenesisGetListRes implements INoProguard{
		public int Count;
		public ArrayList<Pathogenesis> Pathogenesis;
	}

	public static class DoctorPathogenesisGetListRequest extends ORequest {
		/**
		 * patient_uid is a primitive int and defaults to 0. startid and pagesize are boxed and
		 * stay null until set.
		 */
		public int patient_uid;
		public Long startid;
		public Integer pagesize;
	}

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		mUrl = "http://www.api-one.example/mf_test/handler.aspx?api=Doctor.Pathogenesis.GetList";
		mRequestMethod = "GET";
	}
}
