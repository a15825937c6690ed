/*
 * Reads a single numeric account figure for a token over GET. Res is a primitive double, so if it
 * is never filled it stays 0.0 rather than null.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

public class AccountGetTask extends NetTask<AccountGetTask.AccountGetRequest, AccountGetTask.AccountGetResponse> {

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://www.skin-api.example/mf_test/handler.aspx?api=Account.Get";
        mRequestMethod = "GET";
    }

    public static class AccountGetRequest extends ORequest {
        public String token;

    }

    public static class AccountGetResponse extends OResponse {
        public double Res;

    }


}
