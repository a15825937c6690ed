/*
 * Defines a NetTask that POSTs a question request, built from the public fields of
 * QuestionSetRequest, and reads back a response holding one string, Res.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import java.util.ArrayList;

public class QuestionSetTask extends
	NetTask<QuestionSetTask.QuestionSetRequest, QuestionSetTask.QuestionSetResponse> {

    @Override
    public void setContext(Context context) {
	super.setContext(context);
	// This class assigns mUrl and mRequestMethod only here, when a context is set, not in a
	// constructor.
	mUrl = "http://www.api-service.example/mf_test/handler.aspx?api=Question.Set";
	mRequestMethod = "POST";
    }

    public static class QuestionSetResponse extends OResponse {
	public String Res;
    }

    public static class QuestionSetRequest extends ORequest {
	public Long qid;
	public Double Cost;
	public String Content;
	public String Token;

        /**
         * Unset int and long fields default to 0, while the boxed qid and Cost default to null.
         */
        public int is_user_del_question;
	public int Age;
	public ArrayList<String> Pic;
	public int Status;
        public long Doctor_Uid;
        public int Is_Appoint;
        public ArrayList<String> Part;
        public String PayPwd;
        public ArrayList<String> Symptom;
    }

}
