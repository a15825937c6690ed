/*
 * Groups a User with its QuestionSearch and RelationShip records, plus Uid, follow flag and
 * follower count.
 */
package com.mivatec.skin.net.entity;

import cn.o.app.io.INoProguard;

public class UserWrapper implements INoProguard {

    public User User;
    public QuestionSearch QuestionSearch;
    public RelationShip RelationShip;
    public long Uid;

    //医生
    public int Is_Follow;
    public int FollowerCount;
    
}
