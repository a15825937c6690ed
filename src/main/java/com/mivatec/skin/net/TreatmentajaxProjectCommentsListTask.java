/*
 * Describes a paged GET for one project's comments, with start and end bounding the page.
 * setContext fixes the address and method after the base setup. The reply is read as a plain list
 * of Comment, with no OResponse envelope and so no ResultCode.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.Comment;

import java.util.ArrayList;

/**
 * 治疗方案的评论列表（分页）
 */
public class TreatmentajaxProjectCommentsListTask extends
		NetTask<TreatmentajaxProjectCommentsListTask.TreatmentajaxProjectCommentsListRequest, TreatmentajaxProjectCommentsListTask.TreatmentajaxProjectCommentsListResponse> {
	@Override
	public void setContext(Context context) {
		super.setContext(context);
		mUrl = "http://www.treatment-mall.example/Client/TreatmentProject/ajaxprojectcommentslist";
		mRequestMethod = "GET";
	}

	public static class TreatmentajaxProjectCommentsListRequest extends ORequest {
		public int treatmentprojectid;
		public int start;
		public int end;
	}

	public static class TreatmentajaxProjectCommentsListResponse extends ArrayList<Comment> implements INoProguard {
	}
}
