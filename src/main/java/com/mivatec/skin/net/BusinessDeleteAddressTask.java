/*
 * Deletes one mall address, named by MAId, for the current user over GET. The token defaults to
 * GlobalSettings.sToken when the request is built, and Res comes back as a single int.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.util.GlobalSettings;

public class BusinessDeleteAddressTask extends
        NetTask<BusinessDeleteAddressTask.BusinessDeleteAddressRequest, BusinessDeleteAddressTask.BusinessDeleteAddressResponse> {

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://www.skin-api.example/mf_test/handler.aspx?api=Mall.Address.Del";
        mRequestMethod = "GET";
    }

    public static class BusinessDeleteAddressRequest extends ORequest {
        public String token = GlobalSettings.sToken;
        public String MAId;
    }

    public static class BusinessDeleteAddressResponse extends OResponse {
        public int Res;

    }


}
