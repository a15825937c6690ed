/*
 * Reports that chat records of one question have been received, by sending their record ids with
 * the token and qid over GET. The server answers with a single int in Res.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import java.util.ArrayList;

public class AnswerSessionReceivedTask
        extends NetTask<AnswerSessionReceivedTask.AnswerSessionReceivedRequest, AnswerSessionReceivedTask.AnswerSessionReceivedResponse> {

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://www.skin-api.example/mf_test/handler.aspx?api=Answer.Session.Received";
        mRequestMethod = "GET";
    }

    public static class AnswerSessionReceivedRequest extends ORequest {
        public String token;
        public long qid;
        public ArrayList<Long> ids;// 会话记录id

    }

    public static class AnswerSessionReceivedResponse extends OResponse {
        public int Res;

    }

}
