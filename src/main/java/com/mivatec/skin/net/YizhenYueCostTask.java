package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

/**
 * * 意见付费 	
 * @prop {String} token 用户token
 * @prop {String}qid 问题id
 * @prop {String}pay_platform  支付类型 test ,wx_app
 * @prop {String}Conpon_ID 优惠券标识（可缺省）
 * @prop {String}PayPwd 交易密码
 * @prop {String}spbill_create_ip, ///客户端ip
 *
 */
public class YizhenYueCostTask extends NetTask<YizhenYueCostTask.YizhenYueCostRequest, YizhenYueCostTask.YizhenYueCostResponse>{
	
	@Override
	public void setContext(Context context)
	{
		super.setContext(context);
		mUrl = "http://www.skin-service.example/mf_test/handler.aspx?api=Question.Pay";
		mRequestMethod = "POST";
	}
	
	public static class YizhenYueCostRequest extends ORequest{
		public String token ;
		public String qid ;
		public String pay_platform="test";// test 测试余额, wx_app 微信支付
		public String Conpon_ID ;
		public String PayPwd ;
		public String  spbill_create_ip ; //客户端ip
	}
	
	public static class YizhenYueCostResponse extends OResponse{
		
	}

}
