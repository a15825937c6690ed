/*
 * Holds one user account of any type: identity and contact details, token and password, cost
 * figures, location, hospital and certificate data, allergy and medical history, and status flags.
 * The static constants name integer codes for user type, sex, marital, pregnancy and certification
 * state. The only method, getSortLetters, reads no fields.
 */
package com.mivatec.skin.net.entity;

import cn.o.app.io.INoProguard;
import cn.o.app.json.JSONField;
import cn.o.app.json.JsonDate;

import java.util.ArrayList;

public class User implements INoProguard {

    /**
     * USER_TYPE_ALL is -1, outside the 0 to 2 codes, so it never equals a real type.
     */
    public final static int USER_TYPE_UNKNOWN = 0;
    public final static int USER_TYPE_PATIENT = 1;
    public final static int USER_TYPE_DOCTOR = 2;
    public final static int USER_TYPE_ALL = -1;

    /**
     * SEX_DEFAULT is -1, but the int field Sex starts at 0, which equals SEX_MALE; an unset Sex
     * therefore reads as male unless it is set to SEX_DEFAULT.
     */
    public final static int SEX_MALE = 0;
    public final static int SEX_FEMALE = 1;
    public final static int SEX_DEFAULT = -1;

    public final static int MARITAL_NO = 0;
    public final static int MARITAL_YES = 1;

    public final static int PREGNANT_NO = 0;
    public final static int PREGNANT_YES = 1;

    /**
     * IS_CERT_APPLY (3) adds a code beyond the 0 to 2 values noted on Is_Cert; IS_CERT_ALL is -1.
     */
    public final static int IS_CERT_NO = 0;
    public final static int IS_CERT_YES = 1;
    public final static int IS_CERT_REFUSE = 2;
    public final static int IS_CERT_APPLY = 3;
    public final static int IS_CERT_ALL = -1;

    /**
     * Uid is a boxed Long and stays null when unset, unlike the primitive ids Regist_Uid and
     * Rec_Uid, which read 0; unboxing a null Uid throws NullPointerException.
     */
    public Long Uid;//用户id
    public String Nick;//用户昵称
    public String Name;//姓名
    public String Mobile;//手机号
    public String Tel;//座机号
    public String GT_ClientID;// 个推用户ID
    public String Pic;//头像地址
    public String Token;

    public double Cost;

    /**
     * Each UserCost entry pairs an int key with a double amount, alongside the single Cost value
     * above.
     */
    public ArrayList<UserCost> CostList;

    public int project_count;// int;// 项目数量

    public long Regist_Uid;
    public long Rec_Uid;//引荐人id
    public String Pwd;//登录密码

    public String City;//市
    public String County;//县
    public String Province;//省
    public String Nation;//民族
    public String Job;//职业
    public String Hospital;//医院
    public String Hospital_ShortName;// 简写
    public String Hospital_Level;//等级
    public String Departments;//科室
    public String Desc;//介绍
    public ArrayList<String> Certificate;//[];// 证书
    public ArrayList<String> IdCard;//[];// 身份证
    public String Certificate_Number;//证书编号
    public ArrayList<String> Allergen;//[];// 过敏原
    public ArrayList<String> DrugAllergen;//[];// 药物过敏
    public ArrayList<String> FamilyMedicalHistory;//[];// 家族病史
    public int Marital_Status;//婚否状态,0未婚1已婚
    public int Pregnant_Status;// 怀孕状态,0未孕1怀孕
    /**
     * Birth, CreateTime and LastLogin_Time all use the yyyy-MM-dd HH:mm:ss pattern.
     */
    @JSONField(format = "yyyy-MM-dd HH:mm:ss") public JsonDate Birth;//时间 ，生日时间
    public int User_Type;//应该是 用户类型:1患者,2医生
    public int Sex;//性别:0男,1女
    public ArrayList<String> Skilled;//[], 擅长
    public ArrayList<String> Professional;//[], 专业
    public ArrayList<String> MedicalHistory;//既往史
    @JSONField(format = "yyyy-MM-dd HH:mm:ss") public JsonDate CreateTime;//应该是 创建时间
    public int Is_Accept_Invite;//"Is_Accept_Invite":1,// 是否接受邀请，0不接受，1接受
    public int Is_Accept_Appoint;
    public int Is_Ban;//用户是否被锁定0不锁定1锁定
    public int Is_Cert;//用户认证,0未认证,1认证,2拒绝
    public ArrayList<String> Employee_Card;
    @JSONField(format = "yyyy-MM-dd HH:mm:ss") public JsonDate LastLogin_Time;//最近一次登录时间
    public String Url;

    /**
     * Returns an empty string whatever the fields hold, so every user yields the same sort key.
     */
    public String getSortLetters(){
        return "";
    }
}
