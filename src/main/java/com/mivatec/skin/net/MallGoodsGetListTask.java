/*
 * Defines a network task that fetches a page of mall goods. setContext fixes the endpoint and the
 * GET method. The request carries filter and paging fields, and the response wraps a GoodsRes
 * holding the goods list and a Count.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.GoodItem;
import com.mivatec.skin.util.GlobalSettings;

import java.util.ArrayList;

public class MallGoodsGetListTask extends NetTask<MallGoodsGetListTask.MallGoodsGetListRequest, MallGoodsGetListTask.MallGoodsGetListResponse> {

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://www.api-service.example/mf_test/handler.aspx?api=Mall.Goods.GetList";
        mRequestMethod = "GET";
    }

    public static class MallGoodsGetListResponse extends OResponse {
        public GoodsRes Res;
    }

    public static class GoodsRes implements INoProguard {
        public ArrayList<GoodItem> Goods;
        public int Count;
    }

    public static class MallGoodsGetListRequest extends ORequest {
        /**
         * Read from GlobalSettings.sToken when the request object is constructed, so a request
         * built before the token changes keeps the earlier value.
         */
        public String token = GlobalSettings.sToken;
        public String keywords;
        public String brand;
        public String type;
        public String origin;
        public String effect;
        public int is_Promotion;
        public int priceUpper;
        public int priceLower;

        public int pageSize;
        public long startMGID;
    }
}
