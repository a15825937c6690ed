/*
 * Carries one answer to a question: question and answer ids, suspected and confirmed diagnosis
 * text, patient and doctor users, parts and symptoms, its appraisal and treatment list, plus
 * follow state and follower count.
 */
package com.mivatec.skin.net.entity;

import cn.o.app.io.INoProguard;
import cn.o.app.json.JSONField;
import cn.o.app.json.JsonDate;

import java.util.ArrayList;

public class Answer implements INoProguard {
    public long Qid;// int;// 提问ID",
    public long Qaid;// int;// 回答ID
    public long Taid;
    public String Title;//string;// 回答标题",
    public String Disease_Inference;//string;// 疑似病症",
    public String Malady;//string;// 确认病症",
    public long Patient_Uid;//int;// 患者UID",
    public long Doctor_Uid;// int;// 医生UID",
    /**
     * The annotation gives this date the pattern yyyy-MM-dd HH:mm:ss, with a space between date
     * and time.
     */
    @JSONField(format = "yyyy-MM-dd HH:mm:ss") public JsonDate CreateTime;// Time;// 提问时间",

    public int Is_Follow = 0;

    public User Patient_User;
    public User Doctor_User;

    public int FollowerCount;

    public ArrayList<String> Part;
    public ArrayList<String> Symptom;

    public Appraise Appraise;

    public ArrayList<Treatment> Treatments;

    public int Is_Hide_Answer;
}
