/*
 * Plain data holder for one product record, with public fields read and written directly and made
 * Serializable so a record can pass through Java serialization.
 */
package com.mivatec.skin.vo;

import cn.o.app.io.INoProguard;
import cn.o.app.json.JsonDate;

import java.io.Serializable;
import java.util.ArrayList;

public class GoodInfo implements Serializable, INoProguard {
    public String Brand;
    public String Count;
    public JsonDate CreateTime;
    public String Desc;
    public String Effect;
    /**
     * MGID and id are boxed Integers and can be null when absent, unlike the int fields, which
     * default to zero.
     */
    public Integer MGID;
    public int Is_OnSell;
    public int Stock;
    public int Top_Order;
    public String Name;
    public String Origin;
    public ArrayList<String> Pic;
    public double Price;
    public int Is_Promotion;
    public double Promotion_Price;
    public String Title;
    public String Type;
    public Integer id;
}
