package com.mivatec.skin.net.entity;

import cn.o.app.io.INoProguard;
import cn.o.app.json.JSONField;
import cn.o.app.json.JsonDate;

import java.util.ArrayList;

/**
 * 描述：问题实体类
 */

public class Question implements INoProguard{
    public long Qid;//int;// 提问ID",
    public String Content;//string;// 提问内容",
    public ArrayList<String> Pic;//[];// 图片地址",
    public long Uid;//int;// 提问用户的ID",
    public long Doctor_Uid; //int;// 提问给的医生ID",
    public ArrayList<String> Symptom;//[];// 患者描述症状",
    public ArrayList<String> Part;//[];// 患处",
    public int Level;//int;// 提问等级",
    public String Invite_Code;//string;// 邀请码",
    public int Age;
    public ArrayList<String> Allergen;
    public ArrayList<String> DrugAllergen;
    public int Sex;
    public String Job;
    public int Marital_Status;
    public int Pregnant_Status;
    public ArrayList<String> FamilyMedicalHistory;
    public ArrayList<String> MedicalHistory;
    /**
     * Cost is a double here but an int in QuestionSearch; converting truncates the fraction, so
     * 12.5 becomes 12.
     */
    public double Cost;//int;// 费用",
    public JsonDate Cost_Time;//time;// 付费时间",
    public int Status;//int;// 0 待接受 1提问 2医生回答 3患者评价",
    @JSONField(format = "yyyy-MM-dd HH:mm:ss") public JsonDate CreateTime;//Time;// 提问时间",
    @JSONField(format = "yyyy-MM-dd HH:mm:ss") public JsonDate Appraise_Time;//time;// 评价时间",
    @JSONField(format = "yyyy-MM-dd HH:mm:ss") public JsonDate Finish_Time;//time;// 订单完成时间",
    @JSONField(format = "yyyy-MM-dd HH:mm:ss") public JsonDate Doctor_Time;//time;// 医生回答时间",

    /**
     * Flags default to 0, so a new question reads as unpaid, unappraised and undeleted until set.
     */
    public int Is_Cost = 0;
    public int Is_Appoint = 0;
    public int Is_Appraise = 0;

    public int Is_User_Del_Question = 0;
    public int Is_Doc_Del_Question = 0;

    /**
     * Status constants cover 1, 2 and 3; no constant names 0, awaiting acceptance.
     */
    public final static int STATUS_PRE_ANSWER = 1;
    public final static int STATUS_ANSWERING = 2;
    public final static int STATUS_ANSWERED = 3;
}
