/*
 * Defines a POST to reserveList that lists reservations by user and status, returning a bare list
 * of summary items. DoctorReserveDetailTask returns the fuller record.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.net.NetTask;

import java.util.ArrayList;

/**
 * 通过用户或状态得到预约单列表
 * 
 *
 */
public class DoctorReserveListTask extends
        NetTask<DoctorReserveListTask.DoctorReserveListRequest, DoctorReserveListTask.DoctorReserveListResponse> {
    public static class DoctorReserveListResponse extends
            ArrayList<DoctorReserveItem> implements INoProguard {
    }
    
    /**
     * Holds summary fields only; DoctorReserveDetail repeats them and adds doctor, time and
     * comment fields.
     */
    public static class DoctorReserveItem implements INoProguard {
        public int id;
        public String name;
        public String hospital;
        public int discount_price;
        public String reserve_no;
        public String status;
        public String pid;
        public String url;
    }

    public static class DoctorReserveListRequest extends ORequest {
        public String status;
        /**
         * userid is a boxed Long and status a String, so either can be left null.
         */
        public Long userid;
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://www.api-two.example/Client/DoctorReserve/reserveList";
        mRequestMethod = "POST";
    }
}
