/*
 * Fetches answers by id. TempleAnswerGetRequest lists the wanted answer ids in taids.
 * TempleAnswerGetResponse returns a list of TempleAnswer pairs, each with the id in Key and the
 * matching Answer in Value. setContext fixes the endpoint and the GET method.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.Answer;

import java.util.ArrayList;

/**
 * * 获取回答 	
 *
 */
public class TempleAnswerGetTask extends NetTask<TempleAnswerGetTask.TempleAnswerGetRequest, TempleAnswerGetTask.TempleAnswerGetResponse>{
	
	@Override
	public void setContext(Context context)
	{
		super.setContext(context);
		mUrl = "http://www.skin-service.example/mf_test/handler.aspx?api=Temple.Answer.Get";
		mRequestMethod = "GET";
	}
	
	
	/**
	 * Key is a boxed Long, so it stays null when a pair is built without an id.
	 */
	public static class TempleAnswer implements INoProguard{
		/**
		 * * 回答标识	
		 */
		public Long   Key;
		public Answer Value;// 回答
	}
	/**
	 * * 请求
	 * @property {[]Int64}  taids 回答id列表
	 * 
	 *
	 */
	public static class TempleAnswerGetRequest extends ORequest{
		 public   ArrayList<Long>taids;
	}
	 /**
	  * * 响应
	  * @property {[]{key:Int64,vale:{Answer}}}  res 回答列表
	  *
	  */
	public static class TempleAnswerGetResponse extends OResponse{
		public ArrayList<TempleAnswer> Res;
	}

}
