/*
 * One bank card entry with user id, ABID, bank, card and name strings.
 */
package com.mivatec.skin.net.entity;

import cn.o.app.io.INoProguard;

/**
 * 描述：银行卡
 */

public class Bank implements INoProguard {
    public long Uid;
    public long ABID;
    public String Bank;
    public String Card;
    public String Name;
}
