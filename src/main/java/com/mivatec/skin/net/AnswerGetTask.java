/*
 * Fetches answers for several questions at once by their qids over GET, without a token. The
 * answers come back as a list of Answer in Res.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.Answer;

import java.util.ArrayList;

public class AnswerGetTask extends NetTask<AnswerGetTask.AnswerGetRequest, AnswerGetTask.AnswerGetResponse> {

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://www.skin-api.example/mf_test/handler.aspx?api=Answer.Get";
        mRequestMethod = "GET";
    }

    public static class AnswerGetRequest extends ORequest {
        public ArrayList<Long> qids;

    }

    public static class AnswerGetResponse extends OResponse {
        public ArrayList<Answer> Res;

    }


}
