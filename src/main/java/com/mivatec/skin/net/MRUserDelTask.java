/*
 * Deletes one user record by GET, given MRUid and the token. The response Res is an int.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

public class MRUserDelTask extends NetTask<MRUserDelTask.MRUserDelRequest, MRUserDelTask.MRUserDelResponse> {
    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://www.service-one.example/mf_test/handler.aspx?api=MR.User.Del";
        mRequestMethod = "GET";
    }

    public static class MRUserDelRequest extends ORequest{
        public long MRUid;
        public String token;
    }

    public static class MRUserDelResponse extends OResponse{
        /**
         * The explicit 0 matches the default value of an int, so Res reads 0 whenever nothing
         * assigns it.
         */
        public int Res = 0;
    }
}
