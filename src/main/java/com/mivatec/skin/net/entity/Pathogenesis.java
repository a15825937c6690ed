/*
 * Record linking a doctor Uid and a Patient_Uid with content text and a picture list; CreateTime
 * and PathogenesisTime both use the yyyy-MM-dd HH:mm:ss date pattern.
 */
package com.mivatec.skin.net.entity;

import cn.o.app.io.INoProguard;
import cn.o.app.json.JSONField;
import cn.o.app.json.JsonDate;

import java.util.ArrayList;

/**  
 * 因何得癣实体类
 */  
public class Pathogenesis implements INoProguard {

    
    public long id;
    public long Uid;//医生ID
    public long Patient_Uid;//患者ID
    public String Content;//内容
    public ArrayList<String> Pic;
    @JSONField(format = "yyyy-MM-dd HH:mm:ss") public JsonDate CreateTime;
    @JSONField(format = "yyyy-MM-dd HH:mm:ss") public JsonDate PathogenesisTime;
}
