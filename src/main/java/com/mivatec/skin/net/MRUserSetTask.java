/*
 * Sends a user update by GET that carries only the token, and reads back a single int Res in an
 * OResponse-based response.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

public class MRUserSetTask extends NetTask<MRUserSetTask.MRUserSetRequest, MRUserSetTask.MRUserSetResponse> {
    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://www.service-one.example/mf_test/handler.aspx?api=MR.User.Set";
        mRequestMethod = "GET";
    }

    public static class MRUserSetRequest extends ORequest{
        public String token;
    }

    public static class MRUserSetResponse extends OResponse{
        public int Res;
    }
}
