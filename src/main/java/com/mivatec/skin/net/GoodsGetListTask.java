/*
 * Queries mall goods by GET, with optional filters and cursor paging. The endpoint is logged each
 * time the context is set. The response nests a GoodsList with Count and the GoodItem entries.
 */
package com.mivatec.skin.net;

import android.content.Context;
import android.util.Log;

import cn.o.app.io.INoProguard;
import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.GoodItem;

import java.util.ArrayList;

public class GoodsGetListTask extends NetTask<GoodsGetListTask.GoodsGetListRequest, GoodsGetListTask.GoodsGetListResponse> {
    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://www.service-one.example/mf_test/handler.aspx?api=Mall.Goods.GetList";
        mRequestMethod = "GET";
        // Writes the endpoint to the debug log under the tag -mf- on every setContext call.
        Log.d("-mf-", mUrl);
    }

    public static class GoodsGetListRequest extends ORequest{
        /**
         * The boxed Integer and the String filters can be left null. pageSize is a primitive int
         * and is 0 if never set. The price bounds are strings, not numbers.
         */
        public Integer is_Promotion;
        public ArrayList<String> tag;
        public String type;
        public String brand;
        public String effect;
        public String origin;
        public String priceLower;
        public String priceUpper;
        public String keywords;
        public Long startMGID;
        public int pageSize;
    }

    public static class GoodsGetListResponse extends OResponse{
        public GoodsList Res;
    }

    public static class GoodsList implements INoProguard {
        public int Count;
        public ArrayList<GoodItem> Goods;
    }
}
