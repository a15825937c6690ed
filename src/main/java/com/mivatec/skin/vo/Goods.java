/*
 * Serializable entry that pairs an Integer key with one GoodInfo value.
 */
package com.mivatec.skin.vo;

import cn.o.app.io.INoProguard;

import java.io.Serializable;

public class Goods implements Serializable, INoProguard {
    public Integer Key;
    public GoodInfo Value;
}
