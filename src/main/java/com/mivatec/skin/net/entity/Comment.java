/*
 * One comment: user_pic, cuser, the comment text, its time kept as a plain string, and doctor name
 * and id.
 */
package com.mivatec.skin.net.entity;

import cn.o.app.io.INoProguard;

/**
 * 描述：一封评论
 */
public class Comment implements INoProguard {
    public String user_pic;
    public String cuser;
    public String comments;
    public String commentstime;
    public String doctor_name;
    public int doctor_id;

}
