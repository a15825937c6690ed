package com.mivatec.skin.net.entity;

import cn.o.app.io.INoProguard;
import cn.o.app.json.JSONField;
import cn.o.app.json.JsonDate;

import java.util.ArrayList;

/**
 * Doctor profile with the same field names as User, but GT_ClientID is a long here and a String in
 * User, and Rec_Uid is an int, not a long.
 */
public class KepuDoctorBean implements INoProguard {
    public long Uid;// 用户id
    public String Nick;// 用户昵称
    public String Name;// 姓名
    public String Mobile;//手机号
    public String Tel;// 座机号
    public String Pwd;//登录密码
    public String Pic;// 头像地址
    public int Rec_Uid;// 引荐人id
    public long GT_ClientID;// 个推用户ID
    public long Cost;// 费用
    /**
     * City, County and Province are held as Strings even where the note beside them says int.
     */
    public String City;//int;//市
    public String County;//int;//县
    public String Province;//int;//省
    public String Nation;//string;//民族
    public String Job;// 职业
    public String Hospital;// 医院
    public String Departments;//[],// 科室
    public String Desc;// 介绍
    public ArrayList<String> Employee_Card;// 工作证
    public ArrayList<String> Certificate;// 资格证书
    public String Certificate_Number;//string;// 资格证书编号
    public ArrayList<String> IdCard;// 手持身份证
    public ArrayList<String> Allergen;// 过敏原
    public ArrayList<String> DrugAllergen;// 药物过敏
    public ArrayList<String> FamilyMedicalHistory;// 家族史
    public int Marital_Status;// int;// 婚否状态,0未婚1已婚
    public int Pregnant_Status;// int;// 怀孕状态,0未孕1怀孕
    @JSONField(format = "yyyy-MM-dd HH:mm:ss") public JsonDate Birth;// 患者生日
    public int User_Type;// int;// 用户类型:1患者,2医生
    public int Sex;// int;// 性别:0男,1女
    public ArrayList<String> Skilled;// [],// 擅长
    public ArrayList<String> Professional;// [],// 专业
    /**
     * Consulting_Hour exists here and not in User, so copying into a User drops it.
     */
    public ArrayList<String> Consulting_Hour;// [],// 开业
    public ArrayList<String> MedicalHistory;// [],// 既往史
    @JSONField(format = "yyyy-MM-dd HH:mm:ss") public JsonDate CreateTime;// 创建用户的时间
    public int Is_Accept_Invite;// 是否接受邀请，0不接受，1接受

    public int Is_Ban;// 用户是否被锁定0不锁定1锁定
    public int Is_Cert;// int;// 用户认证,0未认证,1认证,2拒绝
    @JSONField(format = "yyyy-MM-dd HH:mm:ss") public JsonDate LastLogin_Time;// Time;// 最近一次登录时间
}
