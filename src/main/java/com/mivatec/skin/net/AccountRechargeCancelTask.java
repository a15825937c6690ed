/*
 * Cancels a pending recharge by its order id over GET. Here orderid is a String, while the
 * recharge lookup task takes a long, so callers must convert between the two.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

public class AccountRechargeCancelTask extends
        NetTask<AccountRechargeCancelTask.AccountRechargeCancelRequest, AccountRechargeCancelTask.AccountRechargeCancelResponse> {

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://www.skin-api.example/mf_test/handler.aspx?api=Account.RechargeCancel";
        mRequestMethod = "GET";
    }

    public static class AccountRechargeCancelRequest extends ORequest {
        public String token;
        public String orderid;

    }

    public static class AccountRechargeCancelResponse extends OResponse {
    }

}
