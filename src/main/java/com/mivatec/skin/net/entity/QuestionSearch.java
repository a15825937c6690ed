package com.mivatec.skin.net.entity;

import cn.o.app.io.INoProguard;
import cn.o.app.json.JsonDate;

public class QuestionSearch implements INoProguard {
    public int id;//int;// 提问ID",
    /**
     * Qid is boxed and may be null, unlike the int id; unboxing a null throws.
     */
    public Long Qid;
    public int Qaid;
    public String Content; //string;// 提问内容",
    public int Uid; //int;// 提问用户的ID",
    public int Doctor_Uid; //int;// 提问给的医生ID",
    /**
     * Symptom and part come as single Strings here, but as lists in Question.
     */
    public String Search_Symptom; //[];// 患者描述症状",
    public String Search_Part; //[];// 患处",
    public int Level; //int;// 提问等级",
    public int Age; //int;// 可能是毛病人的,",
    /**
     * AgeRange codes are listed at the end of the class: 0 any, 1 to 5 by age band.
     */
    public int AgeRange;// 年龄范围",

    public String Disease_Inference;
    public String Malady;// 病症
    
    public int Cost; //int;// 费用",
    public JsonDate Cost_Time; //time;// 付费时间",
    public int Status;//int;// 0 待接受 1提问 2医生回答 3患者评价",
    public JsonDate CreateTime; //Time;// 提问时间",
    public JsonDate Appraise_Time; //time;// 评价时间",
    public JsonDate Finish_Time; //time;// 订单完成时间",
    public JsonDate Doctor_Time; //time;// 医生回答时间",
    public JsonDate Last_Session_Time;
    public JsonDate Answer_Time;

    public int Is_Cost; //"Is_Cost":0,// int;// 是否支付该项提问, 1 付款 0 未付款",
    public int Is_Appoint;// int;// 是否患者编辑",
    public int Is_Appraise;// int;// 是否评价",
    public String QuestionType; //提问类型: 1 普通 2 紧急 3 约诊",

    public int Sex; //性别",
    public int Is_User_Del;// int;// 用户是否删除 0 否 1 是",
    public int Is_Doc_Del;// int;// 医生是否删除 0 否 1 是",
    public int Is_Answerd;// int;// 医生是否回答 0 未回答 1 已回答",

    public int Is_User_Del_Question;
    public int Is_Doc_Del_Question;
    public int FollowerCount;

    //0 不限 1-18岁 2-19-25岁 3-26-35岁 4-36-45岁 5-46岁以上",
}
