/*
 * Sends only a token to the Answer.Set api by GET and receives a single long in Res. The request
 * holds no other parameters.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

public class AnswerSetTask extends NetTask<AnswerSetTask.AnswerSetRequest, AnswerSetTask.AnswerSetResponse> {

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://www.skin-api.example/mf_test/handler.aspx?api=Answer.Set";
        mRequestMethod = "GET";
    }

    public static class AnswerSetRequest extends ORequest {
        public String token;
    }

    public static class AnswerSetResponse extends OResponse {
        public long Res;
    }
}
