/*
 * Asks the account api, by GET, whether the payment password has been set up for the token's
 * account. setContext fixes the URL and method only once a context is given, and the boolean
 * answer arrives in Res.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

public class AccountCheckInitPayPwdTask extends
        NetTask<AccountCheckInitPayPwdTask.AccountCheckInitPayPwdRequest, AccountCheckInitPayPwdTask.AccountCheckInitPayPwdResponse> {

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://www.skin-api.example/mf_test/handler.aspx?api=Account.CheckInitPayPwd";
        mRequestMethod = "GET";
    }

    public static class AccountCheckInitPayPwdRequest extends ORequest {
        public String token;
    }

    public static class AccountCheckInitPayPwdResponse extends OResponse {
        public boolean Res;
    }


}
