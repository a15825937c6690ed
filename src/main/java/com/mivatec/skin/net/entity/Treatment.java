package com.mivatec.skin.net.entity;

import cn.o.app.io.INoProguard;
import cn.o.app.json.JSONField;
import cn.o.app.json.JsonDate;

public class Treatment implements INoProguard {
    public long Qid;// : 提问ID
    public long Qaid;// : 回答ID",
    /**
     * Qatid identifies this plan; Qid and Qaid tie it to the question and the answer.
     */
    public long Qatid; //int;// 方案ID",
    public long Patient_Uid; //int;// 患者ID",
    public String Drug; //string;// 用药",
    public String Advice; //string;// 建议",
    @JSONField(format = "yyyy-MM-dd HH:mm:ss") public JsonDate CreateTime; //Time;// 创建时间"
}
