package com.mivatec.skin.net.entity;

import cn.o.app.io.INoProguard;
import cn.o.app.json.JSONField;

/**  
 * 订单实体类
 */  
public class Order implements INoProguard {
    
    //下单
    public static final int STATUS_RECHARGE_OK = 2;//充值成功
    
    public String id;
    public String OrderID;//订单ID
    /**
     * Defaults to WeChat pay unless set to alipay.
     */
    public String Pay_Platform = "mf_weixin";//支付平台:alipay支付宝支付 mf_weixin微信支付
    public double Cost;//消费
    public long ARID;//邀请用户的RS_ID
    public long Uid;//用户ID
    public long Qid;//问题ID
    public long AADID;//派券ID
    public String Alipay_Orderid;//支付宝转账账户
    public String Bank;//银行名称
    public String Card;//银行卡号
    public int Type;//类型：1-充值，2-结算
    /**
     * Status 2 is success, the value STATUS_RECHARGE_OK names for a recharge.
     */
    public int Status;//状态：1-申请，2-成功，3-失败
    @JSONField(format = "yyyy-MM-dd HH:mm:ss") public String CreateTime;
}
