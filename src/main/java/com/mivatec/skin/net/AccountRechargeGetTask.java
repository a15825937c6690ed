/*
 * Looks up one recharge order by token and numeric orderid over GET. It returns the order as an
 * Order in Res, the same type that the recharge-apply response carries.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.Order;

public class AccountRechargeGetTask extends
        NetTask<AccountRechargeGetTask.AccountRechargeGetRequest, AccountRechargeGetTask.AccountRechargeGetResponse> {

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://www.skin-api.example/mf_test/handler.aspx?api=Account.RechargeGet";
        mRequestMethod = "GET";
    }

    public static class AccountRechargeGetRequest extends ORequest {
        public String token;
        public long orderid;

    }

    public static class AccountRechargeGetResponse extends OResponse {
        public Order Res;

    }

}
