/*
 * Checks follow state for mall goods by GET. mgids is one string rather than a list. The response
 * is a plain object holding Head, ResultCode and a Res list of longs, and does not extend
 * OResponse.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.net.NetTask;

import com.mivatec.skin.util.GlobalSettings;

import java.util.ArrayList;

public class MallGoodsFollowCheckTask extends NetTask<MallGoodsFollowCheckTask.MallGoodsFollowCheckRequest, MallGoodsFollowCheckTask.MallGoodsFollowCheckResponse> {
    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://www.service-one.example/mf_test/handler.aspx?api=Mall.Goods.Follow.Check";
        mRequestMethod = "GET";
    }

    public static class MallGoodsFollowCheckRequest extends ORequest{
        public String mgids;
        /**
         * Copied from GlobalSettings.sToken when the request object is constructed, so a later
         * token change does not reach a request that already exists.
         */
        public String token = GlobalSettings.sToken;
    }

    public static class MallGoodsFollowCheckResponse implements INoProguard {
        public int Head;
        public ArrayList<Long> Res;
        public int ResultCode;
    }
}
