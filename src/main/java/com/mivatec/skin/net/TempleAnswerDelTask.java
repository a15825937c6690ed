/*
 * Deletes temple answers by a list of taids with GET, sending a token; Res is an int initialized
 * to 0.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import java.util.ArrayList;

public class TempleAnswerDelTask
        extends NetTask<TempleAnswerDelTask.TempleAnswerDelRequest, TempleAnswerDelTask.TempleAnswerDelResponse> {

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://www.api-service.example/mf_test/handler.aspx?api=Temple.Answer.Del";
        mRequestMethod = "GET";
    }

    public static class TempleAnswerDelResponse extends OResponse {
        public int Res = 0;
    }

    public static class TempleAnswerDelRequest extends ORequest {

        public String token;
        /**
         * Several ids can go in one call, and this class does no checking of the list, whether
         * empty or null.
         */
        public ArrayList<Long> taids;
    }

}
