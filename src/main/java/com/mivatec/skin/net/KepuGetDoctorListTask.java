/*
 * Fetches doctor details by GET on the second service host, given a list of doctor ids. The
 * response Res is a Doctor holder whose Users list carries UserWrapper entries.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.UserWrapper;

import java.util.ArrayList;

public class KepuGetDoctorListTask extends NetTask<KepuGetDoctorListTask.KepuGetDoctorListRequest, KepuGetDoctorListTask.KepuGetDoctorListResponse> {

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://www.service-two.example/Client/TreatmentProject/getDoctorInfo";
        mRequestMethod = "GET";
    }

    public static class KepuGetDoctorListRequest extends ORequest {
        public ArrayList<Long> doctorid;
    }

    public static class KepuGetDoctorListResponse extends OResponse {
        public Doctor Res;
    }

    public static class Doctor implements INoProguard{
        public ArrayList<UserWrapper> Users;
    }
}
