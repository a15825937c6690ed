/*
 * Sends a token and a list of uids to the answering-check endpoint with GET and reads back Res as
 * a list of integers. Unlike some requests, token here has no default and must be set by the
 * caller.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import java.util.ArrayList;

public class QuestionCheckAnsweringTask
	extends
	NetTask<QuestionCheckAnsweringTask.QuestionCheckAnsweringRequest, QuestionCheckAnsweringTask.QuestionCheckAnsweringResponse> {

    @Override
    public void setContext(Context context) {
	super.setContext(context);
	mUrl = "http://www.api-service.example/mf_test/handler.aspx?api=Question.CheckAnswering";
	mRequestMethod = "GET";
    }

    public static class QuestionCheckAnsweringResponse extends OResponse {
	public ArrayList<Integer> Res;
    }

    public static class QuestionCheckAnsweringRequest extends ORequest {
	    public String token;
        public ArrayList<Long> uids;
    }

}
