/*
 * Loads appraisal templates from a static text file by GET with an empty request. The response is
 * itself a list of CommentData, each of which maps an int Key to a list of text Values.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.net.NetTask;

import java.util.ArrayList;

public class AppraiseTempletTask extends
        NetTask<AppraiseTempletTask.AppraiseTempletRequest, AppraiseTempletTask.AppraiseTempletResponse> {

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://www.skin-api.example/configservice_test/mf/data/AppraiseTemplet.txt";
        mRequestMethod = "GET";
    }

    public static class AppraiseTempletRequest extends ORequest {

    }

    public static class AppraiseTempletResponse extends
            ArrayList<CommentData> implements
            INoProguard {

    }

    public static class CommentData implements INoProguard {
        public int Key;
        public ArrayList<String> Value;
    }

}
