/*
 * Fetches one page of answers. setContext points the task at its service endpoint using GET.
 * TempleAnswerGetListRequest carries the startID cursor, pageSize and token.
 * TempleAnswerGetListResponse wraps a TempleAnswerList that holds the total Count and the page of
 * Answer items.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.Answer;

import java.util.ArrayList;

/**
 * * 获取回答列表
 *
 */
public class TempleAnswerGetListTask extends NetTask<TempleAnswerGetListTask.TempleAnswerGetListRequest, TempleAnswerGetListTask.TempleAnswerGetListResponse>{
	@Override
	public void setContext(Context context)
	{
		super.setContext(context);
		// These values are assigned after super.setContext, so they are the ones left in place
		// when the call returns.
		mUrl = "http://www.skin-service.example/mf_test/handler.aspx?api=Temple.Answer.GetList";
		mRequestMethod = "GET";
	}
	
	/**
	 * *寺庙回答结果
	 */
	public static class TempleAnswerList implements INoProguard{
		public int Count;//总数
		public ArrayList<Answer>List;// 回答列表
	}
	
	 /**
	  * * 请求	
	 *  @property {Int}   pageSize 每页数目 缺省=10
	 *  @property {String} startID 页起始回答id 缺省=0
	 *  @property {String} token 用户token
	  *
	  */
	public static class TempleAnswerGetListRequest extends ORequest{
		public  String startID;
		/**
		 * pageSize is an int with no initializer, so it holds 0 rather than the documented default
		 * of 10 until the caller sets it.
		 */
		public  int    pageSize;
		public  String token;
	}
	
	 /**
	  * * 响应
	  * @property {TempleAnswerList} res 寺庙回答结果
	  *
	  */
	public static class TempleAnswerGetListResponse extends OResponse{
		public  TempleAnswerList       Res;
	}
	
}
