/*
 * Fetches User entities by GET for a list of uids. Res is a bare list of User with no count,
 * unlike the paged wrapper in MRUserGetListTask.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.User;

import java.util.ArrayList;

public class MRUserGetTask extends NetTask<MRUserGetTask.MRUserGetRequest, MRUserGetTask.MRUserGetResponse> {
    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://www.service-one.example/mf_test/handler.aspx?api=MR.User.Get";
        mRequestMethod = "GET";
    }

    public static class MRUserGetRequest extends ORequest{
        public ArrayList<Long> uids;
    }

    public static class MRUserGetResponse extends OResponse{
        public ArrayList<User> Res;
    }
}
