/*
 * Models a three-level tree: Hospital is itself a list of AreaHospital, each keyed by province and
 * holding SubAreaHospital entries, each keyed by city and holding HospitalItem details.
 */
package com.mivatec.skin.net.entity;

import cn.o.app.io.INoProguard;

import java.util.ArrayList;

/**
 * 描述：省——市——医院——科室
 */

public class Hospital extends ArrayList<Hospital.AreaHospital> implements INoProguard {


    public static class AreaHospital implements INoProguard {
        public String Key;//pro
        public ArrayList<SubAreaHospital> Value;
    }

    public static class SubAreaHospital implements INoProguard {
        public String Key;//city
        public ArrayList<HospitalItem> Value;
    }

    /**
     * Leaf of the tree; every detail, including level and both phone numbers, is a plain string.
     */
    public static class HospitalItem implements INoProguard {
        public String Name;
        public String FullName;
        public String Address;
        public String Level;
        public String Tel;
        public String OfficeTel;
        public String Desc;
    }

}
