/*
 * Defines a POST to reserveInfo that looks up one reservation by id. The response is a bare list
 * of DoctorReserveDetail, so even a single reservation arrives as a list that callers index into.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.json.JsonDate;
import cn.o.app.net.NetTask;

import java.util.ArrayList;

/**
 * 通过预约单的信息
 * 
 *
 */
public class DoctorReserveDetailTask extends
        NetTask<DoctorReserveDetailTask.DoctorReserveDetailRequest, DoctorReserveDetailTask.DoctorReserveDetailResponse> {
    public static class DoctorReserveDetailResponse extends
            ArrayList<DoctorReserveDetail> implements INoProguard {
    }
    
    /**
     * Repeats every field of DoctorReserveListTask's item and adds doctor_id, is_afternoon,
     * comments and two JsonDate times.
     */
    public static class DoctorReserveDetail implements INoProguard {
        public int id;
        public String name;
        public String hospital;
        public int doctor_id;
        public int discount_price;
        /**
         * is_afternoon and status are Strings, not booleans or numbers.
         */
        public String is_afternoon;
        public String reserve_no;
        public String status;
        public String pid;
        public JsonDate booktime;
        public JsonDate ctime;
        public String comments;
        public String url;
    }

    public static class DoctorReserveDetailRequest extends ORequest {
        /**
         * A primitive int, so an unset id reads 0.
         */
        public int reserveid;
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://www.api-two.example/Client/DoctorReserve/reserveInfo";
        mRequestMethod = "POST";
    }
}
