package com.mivatec.skin.net.entity;

/**  
 * 支付-邀请实体类
 */  
public class Invitation {
    public String mobile;
    public String name;
    /**
     * Held as a String, so the 0 and 1 states are text, not ints.
     */
    public String status;//s = 0,//未使用 s=1,//已使用
    public int value;
}
