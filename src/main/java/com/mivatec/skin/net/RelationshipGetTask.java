/*
 * Fetches relationship users for a list of rsuids with GET, sending a token. It unwraps Res into
 * RelationshipGetRes, which holds only a list of UserWrapper and, unlike the paged list task, no
 * count.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.UserWrapper;

import java.util.ArrayList;

public class RelationshipGetTask extends
        NetTask<RelationshipGetTask.RelationshipGetRequest, RelationshipGetTask.RelationshipGetResponse> {

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://www.api-service.example/mf_test/handler.aspx?api=RelationShip.Get";
        mRequestMethod = "GET";
    }

    public static class RelationshipGetResponse extends OResponse {
        public RelationshipGetRes Res;
    }

    public static class RelationshipGetRes implements INoProguard {
        public ArrayList<UserWrapper> Users;
    }

    public static class RelationshipGetRequest extends ORequest {
        /**
         * A list, so several relationships can be requested in one call.
         */
        public ArrayList<Long> rsuids;
        public String token;
    }

}
