/*
 * Fetches specific QuestionAnswer records by GET for a list of question ids. Unlike the paged list
 * task, Res here is a bare list with no Count.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.QuestionAnswer;

import java.util.ArrayList;

public class MRQuestionGetTask extends NetTask<MRQuestionGetTask.MRQuestionGetRequest, MRQuestionGetTask.MRQuestionGetResponse> {
    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://www.service-one.example/mf_test/handler.aspx?api=MR.Question.Get";
        mRequestMethod = "GET";
    }

    public static class MRQuestionGetRequest extends ORequest{
        public ArrayList<Long> qids;
    }

    public static class MRQuestionGetResponse extends OResponse{
        public ArrayList<QuestionAnswer> Res;
    }
}
