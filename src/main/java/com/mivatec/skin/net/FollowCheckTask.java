/*
 * Defines a GET call to Follow.Check that checks follow status for batches of question and user
 * ids and returns a list of ids.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import java.util.ArrayList;

/**
 * 批量判断是否关注
 * 
 *
 */
public class FollowCheckTask extends
        NetTask<FollowCheckTask.FollowCheckRequest, FollowCheckTask.FollowCheckResponse> {
    public static class FollowCheckResponse extends OResponse {
        /**
         * Returned as plain Long ids, with no per-id flag.
         */
        public ArrayList<Long> Res;
    }

    public static class FollowCheckRequest extends ORequest {
        public String token;
        public ArrayList<Long> qids;
        public ArrayList<Long> uids;
        /**
         * Preset to "add" on every request. The token, by contrast, has no default and must be
         * set.
         */
        public String method = "add";
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://www.api-one.example/mf_test/handler.aspx?api=Follow.Check";
        mRequestMethod = "GET";
    }
}
