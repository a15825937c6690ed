/*
 * Describes one product: names, tag, type, description, effect, origin and brand, prices, stock,
 * sale and promotion flags, picture list and links.
 */
package com.mivatec.skin.net.entity;

import cn.o.app.io.INoProguard;
import cn.o.app.json.JsonDate;

import java.util.ArrayList;

public class GoodItem implements INoProguard {
    public long id;// 商品id
    public String Name;// 商品名称
    public String Title;// 商品标题名称
    public String Tag;
    public String Type;// 商品类型
    public String Desc;// 商品描述
    public String Effect;
    public String Origin;
    public String Brand;
    /**
     * DC_Price is a primitive double that reads 0.0 when unset, while Price and Promotion_Price
     * below are boxed Double and stay null, so they need a null check before unboxing into
     * arithmetic.
     */
    public double DC_Price;
    public Double Price;// 商品价格
    public Double Promotion_Price;
    public int Stock;// 商品库存
    public int Is_OnSell;
    public int Is_Promotion;
    public JsonDate CreateTime;
    public int Top_Order;
    public ArrayList<String> Pic;
    public String Info_Url;// 商品详情链接
    public String Url;
    public long MGID;
}
