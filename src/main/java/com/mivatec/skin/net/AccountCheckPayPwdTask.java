/*
 * Sends a token and a payment password to the account api to be checked. It is the only account
 * task here that uses POST, and setContext sets both the URL and the method.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

public class AccountCheckPayPwdTask extends NetTask<AccountCheckPayPwdTask.AccountCheckPayPwdRequest, AccountCheckPayPwdTask.AccountCheckPayPwdResponse> {

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://www.skin-api.example/mf_test/handler.aspx?api=Account.CheckPayPwd";
        mRequestMethod = "POST";
    }

    public static class AccountCheckPayPwdRequest extends ORequest {
        public String token;
        public String paypwd;

    }

    public static class AccountCheckPayPwdResponse extends OResponse {
        public String Res;

    }

}
