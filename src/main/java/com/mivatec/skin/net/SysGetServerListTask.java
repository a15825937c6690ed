/*
 * Asks for server addresses for a uid with GET; Res carries the SocketSession and PicServer
 * strings as returned.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.net.NetTask;

public class SysGetServerListTask extends
        NetTask<SysGetServerListTask.SysGetServerListTaskRequest, SysGetServerListTask.SysGetServerListResponse> {

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://www.api-service.example/mf_test/handler.aspx?api=Sys.GetServerList";
        mRequestMethod = "GET";
    }

    public static class SysGetServerListResponse extends OResponse {
        public SysServerList Res;
    }

    public static class SysServerList implements INoProguard {
        public String SocketSession;

        public String PicServer;
    }

    public static class SysGetServerListTaskRequest extends ORequest {
        /**
         * A primitive long, so it holds 0 when never assigned, unlike the boxed uid in other
         * requests.
         */
        public long uid;
    }

}
