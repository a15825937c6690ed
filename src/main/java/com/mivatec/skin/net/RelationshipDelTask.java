/*
 * Deletes relationships by a list of rsuids with GET and reads Res as an int. The request carries
 * no token field, only the appname from ORequest.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import java.util.ArrayList;

public class RelationshipDelTask extends
        NetTask<RelationshipDelTask.RelationshipDelRequest, RelationshipDelTask.RelationshipDelResponse> {

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://www.api-service.example/mf_test/handler.aspx?api=RelationShip.Del";
        mRequestMethod = "GET";
    }

    public static class RelationshipDelResponse extends OResponse {
        public int Res;
    }

    public static class RelationshipDelRequest extends ORequest {

        public ArrayList<Long> rsuids;
    }

}
