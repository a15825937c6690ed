package com.mivatec.skin.net.entity;

import cn.o.app.io.INoProguard;
import cn.o.app.json.JSONField;
import cn.o.app.json.JsonDate;

/**
 * 描述：评价实体类
 */

public class Appraise implements INoProguard {
    public String id;//string;// ID（无用）
    /**
     * Qaaid identifies this appraisal; Qaid and Qid tie it to the answer and the question.
     */
    public long Qaaid;
    public long Qaid;//int;// 回答ID
    public long Qid;//int;// 提问ID
    public long Patient_Uid;//int;// 患者ID（无用）
    public long Doctor_Uid;//int;// 被评价的医生ID
    public int Level;//int;// 评价等级（1~5）
    public String Content;//string;// 评价内容
    public String Doctor_Content;//string;// 医生回复的内容
    @JSONField(format = "yyyy-MM-dd HH:mm:ss") public JsonDate CreateTime;// : 创建时间

}
