/*
 * Reuses InformationGetListTask's request and response types. Its assignments run after
 * super.setContext, so it always ends on the followed-information endpoint with POST, whatever the
 * collection flag holds.
 */
package com.mivatec.skin.net;

import android.content.Context;

public class InformationCollectionGetListTask extends InformationGetListTask {
    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://www.service-one.example/mf_test/handler.aspx?api=Information.Follow.GetList";
        mRequestMethod = "POST";
    }
}
