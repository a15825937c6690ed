/*
 * Loads one page of chat session records for the given qids, starting from startid with pagesize
 * rows. The page comes back as an AnswerSession in Res.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.AnswerSession;

import java.util.ArrayList;

public class AnswerSessionGetTask
        extends NetTask<AnswerSessionGetTask.AnswerSessionGetRequest, AnswerSessionGetTask.AnswerSessionGetResponse> {

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://www.skin-api.example/mf_test/handler.aspx?api=Answer.Session.Get";
        mRequestMethod = "GET";
    }

    public static class AnswerSessionGetRequest extends ORequest {
        public ArrayList<Long> qids;
        public String token;
        public String startid;
        public int pagesize;
        /**
         * Stays at 0 unless a caller sets it, so by default the request is not for a new session.
         */
        public int Is_New = 0;// 1==新会话

    }

    public static class AnswerSessionGetResponse extends OResponse {
        public AnswerSession Res;

    }

}
