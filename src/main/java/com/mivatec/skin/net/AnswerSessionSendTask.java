/*
 * Sends a chat message for one question, with text content and a list of picture strings, over
 * GET. Although the class is named for answer sessions, it calls the Dialog.Send api, and Res
 * returns a string.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import java.util.ArrayList;

public class AnswerSessionSendTask extends
        NetTask<AnswerSessionSendTask.AnswerSessionSendRequest, AnswerSessionSendTask.AnswerSessionSendResponse> {

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://www.skin-api.example/mf_test/handler.aspx?api=Dialog.Send";
        mRequestMethod = "GET";
    }

    public static class AnswerSessionSendRequest extends ORequest {
        public String token;
        public long qid;
        public String content;
        public ArrayList<String> pic;

    }

    public static class AnswerSessionSendResponse extends OResponse {
        public String Res;

    }

}
