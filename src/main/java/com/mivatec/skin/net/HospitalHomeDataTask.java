/*
 * Loads a hospital's home data by POST, given the hospital string. The response is a plain object,
 * not an OResponse, so there is no Res wrapper. It holds contact fields, doctor_info as
 * UserWrapper entries, and treatmentproject entries typed by
 * DoctorTreatmentProjectListTask.DoctorTreatmentProjectItem.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.UserWrapper;

import java.util.ArrayList;

public class HospitalHomeDataTask extends NetTask<HospitalHomeDataTask.HospitalHomeDataRequest, HospitalHomeDataTask.HospitalHomeDataResponse> {

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://www.service-two.example/Client/TreatmentProject/hospitalHomeData";
        mRequestMethod = "POST";
    }

    public static class HospitalHomeDataRequest extends ORequest {
        public String hospital;
    }

    public static class HospitalHomeDataResponse implements INoProguard {
        public String Address;
        public String FullName;
        public String Level;
        public String Name;
        public String Tel;
        public ArrayList<UserWrapper> doctor_info;
        public ArrayList<DoctorTreatmentProjectListTask.DoctorTreatmentProjectItem> treatmentproject;
    }

    /**
     * Holds prices as int values along with name, hospital and url. It is a separate type from the
     * item class that treatmentproject uses.
     */
    public static class TreatmentItem implements INoProguard {
        public int discount_price;
        public String hospital;
        public int id;
        public String name;
        public int original_price;
        public String url;
    }
}
