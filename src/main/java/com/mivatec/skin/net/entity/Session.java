package com.mivatec.skin.net.entity;

import cn.o.app.io.INoProguard;

import java.util.ArrayList;

public class Session implements INoProguard {
    public long Qid;
    public long Aid;
    public int type;// int;// 当前类型：字典项“SessionType”
    public String Content;// string;// 当前内容
    public String FilePath;// string;// 文件地址
    public long Uid;// int;// 创建用户ID
    public long Receive_Uid;// int;// 接收用户ID
    public int Session_Type;// int;// 会话类型 0普通 1回答 2工单 3多次追问 4跟踪",
    /**
     * CreateTime is kept as raw text, not parsed into JsonDate as in most entities.
     */
    public String CreateTime;// Time;// 创建时间
    public int User_Type;// int;// 创建用户ID 用户类型:1患者,2医生",
    public int Is_Received;// int;// 是否已接受",
    public ArrayList<String> Pic;
}
