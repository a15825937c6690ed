/*
 * Opens a payment order and gets back what a WeChat Pay client call needs. The request carries the
 * amount, client IP, payer and coupon fields. Res returns the created Order, a notify URL and the
 * prepay parameters in WeiXinXMLRes.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.Order;
import com.mivatec.skin.util.GlobalSettings;

public class AccountRechargeApplyTask extends
        NetTask<AccountRechargeApplyTask.AccountRechargeApplyRequest, AccountRechargeApplyTask.AccountRechargeApplyResponse> {

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://www.skin-api.example/mf_test/handler.aspx?api=Account.RechargeApply";
        mRequestMethod = "GET";
    }

    public static class AccountRechargeApplyRequest extends ORequest {
        /**
         * Read from GlobalSettings.sToken when the request object is built, so a request that
         * already exists does not see a token changed later.
         */
        public String token = GlobalSettings.sToken;
        public String spbill_create_ip;
        public double cost;
        public String Pay_Platform = "mf_weixin";
        public String pay_for_id;
        public String Conpon_ID;
        public String Conpon_Cost;
        /**
         * Defaults to the text "1" and is sent as a string, unlike the numeric cost.
         */
        public String pay_for_type = "1";
    }

    public static class AccountRechargeApplyResponse extends OResponse {
        public AccountRechargeApplyRes Res;
    }

    // 微信支付返回的结果
    public static class AccountRechargeApplyRes {
        public Order Order;
        public String Notify_Url;
        public WeiXinGenprepay WeiXinXMLRes;
    }

    public static class WeiXinGenprepay implements INoProguard {
        public String return_code;
        public String appid;
        public String partnerId;
        public String prepayId;
        public String nonceStr;
        public String timeStamp;
        public String packageValue;
        public String sign;
    }
}
