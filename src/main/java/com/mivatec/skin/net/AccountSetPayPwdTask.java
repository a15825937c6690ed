/*
 * Defines a POST call to the Account.SetPayPwd API, sending a token, pay password and confirm
 * code, and reading back a single string field, Res.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

public class AccountSetPayPwdTask extends NetTask<AccountSetPayPwdTask.AccountSetPayPwdRequest, AccountSetPayPwdTask.AccountSetPayPwdResponse> {

    @Override
    public void setContext(Context context) {
        // The endpoint and method are set after the base call, so they replace any URL or method
        // the base setup left in place.
        super.setContext(context);
        mUrl = "http://www.skin-api.example/mf_test/handler.aspx?api=Account.SetPayPwd";
        mRequestMethod = "POST";
    }

    public static class AccountSetPayPwdRequest extends ORequest {
        public String token;
        public String PayPwd;
        public String ConfirmCode;

    }

    public static class AccountSetPayPwdResponse extends OResponse {
        public String Res;

    }

}
