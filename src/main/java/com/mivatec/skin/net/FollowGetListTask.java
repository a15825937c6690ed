/*
 * Fetches a page of Follow entries for a uid by GET. The response nests a FollowList holding Count
 * and the entries. This FollowList has the same shape as the follower task's FollowList but is a
 * separate class.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.Follow;

import java.util.ArrayList;

public class FollowGetListTask extends NetTask<FollowGetListTask.FollowGetListRequest, FollowGetListTask.FollowGetListResponse> {
    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://www.service-one.example/mf_test/handler.aspx?api=Follow.GetList";
        mRequestMethod = "GET";
    }

    public static class FollowGetListRequest extends ORequest{
        public long uid;
        /**
         * type starts at 1 and targetType at -1 unless the caller assigns other values; startID is
         * boxed so it can stay null.
         */
        public int type = 1;
        public int targetType = -1;
        public Long startID;
        public int pagesize;
        public String token;
    }

    public static class FollowGetListResponse extends OResponse{
        public FollowList Res;
    }

    public static class FollowList implements INoProguard {
        public int Count;
        public ArrayList<Follow> Follows;
    }
}
