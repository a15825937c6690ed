/*
 * Checks an invite code against a doctor uid with GET. The request carries Invite_Code and
 * Doctor_Uid but no token, and Res is an int initialized to 0.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

public class QuestionInviteCodeCheckTask
        extends
        NetTask<QuestionInviteCodeCheckTask.QuestionInviteCodeCheckRequest, QuestionInviteCodeCheckTask.QuestionInviteCodeCheckResponse> {

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://www.api-service.example/mf_test/handler.aspx?api=Question.InviteCode.Check";
        mRequestMethod = "GET";
    }

    public static class QuestionInviteCodeCheckResponse extends OResponse {
        public int Res = 0;
    }

    public static class QuestionInviteCodeCheckRequest extends ORequest {
        public String Invite_Code;
        public long Doctor_Uid;
    }

}
