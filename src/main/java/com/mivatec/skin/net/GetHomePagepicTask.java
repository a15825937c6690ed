/*
 * Fetches the home-page picture record with a GET that takes no parameters. The response is a
 * single plain object with id, status, url and ctime fields. It is not an OResponse subclass, so
 * it has no Res field.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.net.NetTask;

public class GetHomePagepicTask extends NetTask<GetHomePagepicTask.GetHomePagepicRequest, GetHomePagepicTask.GetHomePagepicResponse> {

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://www.service-two.example/Admin/Index/getHomePagepic";
        mRequestMethod = "GET";
    }

    public static class GetHomePagepicRequest extends ORequest {
    }

    public static class GetHomePagepicResponse implements INoProguard {
        public String ctime;
        public int id;
        public String status;
        public String url;
    }
}
