/*
 * Fetches one page of followers for a given following_id. setContext points the task at the
 * follower-list endpoint and uses GET. The request carries a start uid cursor and a page size, and
 * the response wraps a FollowList holding a total Count and the Follow entries.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.Follow;

import java.util.ArrayList;

public class FollowGetFollowersListTask extends NetTask<FollowGetFollowersListTask.FollowGetFollowersListRequest, FollowGetFollowersListTask.FollowGetFollowersListResponse> {
    @Override
    public void setContext(Context context) {
        // Runs the base setup first, then assigns the endpoint and verb, so these are the last
        // values written to the task here.
        super.setContext(context);
        mUrl = "http://www.service-one.example/mf_test/handler.aspx?api=Follow.GetFollowersList";
        mRequestMethod = "GET";
    }

    public static class FollowGetFollowersListRequest extends ORequest{
        public long following_id;
        public int type;
        /**
         * Boxed so it can stay null, unlike the primitive fields, which default to 0.
         */
        public Long startuid;
        public int pagesize;
    }

    public static class FollowGetFollowersListResponse extends OResponse{
        public FollowList Res;
    }

    public static class FollowList implements INoProguard {
        public int Count;
        public ArrayList<Follow> Follows;
    }
}
