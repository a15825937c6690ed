/*
 * Removes bank cards by id. The request carries the token and the list of ids in abids and is sent
 * by GET once setContext has set the URL. The response returns a list of Bank entries in Res.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.Bank;

import java.util.ArrayList;

public class AccountDelBanksTask extends NetTask<AccountDelBanksTask.AccountDelBanksRequest, AccountDelBanksTask.AccountDelBanksResponse> {

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://www.skin-api.example/mf_test/handler.aspx?api=Account.DelBanks";
        mRequestMethod = "GET";
    }

    public static class AccountDelBanksRequest extends ORequest {
        public String token;
        public ArrayList<Long> abids;
    }

    public static class AccountDelBanksResponse extends OResponse {
        public ArrayList<Bank> Res;

    }

}
