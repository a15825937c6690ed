/*
 * Loads symptom-to-patient case data as a static text resource with GET. The response is a
 * top-level list of SymptomPatientItem, each grouping SymptomItemInfo entries under a Type. Each
 * entry carries descriptions, an image Url, medicine names, and linked question and doctor ids.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.net.NetTask;

import java.util.ArrayList;

public class SymptomPatientTask extends NetTask<SymptomPatientTask.SymptomPatientRequest, SymptomPatientTask.SymptomPatientResponse> {

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://www.api-service.example/configservice_test/mf/data/Symptom_Patient.txt";
        mRequestMethod = "GET";
    }

    public static class SymptomPatientResponse extends ArrayList<SymptomPatientItem> implements
            INoProguard {

    }

    public static class SymptomPatientItem implements INoProguard {
        public String Type;
        public ArrayList<SymptomItemInfo> Symptoms;
    }

    public static class SymptomItemInfo implements INoProguard {
        public String Url;
        public String Patient_Desc;
        public String Doctor_Desc;
        public String Doctor_Name;
        public String Desc;
        public String Patient_Name;

        public ArrayList<Medicinal> Medicinal;
        public ArrayList<Long> Qids;
        public ArrayList<Long> Doctor_Uids;
    }

    public static class Medicinal implements INoProguard {
        public String Name;
    }

    public static class SymptomPatientRequest extends ORequest {
    }

    /**
     * Extends SymptomPatientResponse, so it is itself a list of SymptomPatientItem while also
     * holding a separate Res list; nothing in this file uses it as a task's response type.
     */
    public static class SymptomPatientData extends SymptomPatientResponse implements INoProguard {
        public ArrayList<SymptomPatientItem> Res;

    }

}
