/*
 * Checks question limits for a token with GET; Res is a QuestionLimit holding four int counters.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

public class QuestionLimitCheckTask extends
	NetTask<QuestionLimitCheckTask.QuestionLimitCheckRequest, QuestionLimitCheckTask.QuestionLimitCheckResponse> {

    @Override
    public void setContext(Context context) {
	super.setContext(context);
	mUrl = "http://www.api-service.example/mf_test/handler.aspx?api=Question.Limit.Check";
	mRequestMethod = "GET";
    }

    public static class QuestionLimitCheckResponse extends OResponse {
	public QuestionLimit Res;
    }

    /**
     * Unlike the other nested result types in these tasks, it does not implement INoProguard.
     */
    public static class QuestionLimit {
	public int ShareLimit;
	public int SysLimit;
	public int IsLimited;
	public int RemainShare;
    }

    public static class QuestionLimitCheckRequest extends ORequest {
	public String token;
    }

}
