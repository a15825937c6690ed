/*
 * Serializable record of a delivery contact, its region fields and creation time, plus a list of
 * GoodInfo items, which are Serializable too.
 */
package com.mivatec.skin.vo;

import cn.o.app.json.JsonDate;

import java.io.Serializable;
import java.util.ArrayList;

public class MallOrderInfo implements Serializable {
    public long id;
    public String Address;
    public long MOId;
    public String City;
    public String County;
    public JsonDate CreateTime;
    public String Name;
    public String Province;
    public String Tel;
    public String Uid;
    public ArrayList<GoodInfo> Goods;// GoodInfo（商品）集合
}
