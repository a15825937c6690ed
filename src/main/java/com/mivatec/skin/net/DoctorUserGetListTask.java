/*
 * Defines a GET call to doctorList that pages through doctors, filtered by city, province,
 * hospital, skill and appointment fields and optionally sorted by recommendation. It returns a
 * count and a list of UserWrapper.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.UserWrapper;

import java.util.ArrayList;

/**
 * 获取医生列表
 * 
 *
 */
public class DoctorUserGetListTask extends
		NetTask<DoctorUserGetListTask.DoctorUserGetListRequest, DoctorUserGetListTask.DoctorUserGetListResponse> {
	
	public static class DoctorUserGetListResponse extends OResponse {
		public UserList Res;
	}
	
	/**
	 * Count is held beside the Users list and is not derived from it here.
	 */
	public static class UserList implements INoProguard {
		public int Count;
		public ArrayList<UserWrapper> Users;
	}

	public static class DoctorUserGetListRequest extends ORequest {
	    /**
	     * Named values for sort, so callers need not pass 0 or 1 as literals.
	     */
	    public static final int DEFAULT_RECOMMEND_NO = 0;
        public static final int DEFAULT_RECOMMEND_YES = 1;
	    // 默认节点。0：无排序；1：推荐。
	    public int sort = DEFAULT_RECOMMEND_NO;
	    /**
	     * start and pagesize are primitives and default to 0 unless the caller sets them.
	     */
	    public long start;
		public String city;
		public String province;
		public String hospital;
		public String skilled;
		public String appoint;
		public int pagesize;
	}

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		mUrl = "http://www.api-two.example/Client/TreatmentProject/doctorList";
		mRequestMethod = "GET";
	}
}
