package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.UserWrapper;

import java.util.ArrayList;

/**
 * * 获取用户列表 	
 *
 */
public class UserGetListTask extends NetTask<UserGetListTask.UserGetListRequest, UserGetListTask.UserGetListResponse>{
	@Override
	public void setContext(Context context)
	{
		super.setContext(context);
		mUrl = "http://www.skin-service.example/mf_test/handler.aspx?api=User.GetList";
		mRequestMethod = "GET";
	}
	/**
	 * * 用户列表结果
	 *
	 */
	public static class UserList implements INoProguard{
		public int Count;               //总数
		public ArrayList<UserWrapper>   Users;     //用户列表
	}
	
	/**
	 * * 请求
	 * @property {Int64}  startID 页起始用户id
	 * @property {string} KeyWord 用户关键字
	 * @property {Int}  default 默认列表（0）,推荐列表（1）,缺省=0
	 * @property {Int}  User_Type   1用户,2医生,3寺庙,0全部,缺省=1
	 * @property {Int?}  is_cert 1认证,2非认证,0全部,枚举类型
	 * @property {Int}  sex 0女性,1男性,2全部,filter返回全部,缺省=2
	 * @property {[]String}  symptoms 疾病及症状过滤
	 * @property {String} skilled 技能过滤
	 * @property {String} province 省 过滤
	 * @property {String} city 市过滤
	 * @property {String} county 区过滤
	 * @property {String} hospital  医院过滤
	 * @property {Int}  pageSize 每页数目 缺省=10
	 * @property {[]Int} statuses  得到用户转介绍状态 
	 *  @property {String} token //用户token
	 *
	 */
	public static class UserGetListRequest extends ORequest{
		public static final int DEFAULT_RECOMMEND_YES = 1;
		public static final int DEFAULT_RECOMMEND_NO = 0;
		
		public Long    StartID;
		public String    KeyWord;
		public int     Default=DEFAULT_RECOMMEND_NO;
		public int     User_Type=1;
		public Integer   Is_Cert;
		public Integer   Sex;
		public  ArrayList<String> Symptoms;
		public  String              Skilled;
		public  String              Province;
		public  String              City;
		public  String              County;
		public  String              Hospital;
		public  int      pageSize;
		public  ArrayList<Integer>    statuses;
		public  String               token;
		
	}
	
	 /**
	  * * 响应
	  * @property {UserList}  res 用户列表结果
	  *
	  */
	public static class UserGetListResponse extends OResponse{
		public UserList Res;
	}
	
}
