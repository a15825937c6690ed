/*
 * Defines a GET call to Counter.Get that asks for counters for a set of user ids and counter
 * types. The result is grouped twice: first by type, then by user id.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.net.NetTask;

import java.util.ArrayList;

/**
 * 获取计数器
 * 
 *
 */
public class CounterGetTask extends NetTask<CounterGetTask.CounterGetRequest, CounterGetTask.CounterGetResponse> {
    public static class CounterGetResponse extends OResponse {
        public ArrayList<TypeCount> Res;
    }
    
    /**
     * Key is a counter type; Value lists the per-user counts for that type.
     */
    public static class TypeCount implements INoProguard {
        public int Key;
        public ArrayList<ValueCount> Value;
    }
    
    /**
     * Key is a long user id, the same type as the request's uids, and Value is that user's count.
     */
    public static class ValueCount implements INoProguard {
        public long Key;
        public int Value;
    }

    public static class CounterGetRequest extends ORequest {
        /**
         * Both are boxed lists and stay null until the caller fills them.
         */
        public ArrayList<Long> uids;
        public ArrayList<Integer> types;
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://www.api-one.example/mf_test/handler.aspx?api=Counter.Get";
        mRequestMethod = "GET";
    }
}
