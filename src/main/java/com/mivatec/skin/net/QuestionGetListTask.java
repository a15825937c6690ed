/*
 * Queries a page of questions with GET; the response nests a QuestionList holding the
 * QuestionAnswer entries and a Count. The request gathers many optional filters, mostly boxed
 * types that stay null when unset.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.QuestionAnswer;

import java.util.ArrayList;

public class QuestionGetListTask extends
	NetTask<QuestionGetListTask.QuestionGetListRequest, QuestionGetListTask.QuestionGetListResponse> {

    @Override
    public void setContext(Context context) {
	super.setContext(context);
	mUrl = "http://www.api-service.example/mf_test/handler.aspx?api=Question.GetList";
	mRequestMethod = "GET";
    }

    public static class QuestionGetListResponse extends OResponse {
	public QuestionList Res;
    }

    public static class QuestionList implements INoProguard {
	public ArrayList<QuestionAnswer> Questions;

        public int Count;
    }

    public static class QuestionGetListRequest extends ORequest {
        /**
         * Starts at 1 on every new request, unlike the other filters, which start null.
         */
        public int is_find_drugs = 1;
        public ArrayList<String> Symptoms;

        public Long uid;
        public String token;
        /**
         * Sort and sort differ only in case and are separate fields, so each can be set
         * independently of the other.
         */
        public String Sort;
        public String keyWord;
        public Long doctor_uid;
        public ArrayList<Integer> statuses;
        public String sort;
        public Long startQid;
        public Integer pageIndex;
        public Integer pageSize;

	public Integer is_user_del;
	public ArrayList<Integer> sex;
	public ArrayList<Integer> ageRanges;
	public Integer is_user_del_question;
	public Integer Is_Cost;
	public Integer Is_Appraise;

    }

}
