/*
 * Fetches a static text file of recharge options with GET. Each item carries a title, a
 * description, a cost and a gift amount. The response is the list itself.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.net.NetTask;

import java.util.ArrayList;

/**
 * 获取服务收费列表
 * 充值
 * 
 *
 */
public class CostRechargeTask extends NetTask<CostRechargeTask.CostRechargeRequest, CostRechargeTask.CostRechargeResponse> {
    /**
     * Extends ArrayList, so there is no Res field to unwrap.
     */
    public static class CostRechargeResponse extends ArrayList<CostRechargeItem> implements INoProguard {
    }

    public static class CostRechargeItem implements INoProguard {
        public String Title;
        public String Desc;
        /**
         * Cost and Gift are boxed Doubles and stay null when an entry lacks them, so check them
         * before unboxing.
         */
        public Double Cost;
        public Double Gift;
    }

    /**
     * Declares no parameters.
     */
    public static class CostRechargeRequest extends ORequest {
        
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://www.api-one.example/configservice_test/mf/data/Cost_Recharge.txt";
        mRequestMethod = "GET";
    }
}
