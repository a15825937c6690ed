/*
 * Describes one POST request. setContext sets the address and method once the base context is set.
 * The request names the action in Method along with token and iid, and the reply carries only the
 * common result fields.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

/**
 * 收藏或取消收藏资讯
 */
public class InformationFollowSetTask extends NetTask<InformationFollowSetTask.InformationFollowSetRequest, InformationFollowSetTask.InformationFollowSetResponse> {
    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://www.service-one.example/mf_test/handler.aspx?api=Information.Follow.Set";
        mRequestMethod = "POST";
    }

    public static class InformationFollowSetRequest extends ORequest {
        // "add" 或 "cancle"
        public String Method;
        public String token;
        public Long iid;
    }

    public static class InformationFollowSetResponse extends OResponse {
    }
}
