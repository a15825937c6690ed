/*
 * Sets a relationship for one rsuid with GET, sending contact, visit and follow-up details, and
 * reads Res back as a RelationShip entity.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.json.JsonDate;
import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.RelationShip;

public class RelationshipSetTask extends
        NetTask<RelationshipSetTask.RelationshipSetRequest, RelationshipSetTask.RelationshipSetResponse> {

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://www.api-service.example/mf_test/handler.aspx?api=RelationShip.Set";
        mRequestMethod = "GET";
    }

    public static class RelationshipSetResponse extends OResponse {

        public RelationShip Res;
    }

    public static class RelationshipSetRequest extends ORequest {

        /**
         * A primitive long that holds 0 if never set, while the optional fields after it are boxed
         * and start null.
         */
        public long rsuid;
        public String token;
        public String Mobile;
        public String Name;
        public Integer RSSource;

        public Integer IS_RSAcceptMSG;
        /**
         * Typed as JsonDate from the cn.o.app.json package rather than a plain date type.
         */
        public JsonDate Visiting_Time;
        public String Condition;
        public String Diagnose;
        public Integer is_follow;
    }

}
