/*
 * Serializable address record with contact and region fields; Is_Default is an int, id and MAId
 * are strings, and MOId and Uid are longs.
 */
package com.mivatec.skin.vo;

import cn.o.app.io.INoProguard;
import cn.o.app.json.JsonDate;

import java.io.Serializable;

public class UserAddress implements Serializable, INoProguard {
    public String id;
    public String Address;
    public String City;
    public String County;
    public JsonDate CreateTime;
    public String MAId;
    public long MOId;
    public String Name;
    public String Province;
    public String Tel;
    public long Uid;
    public int Is_Default;
}
