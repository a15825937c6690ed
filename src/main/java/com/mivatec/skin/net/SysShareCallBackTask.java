/*
 * Reports a share back to the server with GET, sending only a token plus appname; Res is an int
 * that starts at 0.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

public class SysShareCallBackTask extends
        NetTask<SysShareCallBackTask.SysShareCallBackRequest, SysShareCallBackTask.SysShareCallBackResponse> {

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://www.api-service.example/mf_test/handler.aspx?api=Sys.Share.CallBack";
        mRequestMethod = "GET";
    }

    public static class SysShareCallBackResponse extends OResponse {

        public int Res = 0;

    }

    public static class SysShareCallBackRequest extends ORequest {
        public String token;
    }

}
