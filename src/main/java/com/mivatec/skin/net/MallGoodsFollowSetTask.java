/*
 * Changes follow state for mall goods by GET, using a method string and an mgids string. It
 * answers with a plain object of int Head, Res and ResultCode rather than an OResponse.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.net.NetTask;

import com.mivatec.skin.util.GlobalSettings;

public class MallGoodsFollowSetTask extends NetTask<MallGoodsFollowSetTask.MallGoodsFollowSetRequest, MallGoodsFollowSetTask.MallGoodsFollowSetResponse> {
    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://www.service-one.example/mf_test/handler.aspx?api=Mall.Goods.Follow.Set";
        mRequestMethod = "GET";
    }

    public static class MallGoodsFollowSetRequest extends ORequest{
        public String method;
        public String mgids;
        /**
         * Captured from GlobalSettings.sToken at construction, so a request built earlier keeps
         * the old token.
         */
        public String token = GlobalSettings.sToken;
    }

    public static class MallGoodsFollowSetResponse implements INoProguard {
        public int Head;
        public int Res;
        public int ResultCode;
    }
}
