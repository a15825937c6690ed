/*
 * Fetches a named configuration text file and returns its body as a plain String rather than a
 * mapped object.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

/**
 * 获取配置文件
 * 
 *
 */
public class DataTask extends NetTask<DataTask.DataRequest, String> {
    public static class DataRequest extends ORequest {
        // 配置文件名，填入地址中的 {name}
        public String name;
    }

    @Override
    public void setContext(Context context) {
        // Unlike the other tasks, this one sets no mRequestMethod, so the NetTask default applies.
        super.setContext(context);
        mUrl = "http://www.api-one.example/configservice_test/mf/data/{name}.txt";
    }
}
