/*
 * Asks for an invite code to be sent, with GET, passing token, mobile and an int Status; Res comes
 * back as a string. token has no default here, so the caller must fill it.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

public class QuestionInviteCodeSendTask
	extends
	NetTask<QuestionInviteCodeSendTask.QuestionInviteCodeSendRequest, QuestionInviteCodeSendTask.QuestionInviteCodeSendResponse> {

    @Override
    public void setContext(Context context) {
	super.setContext(context);
	mUrl = "http://www.api-service.example/mf_test/handler.aspx?api=Question.InviteCode.Send";
	mRequestMethod = "GET";
    }

    public static class QuestionInviteCodeSendResponse extends OResponse {
	public String Res;
    }

    public static class QuestionInviteCodeSendRequest extends ORequest {
	public String token;
	public String mobile;
	public int Status;
    }

}
