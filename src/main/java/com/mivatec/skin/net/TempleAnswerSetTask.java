/*
 * Submits an answer request built from a token, a symptom list, a malady, a title and
 * TreatMentsCount. The response returns the resulting Answer in Res. setContext sets the endpoint
 * and the GET method after the superclass call.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.Answer;

import java.util.ArrayList;

/**
 * * 提交回答
 * 
 */
public class TempleAnswerSetTask extends
		NetTask<TempleAnswerSetTask.TempleAnswerSetRequest, TempleAnswerSetTask.TempleAnswerSetResponse> {

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		mUrl = "http://www.skin-service.example/mf_test/handler.aspx?api=Temple.Answer.Set";
		mRequestMethod = "GET";
	}

	/**
	 * * 请求
	 * 
	 * @param {string} token 用户token
	 * @param {[]String} Symptom 症状list
	 * @param {string} Malady 疾病
	 * @param {string} title 标题
	 * @param {int} TreatMentsCount 最大数量
	 * 
	 */
	public static class TempleAnswerSetRequest extends ORequest {
		public String token;
		/**
		 * Symptom stays null unless a list is assigned.
		 */
		public ArrayList<String> Symptom;
		public String Malady;
		public String Title;
		/**
		 * TreatMentsCount is a primitive int, so it holds 0 when not set.
		 */
		public int TreatMentsCount;
	}

	/**
	 * * 响应
	 * 
	 * @property {Answer} res 寺庙回答结果
	 * 
	 */
	public static class TempleAnswerSetResponse extends OResponse {
		public Answer Res;
	}

}
