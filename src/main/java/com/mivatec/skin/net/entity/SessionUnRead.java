/*
 * Key-value pair of user id and unread session message count.
 */
package com.mivatec.skin.net.entity;

import cn.o.app.io.INoProguard;

public class SessionUnRead implements INoProguard {
    public long key;//Uid
    public long value;//未读条数
}
