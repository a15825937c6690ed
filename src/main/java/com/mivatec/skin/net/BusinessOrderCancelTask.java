/*
 * Cancels a mall order identified by the string moid over GET. The token defaults to
 * GlobalSettings.sToken when the request is created, and the response declares no fields of its
 * own.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.util.GlobalSettings;

public class BusinessOrderCancelTask extends
        NetTask<BusinessOrderCancelTask.BusinessOrderCancelRequest, BusinessOrderCancelTask.BusinessOrderCancelResponse> {

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://www.skin-api.example/mf_test/handler.aspx?api=Mall.Order.Cancel";
        mRequestMethod = "GET";
    }

    public static class BusinessOrderCancelRequest extends ORequest {
        public String token = GlobalSettings.sToken;
        public String moid;

    }

    public static class BusinessOrderCancelResponse extends OResponse {

    }

}
