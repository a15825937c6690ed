/*
 * Defines a POST call to the Account.Draw API, pairing a request of token, card, name, bank and
 * cost with a response that adds no fields of its own.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

public class AccountDrawTask extends NetTask<AccountDrawTask.AccountDrawRequest, AccountDrawTask.AccountDrawResponse> {

    @Override
    public void setContext(Context context) {
        // The endpoint and method are assigned after the base call, so these values win over any
        // the base setup puts in these fields.
        super.setContext(context);
        mUrl = "http://www.skin-api.example/mf_test/handler.aspx?api=Account.Draw";
        mRequestMethod = "POST";
    }

    public static class AccountDrawRequest extends ORequest {
        public String token;
        public String card;
        public String name;
        public String bank;
        public double cost;

    }

    public static class AccountDrawResponse extends OResponse {

    }

}
