/*
 * Saves a mall shipping address through one GET call that serves both adding and editing. The
 * address carries a contact name, a phone number and province, city and county parts, and Res
 * returns a string.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

public class BusinessEditOrAddAddressTask extends
        NetTask<BusinessEditOrAddAddressTask.BusinessEditOrAddAddressRequest, BusinessEditOrAddAddressTask.BusinessEditOrAddAdressResponse> {

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://www.skin-api.example/mf_test/handler.aspx?api=Mall.Address.Set";
        mRequestMethod = "GET";
    }

    public static class BusinessEditOrAddAddressRequest extends ORequest {
        /**
         * Unlike the other mall address tasks, token has no default here and must be filled in
         * before sending.
         */
        public String token;
        public String MAId;
        public String Name;
        public String Tel;
        public String County;
        public String City;
        public String Province;
        public String Address;
        public int Is_Default = 0;
    }

    public static class BusinessEditOrAddAdressResponse extends OResponse {
        public String Res;

    }

}
