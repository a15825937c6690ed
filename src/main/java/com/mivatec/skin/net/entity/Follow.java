package com.mivatec.skin.net.entity;

import cn.o.app.io.INoProguard;
import cn.o.app.json.JSONField;
import cn.o.app.json.JsonDate;

/**
 * 描述：关注的医生或话题
 */

public class Follow implements INoProguard {
    public String id;
    public long Follower_Uid;//int;简单理解为当前登录用户ID
    /**
     * Following_Id points at a doctor uid or a topic id, depending on Following_Target_Type.
     */
    public long Following_Id;//int;关注对象ID
    public int Following_Target_Type; //int;// 关注对象类型：0医生 1话题
    public int Following_Type; //int;// 关注类型：0取消关注 1关注
    @JSONField(format = "yyyy-MM-dd HH:mm:ss") public JsonDate CreateTime;// Time;// 关注事件
}
