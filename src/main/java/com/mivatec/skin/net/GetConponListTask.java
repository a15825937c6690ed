/*
 * Loads the coupon list from the second service host with a GET that takes no parameters. The
 * response class is itself an ArrayList of Activities, so the result is a list with no Res wrapper
 * and does not extend OResponse.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.Activities;

import java.util.ArrayList;

public class GetConponListTask extends NetTask<GetConponListTask.GetConponListRequest, GetConponListTask.GetConponListResponse> {

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://www.service-two.example/Conpon/Conpon/getConpon";
        mRequestMethod = "GET";
    }

    public static class GetConponListRequest extends ORequest {
    }

    public static class GetConponListResponse extends ArrayList<Activities> implements INoProguard {
    }
}
