/*
 * Downloads the app update manifest from a static text file by GET. The request has no fields, and
 * the response is itself a list of VersionInfo, one per Platform with its Ver and download Url.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.net.NetTask;

import java.util.ArrayList;

public class AndroidUpdateTask extends
        NetTask<AndroidUpdateTask.AndroidUpdateRequest, AndroidUpdateTask.AndroidUpdateResponse> {

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://www.skin-api.example/configservice_test/mf/data/MiFuAndroidUpdate.txt";
        mRequestMethod = "GET";
    }

    public static class AndroidUpdateRequest extends ORequest {

    }

    public static class AndroidUpdateResponse extends ArrayList<VersionInfo> implements
            INoProguard {

    }

    public static class VersionInfo {
        public String Platform;
        public String Ver;
        public String Url;
    }

}
