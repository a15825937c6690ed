/*
 * Fetches questions by id with GET: the request carries a token and a list of qids, and Res is a
 * list of QuestionAnswer. As in the list query, is_find_drugs starts at 1 on every request.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.QuestionAnswer;

import java.util.ArrayList;

public class QuestionGetTask extends
	NetTask<QuestionGetTask.QuestionGetRequest, QuestionGetTask.QuestionGetResponse> {

    @Override
    public void setContext(Context context) {
	super.setContext(context);
	mUrl = "http://www.api-service.example/mf_test/handler.aspx?api=Question.Get";
	mRequestMethod = "GET";
    }

    public static class QuestionGetResponse extends OResponse {
	public ArrayList<QuestionAnswer> Res;
    }

    public static class QuestionGetRequest extends ORequest {
	public String token;
        public ArrayList<Long> qids;
        public int is_find_drugs = 1;
    }

}
