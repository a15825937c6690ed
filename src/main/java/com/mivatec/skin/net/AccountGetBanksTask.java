/*
 * Fetches the bank cards stored for the token's account by GET. It decodes them into Res as a list
 * of Bank, the same element type that the delete-banks task returns.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.Bank;

import java.util.ArrayList;

public class AccountGetBanksTask extends NetTask<AccountGetBanksTask.AccountGetBanksRequest, AccountGetBanksTask.AccountGetBanksResponse> {

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://www.skin-api.example/mf_test/handler.aspx?api=Account.GetBanks";
        mRequestMethod = "GET";
    }

    public static class AccountGetBanksRequest extends ORequest {
        public String token;

    }

    public static class AccountGetBanksResponse extends OResponse {
        public ArrayList<Bank> Res;

    }

}
