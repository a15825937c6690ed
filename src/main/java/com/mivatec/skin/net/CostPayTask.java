/*
 * Fetches a static text file of payment options with GET and maps it onto a list of items, each
 * with a title, a description and a cost.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.net.NetTask;

import java.util.ArrayList;

public class CostPayTask extends NetTask<CostPayTask.CostPayRequest, CostPayTask.CostPayResponse> {
    /**
     * The response is the list itself, with no OResponse wrapper.
     */
    public static class CostPayResponse extends ArrayList<CostPayItem> implements INoProguard {
    }

    public static class CostPayItem implements INoProguard {
        public String Title;
        public String Desc;
        /**
         * A boxed Double, so an item without a cost stays null rather than 0.
         */
        public Double Cost;
    }

    /**
     * Declares no parameters; the fixed file URL is the whole request.
     */
    public static class CostPayRequest extends ORequest {

    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://www.api-one.example/configservice_test/mf/data/Cost_Pay.txt";
        mRequestMethod = "GET";
    }
}
