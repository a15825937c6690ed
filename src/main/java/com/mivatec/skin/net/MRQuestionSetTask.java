/*
 * Sends a question update by GET that carries only the token. The response declares no fields
 * beyond those OResponse holds.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

public class MRQuestionSetTask extends NetTask<MRQuestionSetTask.MRQuestionSetRequest, MRQuestionSetTask.MRQuestionSetResponse> {
    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://www.service-one.example/mf_test/handler.aspx?api=MR.Question.Set";
        mRequestMethod = "GET";
    }

    public static class MRQuestionSetRequest extends ORequest{
        public String token;
    }

    public static class MRQuestionSetResponse extends OResponse{
    }
}
