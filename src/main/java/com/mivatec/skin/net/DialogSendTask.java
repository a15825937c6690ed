/*
 * Defines a POST to Dialog.Send that sends text content to a user id together with picture and
 * file lists, and receives an integer result.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import java.io.File;
import java.util.ArrayList;

public class DialogSendTask extends NetTask<DialogSendTask.DialogSendRequest, DialogSendTask.DialogSendResponse> {

    public static class DialogSendResponse extends OResponse {
        public int Res;
    }

    public static class DialogSendRequest extends ORequest {
        public long uid;
        public String content;
        /**
         * Both lists hold File objects, not paths or URLs.
         */
        public ArrayList<File> pic;
        public ArrayList<File> filePath;
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://www.api-one.example/mf_test/handler.aspx?api=Dialog.Send";
        // One of the few tasks on this host set to POST, and the request carries File lists.
        mRequestMethod = "POST";
    }
}
