/*
 * Uploads a picture with POST: the request holds the image as a java.io.File with a token, and the
 * response returns Res as a string.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import java.io.File;

public class SysUploadPicTask extends
	NetTask<SysUploadPicTask.SysUploadPicRequest, SysUploadPicTask.SysUploadPicResponse> {

    @Override
    public void setContext(Context context) {
	super.setContext(context);
	mUrl = "http://www.api-service.example/mf_test/handler.aspx?api=SYS.UploadPic";
	mRequestMethod = "POST";
    }

    public static class SysUploadPicResponse extends OResponse {
	public String Res;
    }

    public static class SysUploadPicRequest extends ORequest {
	public File pic;
	public String token;
    }

}
