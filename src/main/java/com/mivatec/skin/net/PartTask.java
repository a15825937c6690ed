/*
 * Loads the part list as a static text resource with GET. The response is a top-level list of
 * PartItem, each pairing a Key string with a list of Value strings, and the request adds nothing
 * to ORequest.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.net.NetTask;

import java.util.ArrayList;

public class PartTask extends NetTask<PartTask.PartRequest, PartTask.PartResponse> {

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://www.api-service.example/configservice_test/mf/data/Part.txt";
        mRequestMethod = "GET";
    }

    public static class PartResponse extends ArrayList<PartItem> implements
	    INoProguard {
    }

    public static class PartItem implements INoProguard {
	public String Key;
	public ArrayList<String> Value;
    }

    public static class PartRequest extends ORequest {
    }

}
