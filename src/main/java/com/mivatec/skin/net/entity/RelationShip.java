/*
 * Describes a link between a user and a related account identified by RSUid, with types, source
 * code, message-acceptance and follow flags, creation and next-visit dates, condition and
 * diagnosis text.
 */
package com.mivatec.skin.net.entity;

import cn.o.app.io.INoProguard;
import cn.o.app.json.JSONField;
import cn.o.app.json.JsonDate;

/**
 * 描述：好友，用户
 */
public class RelationShip implements INoProguard {

    /**
     * Named codes 1 to 4 for RSSource; no other source values are defined here.
     */
    public final static int SOURCE_OFFLINE = 1;
    public final static int SOURCE_ONLINE = 2;
    public final static int SOURCE_GENZONG = 3;
    public final static int SOURCE_SAOMIAO = 4;

    public String Name;//关系名称",
    public String Mobile;
    public long Uid;//用户ID
    public String id;//关系ID
    public long RSUid;
    public long RSID;
    public int IS_RSAcceptMSG;// 0,接受1，不接受
    public int RSUser_Type;
    public int User_Type;//用户类型
    public int RSSource;
    public int Is_Follow;
    public int Is_Follow_Able;
    /**
     * This pattern expects a literal T between date and time, unlike Visiting_Time below;
     * Last_Session_Time has no pattern annotation.
     */
    @JSONField(format = "yyyy-MM-dd'T'HH:mm:ss") public JsonDate CreateTime;//添加时间",
    @JSONField(format = "yyyy-MM-dd HH:mm:ss") public JsonDate Visiting_Time; //下次就诊时间
    public JsonDate Last_Session_Time;
    public String Condition;//病况
    public String Diagnose;//诊断
}
