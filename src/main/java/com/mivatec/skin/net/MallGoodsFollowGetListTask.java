/*
 * Pages through followed mall goods by GET, starting from startMGID and asking for pageSize items.
 * The response nests GoodsRes with Count and the GoodItem entries.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.GoodItem;
import com.mivatec.skin.util.GlobalSettings;

import java.util.ArrayList;

public class MallGoodsFollowGetListTask extends NetTask<MallGoodsFollowGetListTask.MallGoodsFollowGetListRequest, MallGoodsFollowGetListTask.MallGoodsFollowGetListResponse> {
    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://www.service-one.example/mf_test/handler.aspx?api=Mall.Goods.Follow.GetList";
        mRequestMethod = "GET";
    }

    public static class MallGoodsFollowGetListRequest extends ORequest{
        /**
         * is_detail starts at 1. The token below is read from GlobalSettings.sToken when the
         * request is constructed, so build a new request after the token changes.
         */
        public int is_detail = 1;
        public int pageSize;
        public long startMGID;
        public String token = GlobalSettings.sToken;
    }

    public static class MallGoodsFollowGetListResponse extends OResponse{
        public GoodsRes Res;
    }

    public static class GoodsRes implements INoProguard {
        public int Count;
        public ArrayList<GoodItem> Goods;
    }
}
