/*
 * Defines a GET call to Mall.Order.GetList that fetches the user's orders a page at a time. It
 * also declares the MallOrderData record, which BusinessOrderInfoGetTask reuses. The response
 * nests a count and a list of orders. Each order carries prices, delivery details, status and its
 * goods. Per-goods counts and per-status text and times are held as Integer-keyed lists.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.json.JsonDate;
import cn.o.app.net.NetTask;

import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.vo.Goods;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 获取我的订单列表
 * 
 *
 */
public class BusinessUserGetOrderTask extends
        NetTask<BusinessUserGetOrderTask.BusinessUserGetOrderRequest, BusinessUserGetOrderTask.BusinessUserGetOrderResponse> {
    public static class BusinessUserGetOrderResponse extends OResponse {
        public MallOrderRes Res;
    }

    /**
     * Count is stored beside the MallOrder list, and nothing here ties its value to the list size.
     */
    public static class MallOrderRes implements Serializable, INoProguard {
        public int Count;
        public ArrayList<MallOrderData> MallOrder;
    }

    /**
     * An Integer-keyed pair with a String value, used by Status_Desc and Status_Time.
     */
    public static class StringValue implements Serializable, INoProguard {
        public Integer Key;
        public String Value;
    }

    /**
     * An Integer-keyed pair with an Integer value, used by Goods_Count.
     */
    public static class IntegerValue implements Serializable, INoProguard {
        public Integer Key;
        public Integer Value;
    }

    public static class MallOrderData implements Serializable, INoProguard {
        /**
         * Uid, id, MOID and the double prices are primitives and read 0 when never set. Status and
         * Is_Del are Integer and stay null.
         */
        public long  Uid;
        public long id;
        public String DC_Order;
        public String DC_Type;
        public double DC_Price;
        public String DC_Name;
        public String DC_Tel;
        public double Total_Price;
        public String Province;
        public String City;
        public String County;
        public String Address;
        public String Tel;
        public String Name;
        public Integer Status;
        public Integer Is_Del;
        public JsonDate CreateTime;
        public long MOID;
        public ArrayList<Goods> Goods;
        /**
         * Counts live in their own keyed list rather than on each Goods entry.
         */
        public ArrayList<IntegerValue> Goods_Count;
        public ArrayList<StringValue> Status_Desc;
        public ArrayList<StringValue> Status_Time;

    }

    public static class BusinessUserGetOrderRequest extends ORequest {
        /**
         * Taken from GlobalSettings.sToken at construction time.
         */
        public String token = GlobalSettings.sToken;
        public String statuses;
        /**
         * startMOID and pageSize are primitives, so they hold 0 unless the caller sets them.
         */
        public long startMOID;
        public int pageSize;
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://www.api-one.example/mf_test/handler.aspx?api=Mall.Order.GetList";
        mRequestMethod = "GET";
    }
}
