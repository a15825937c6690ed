/*
 * Defines a GET call to an activity list on the second host, used to check for a 义诊 activity.
 * Unlike the OResponse tasks, the response is itself a list of activities. Each activity carries
 * its own list of doctor entries.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.net.NetTask;

import java.util.ArrayList;

/**
 * 判断是否是义诊活动
 * 
 */
public class CheckIsYizhenTask extends
		NetTask<CheckIsYizhenTask.CheckYizhenRequest, CheckIsYizhenTask.CheckYizhenResponse> {
	/**
	 * Extends ArrayList directly, so callers iterate the response with no Res wrapper to unwrap.
	 */
	public static class CheckYizhenResponse extends
			ArrayList<YizhenData> implements INoProguard {

	}

	public static class YizhenData {
		public String id;
		public String name;
		public String ctime;
		public String pic;
		public String url;
		public String thumb_pic;
		public String thumb_pic2x;
		public String status;
		public ArrayList<YizhenDoctor> doctoractivity;
	}

	/**
	 * Every field here is a String, including counts, prices and times such as left, saled and
	 * price. Callers must parse them before doing any arithmetic.
	 */
	public static class YizhenDoctor {
		public String id;
		public String activityid;
		public String doctorid;
		public String total;
		public String sort;
		public String price;
		public String ctime;
		public String left;
		public String saled;
	}

	public static class CheckYizhenRequest extends ORequest {
		/**
		 * Preset to "1" on every request, so callers do not set it.
		 */
		public String ajax="1";
		
	}

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		mUrl = "http://www.api-two.example/Admin/Activity/activityList/ajax/";
		mRequestMethod = "GET";
	}
}
