/*
 * Downloads a static hospital update text file by GET with an empty request. The task's response
 * type is the Hospital entity itself, with no wrapper class.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.Hospital;

public class HospitalUpdateTask extends NetTask<HospitalUpdateTask.HospitalUpdateRequest, Hospital> {
    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://www.service-one.example/configservice_test/mf/data/Hospital_Update.txt";
        mRequestMethod = "GET";
    }
    public static class HospitalUpdateRequest extends ORequest{

    }
}
