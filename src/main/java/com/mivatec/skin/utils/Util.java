/*
 * Small shared helpers: a blank transparent drop-down PopupWindow, an empty dialog hook, and a
 * blocking HTTP GET that returns the whole body as bytes. AsyncImageLoader and
 * RemoteVoiceDownloader call the download helper from their own threads.
 */
package com.mivatec.skin.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Pop-up, dialog and download helpers.
 */
public class Util {

	/**
	 * An empty drop-down window, full width and as tall as its content. It has a background, so
	 * touches outside it can dismiss it; callers set the content, size and focus.
	 */
	public static PopupWindow getPopWindow(Context context) {
		PopupWindow pop = new PopupWindow(context);
		pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Alpha 0 makes the background fully transparent, so only the content shows.
		pop.setBackgroundDrawable(new ColorDrawable(0x00000000));
		return pop;
	}

	/**
	 * Closes the progress dialog of a QQ sign-in. The app opens none through Util, so there is
	 * nothing to close.
	 */
	public static void dismissDialog() {
	}

	/**
	 * Downloads url with a blocking GET; null when the download fails. Call it off the main
	 * thread.
	 */
	public static byte[] getHtmlByteArray(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Connecting and each read time out after 15 seconds, so a slow but steady response
			// can still take longer in total.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			// Statuses of 400 and up make getInputStream throw, which leads to null below, so
			// callers get no body for them.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			// Copies 4096 bytes at a time until read returns -1 at the end of the stream.
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			conn.disconnect();
			return out.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
