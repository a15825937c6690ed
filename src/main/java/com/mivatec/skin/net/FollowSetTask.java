/*
 * Changes follow relations by GET. The request names question ids and user ids along with a method
 * string and the token, and the response Res is a list of longs.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import java.util.ArrayList;

public class FollowSetTask extends NetTask<FollowSetTask.FollowSetRequest, FollowSetTask.FollowSetResponse> {
    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://www.service-one.example/mf_test/handler.aspx?api=Follow.Set";
        mRequestMethod = "GET";
    }

    public static class FollowSetRequest extends ORequest{
        /**
         * Starts as "add" unless the caller assigns another value.
         */
        public String method = "add";
        public ArrayList<Long> qids;
        public ArrayList<Long> uids;
        public String token;
    }

    public static class FollowSetResponse extends OResponse{
        public ArrayList<Long> Res;
    }
}
