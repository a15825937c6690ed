package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the Weibo SDK's WebpageObject (share; not rebuilt): the web page a Weibo share points
 * to.
 */
public class WebpageObject {

	public String identify;

	public String title;

	public String description;

	public String actionUrl;

	public String defaultText;

	public byte[] thumbData;

	public void setThumbImage(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		thumbData = out.toByteArray();
	}
}
