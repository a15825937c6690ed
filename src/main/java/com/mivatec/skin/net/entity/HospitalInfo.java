/*
 * Serializable, so it can travel inside an intent or a bundle.
 */
package com.mivatec.skin.net.entity;

import cn.o.app.io.INoProguard;

import java.io.Serializable;

/**
 * 描述：治疗方案所在的医院
 */
public class HospitalInfo implements INoProguard, Serializable {
    public String shortname;
    public String level;
}
