/*
 * Pages through users by GET with a start uid, a page size, the token and need_question. The
 * response nests MRUserList with Count and MRUser entries. Each MRUser pairs a Uid and a Source
 * with an Answer and a User.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.Answer;
import com.mivatec.skin.net.entity.User;

import java.util.ArrayList;

public class MRUserGetListTask extends NetTask<MRUserGetListTask.MRUserGetListRequest, MRUserGetListTask.MRUserGetListResponse> {
    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://www.service-one.example/mf_test/handler.aspx?api=MR.User.GetList";
        mRequestMethod = "GET";
    }

    public static class MRUserGetListRequest extends ORequest{
        public long startuid;
        public int pagesize;
        public String token;
        /**
         * Starts at 0 unless the caller assigns another value.
         */
        public int need_question = 0 ;
    }

    public static class MRUserGetListResponse extends OResponse{
        public MRUserList Res;
    }

    public static class MRUserList implements INoProguard {
        public int Count;
        public ArrayList<MRUser> MRUsers;
    }

    public static class MRUser implements INoProguard{
        public long Source;
        public long Uid;
        public Answer Answer;
        public User User;
    }
}
