/*
 * Describes one GET request. setContext fixes its address and method after the base setup, and the
 * request carries only token. The reply keeps Res as a raw JSONArray for the caller to parse.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import org.json.JSONArray;

/**
 * 获取尚未收到的推送消息
 */
public class CheckSessionSurplusTask extends NetTask<CheckSessionSurplusTask.CheckSessionSurplusRequest, CheckSessionSurplusTask.CheckSessionSurplusResponse> {
    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://www.skin-api.example/mf_test/handler.aspx?api=Session.Surplus.Check";
        mRequestMethod = "GET";
    }

    public static class CheckSessionSurplusRequest extends ORequest {
        public String token;
    }

    public static class CheckSessionSurplusResponse extends OResponse {
        public JSONArray Res;
    }
}
