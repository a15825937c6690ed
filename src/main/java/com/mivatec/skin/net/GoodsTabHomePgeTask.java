/*
 * Downloads a static mall configuration text file by GET with an empty request. The response
 * carries Tel and Email strings plus string lists for brand, effect, price, tag and type. It
 * extends OResponse and also implements INoProguard.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.net.NetTask;

import java.util.ArrayList;

public class GoodsTabHomePgeTask extends NetTask<GoodsTabHomePgeTask.GoodsTabHomePgeRequest, GoodsTabHomePgeTask.GoodsTabHomePgeResponse> {
    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://www.service-one.example/configservice_test/mf/data/Mall.txt";
        mRequestMethod = "GET";
    }
    public static class GoodsTabHomePgeRequest extends ORequest{

    }

    public static class GoodsTabHomePgeResponse extends OResponse implements INoProguard{
        public String Tel;
        public String Email;
        public ArrayList<String> Brand;
        public ArrayList<String> Effect;
        public ArrayList<String> Price;
        public ArrayList<String> Tag;
        public ArrayList<String> Type;
    }
    /**
     * enType pairs a Class number with a list of enTypeChild, and each enTypeChild holds its own
     * Class and a list of strings, giving a two-level grouping.
     */
    public static class enType implements INoProguard{
        public int Class;
        public ArrayList<enTypeChild> Value;
    }

    public static class enTypeChild implements INoProguard{
        public ArrayList<String> Value;
        public int Class;
    }

}
