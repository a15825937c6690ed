/*
 * Lists relationship users page by page; unlike the neighbouring tasks, it sends POST. The
 * response nests RelationsipGetListRes with a Count and a list of UserWrapper entries. The request
 * pages by startrsuid or by pageIndex with pagesize, plus keyword and source filters.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.UserWrapper;

import java.util.ArrayList;

public class RelationshipGetListTask extends
        NetTask<RelationshipGetListTask.RelationshipGetListRequest, RelationshipGetListTask.RelationshipGetListResponse> {

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://www.api-service.example/mf_test/handler.aspx?api=RelationShip.GetList";
        mRequestMethod = "POST";
    }

    public static class RelationshipGetListResponse extends OResponse {
        public RelationsipGetListRes Res;
    }

    public static class RelationsipGetListRes implements INoProguard {
        public int Count;
        public ArrayList<UserWrapper> Users;
    }

    public static class RelationshipGetListRequest extends ORequest {
        /**
         * Static, so SESSIONING (1) and SESSIONED (0) belong to the class rather than to any one
         * request object.
         */
        public static int SESSIONING = 1;
        public static int SESSIONED = 0;
        public String token;
        public Long startrsuid;
        public String keyword;
        public Integer pageIndex;
        public Integer pagesize;
        public String RSSource;
        public Integer RSUser_Type;
        public Integer IS_RSAcceptMSG;
    }

}
