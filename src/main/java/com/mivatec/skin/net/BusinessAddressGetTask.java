/*
 * Lists the current user's mall shipping addresses over GET and returns them as UserAddress
 * objects in Res.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.vo.UserAddress;

import java.util.ArrayList;

public class BusinessAddressGetTask extends NetTask<BusinessAddressGetTask.BusinessAddressGetRequest, BusinessAddressGetTask.BusinessAddressGetResponse> {

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://www.skin-api.example/mf_test/handler.aspx?api=Mall.Address.GetList";
        mRequestMethod = "GET";
    }

    public static class BusinessAddressGetRequest extends ORequest {
        /**
         * Taken from GlobalSettings.sToken when the request is constructed, so a request built
         * before login carries whatever token was set at that moment.
         */
        public String token = GlobalSettings.sToken;
    }

    public static class BusinessAddressGetResponse extends OResponse {
        public ArrayList<UserAddress> Res;

    }

}
