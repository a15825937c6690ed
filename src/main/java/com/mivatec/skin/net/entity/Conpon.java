/*
 * Coupon used when paying: id, status code as a string, own and friend mobile, usage, integer
 * value, expiry date and an isChecked flag.
 */
package com.mivatec.skin.net.entity;

import cn.o.app.json.JsonDate;

/**  
 * 支付-优惠立即购买专用实体类
 */  
public class Conpon {
    public String id;
    public String status;//0未使用1已使用2无效
    public String mobile;
    public String friendMobile;
    public String usage;
    public int value;
    public JsonDate expiretime;
    
    public boolean isChecked;
    
}
