/*
 * Loads the symptom catalogue as a static text resource with GET; the response is a top-level list
 * of SymptomItem, each with a Name and a lowercase desc, and the request adds nothing beyond
 * appname.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.net.NetTask;

import java.util.ArrayList;

public class SymptomTask extends NetTask<SymptomTask.SymptomRequest, SymptomTask.SymptomResponse> {

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://www.api-service.example/configservice_test/mf/data/Symptom.txt";
        mRequestMethod = "GET";
    }

    public static class SymptomResponse extends ArrayList<SymptomItem> implements INoProguard {
    }

    public static class SymptomItem implements INoProguard {
        public String Name;
        public String desc;
    }

    public static class SymptomRequest extends ORequest {
    }

}
