/*
 * Bundles a question with its answer, appraisal, patient and doctor users, a HaoYaoShi_Drugs
 * string list, follow state and follower count.
 */
package com.mivatec.skin.net.entity;

import cn.o.app.io.INoProguard;

import java.util.ArrayList;

public class QuestionAnswer implements INoProguard {
    //因为不管医生还是患者，都需要显示他人的头像和用户名，所以这里应该设两组User信息。

    public ArrayList<String> HaoYaoShi_Drugs;
    public long Qid;// 提问ID

    public Question Question;//提问
    public Answer Answer;// 回答
    public User Patient_User;// 患者",
    public User Doctor_User;// 医生",
    public Appraise Appraise;

    public int FollowerCount;
    public int Is_Follow = 0;
}
