/*
 * Checks the chat sessions of the listed questions for unread items. The request carries the token
 * and qids and is sent by GET. Res returns a list of SessionUnRead entries for those questions.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.SessionUnRead;

import java.util.ArrayList;

public class AnswerSessionCheckTask extends
        NetTask<AnswerSessionCheckTask.AnswerSessionCheckRequest, AnswerSessionCheckTask.AnswerSessionCheckResponse> {

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://www.skin-api.example/mf_test/handler.aspx?api=Answer.Session.Check";
        mRequestMethod = "GET";
    }

    public static class AnswerSessionCheckRequest extends ORequest {
        public String token;
        public ArrayList<Long> qids;

    }

    public static class AnswerSessionCheckResponse extends OResponse {
        public ArrayList<SessionUnRead> Res;

    }


}
