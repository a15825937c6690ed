/*
 * Describes a GET for the chat history with one user. The request names that user by uid, together
 * with the caller's token. Res keeps each record as a raw JSONObject for the caller to read.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 获取与某用户的聊天记录
 */
public class UserGetChatHistoryTask extends NetTask<UserGetChatHistoryTask.UserGetChatDataReqeust, UserGetChatHistoryTask.UserGetChatDataResponse> {
    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://www.skin-service.example/mf_test/handler.aspx?api=User.GetChatHistory";
        mRequestMethod = "GET";
    }

    public static class UserGetChatDataReqeust extends ORequest {
        public String token;
        public String uid;
    }

    public static class UserGetChatDataResponse extends OResponse {
        public ArrayList<JSONObject> Res;
    }
}
