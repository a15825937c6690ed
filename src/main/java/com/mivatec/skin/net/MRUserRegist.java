/*
 * Registers a user by GET with a uid, a mobile string and the token. The response declares no
 * fields beyond those OResponse holds.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

public class MRUserRegist extends NetTask<MRUserRegist.MRUserRegistRequest, MRUserRegist.MRUserRegistResponse> {
    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://www.service-one.example/mf_test/handler.aspx?api=MR.User.Regist";
        mRequestMethod = "GET";
    }

    public static class MRUserRegistRequest extends ORequest{
        public long uid;
        public String mobile;
        public String token;
    }

    public static class MRUserRegistResponse extends OResponse{
    }
}
