/*
 * Deletes chat data for a set of questions over GET. The method string chooses between removing
 * the whole session and clearing its messages, and the response carries nothing beyond the base
 * OResponse.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import java.util.ArrayList;

public class AnswerSessionDelTask extends
        NetTask<AnswerSessionDelTask.AnswerSessionDelRequest, AnswerSessionDelTask.AnswerSessionDelResponse> {

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://www.skin-api.example/mf_test/handler.aspx?api=Answer.Session.Del";
        mRequestMethod = "GET";
    }

    public static class AnswerSessionDelRequest extends ORequest {
        public String token;
        public ArrayList<Long> qids;
        public String method;// / session：删除会话，values：清空聊天

    }

    public static class AnswerSessionDelResponse extends OResponse {

    }

}
