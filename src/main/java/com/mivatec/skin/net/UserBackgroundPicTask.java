/*
 * Describes a GET of a static text file; setContext fixes the address and method after the base
 * setup. The request declares no fields. The reply is read as a list of keyed groups, each
 * BackgroundPicItem holding its Key and a list of PicValue key–value pairs.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.net.NetTask;

import java.util.ArrayList;

/**
 * 获取个人主页背景图片地址
 */
public class UserBackgroundPicTask extends NetTask<UserBackgroundPicTask.UserBackgroundPicRequest, UserBackgroundPicTask.UserBackgroundPicResponse> {

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://www.api-service.example/configservice_test/mf/data/BackgroundPic.txt";
        mRequestMethod = "GET";
    }

    public static class UserBackgroundPicResponse extends ArrayList<BackgroundPicItem> implements
	    INoProguard {
    }

    public static class BackgroundPicItem implements INoProguard {
	public String Key;
	public ArrayList<PicValue> Value;
    }

    public static class PicValue implements INoProguard {
	public String Key;
	public String Value;
    }

    public static class UserBackgroundPicRequest extends ORequest {
    }

}
