/*
 * Defines a GET call to Mall.Order.Get that takes the token and an order id string and returns
 * order details as a list of key/value entries.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.net.NetTask;

import com.mivatec.skin.util.GlobalSettings;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 获取某个订单详细信息
 * 
 *
 */
public class BusinessOrderInfoGetTask extends
        NetTask<BusinessOrderInfoGetTask.BusinessOrderInfoGetRequest, BusinessOrderInfoGetTask.BusinessOrderInfoGetResponse> {
    public static class BusinessOrderInfoGetResponse extends OResponse {
        /**
         * Each entry pairs an Integer key with one full order record.
         */
        public ArrayList<OrderInfoRes> Res;
    }

    /**
     * Holds the MallOrderData type declared in BusinessUserGetOrderTask, so this call and the
     * order list share one order shape.
     */
    public static class OrderInfoRes implements Serializable, INoProguard {
        public Integer Key;
        public BusinessUserGetOrderTask.MallOrderData Value;
    }


    public static class BusinessOrderInfoGetRequest extends ORequest {
        /**
         * Read from GlobalSettings.sToken once, when the request object is created.
         */
        public String token = GlobalSettings.sToken;
        public String moids;
    }

    @Override  
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://www.api-one.example/mf_test/handler.aspx?api=Mall.Order.Get";
        mRequestMethod = "GET";
    }
}
