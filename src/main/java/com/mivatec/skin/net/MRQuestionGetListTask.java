/*
 * Pages through question-answer records by GET, using a start question id, a page size, a uid and
 * the token. The response nests a QuestionAnswerList with Count and the QuestionAnswer entries.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.QuestionAnswer;

import java.util.ArrayList;

public class MRQuestionGetListTask extends NetTask<MRQuestionGetListTask.MRQuestionGetListRequest, MRQuestionGetListTask.MRQuestionGetListResponse> {
    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://www.service-one.example/mf_test/handler.aspx?api=MR.Question.GetList";
        mRequestMethod = "GET";
    }

    public static class MRQuestionGetListRequest extends ORequest{
        /**
         * The primitive cursor, page size and uid are 0 when not assigned.
         */
        public long startQid;
        public int pageSize;
        public long uid;
        public String token;
    }

    public static class MRQuestionGetListResponse extends OResponse {
        public QuestionAnswerList Res;
    }

    public static class QuestionAnswerList implements INoProguard {
        public int Count;
        public ArrayList<QuestionAnswer> Questions;
    }
}
