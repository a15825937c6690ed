/*
 * Posts an appraisal of an answered question, with a level and content. It uses POST, and its
 * token field is spelled Token with a capital T, unlike the lower-case token of the other tasks.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

public class AnswerAppraiseSetTask extends
        NetTask<AnswerAppraiseSetTask.AnswerAppraiseSetRequest, AnswerAppraiseSetTask.AnswerAppraiseSetResponse> {

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://www.skin-api.example/mf_test/handler.aspx?api=Answer.Appraise.Set";
        mRequestMethod = "POST";
    }

    public static class AnswerAppraiseSetRequest extends ORequest {
        public String Token;
        public String PayPwd;
        public long qid;
        public Integer level;
        public String content;
    }

    public static class AnswerAppraiseSetResponse extends OResponse {
    }
}
