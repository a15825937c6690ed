/*
 * Asks the server to verify a recharge, pairing its own order id with the aliorderid. Unlike the
 * other account tasks, the request carries no token, and the response declares no fields of its
 * own.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

public class AccountRechargeVerifyTask extends
        NetTask<AccountRechargeVerifyTask.AccountRechargeVerifyRequest, AccountRechargeVerifyTask.AccountRechargeVerifyResponse> {

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://www.skin-api.example/mf_test/handler.aspx?api=Account.RechargeVerify";
        mRequestMethod = "GET";
    }

    public static class AccountRechargeVerifyRequest extends ORequest {
        public String orderid;
        public String aliorderid;

    }

    public static class AccountRechargeVerifyResponse extends OResponse {

    }

}
