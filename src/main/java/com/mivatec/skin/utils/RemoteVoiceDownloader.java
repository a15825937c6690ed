/*
 * Fetches a voice clip to local storage on a background thread and reports its path through a
 * Handler. The local path from RemoteImageDownloader decides whether a download is needed,
 * Util.getHtmlByteArray does the fetch and FilesUtil.saveImage writes the bytes.
 */
package com.mivatec.skin.utils;

import java.io.File;

import android.os.Handler;

import com.soltazo.common.connection.remotefile.RemoteImageDownloader;

/**
 * Downloads chat voice clips into the download folder, named as
 * RemoteImageDownloader.getFileNameString names them.
 */
public class RemoteVoiceDownloader {

	/**
	 * Fetches url on a background thread, unless it is already downloaded, and then sends the
	 * handler a message whose obj is the local path. Nothing is sent when the download fails.
	 */
	public static void downloadVoice(final String url, final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				// The false form is the name that FilesUtil.saveImage gets; the true form is the
				// full path that is checked and sent, so the existence check relies on saveImage
				// writing to that path.
				String name = RemoteImageDownloader.getFileNameString(url, false);
				String path = RemoteImageDownloader.getFileNameString(url, true);
				try {
					if (!new File(path).exists()) {
						byte[] data = Util.getHtmlByteArray(url);
						if (data == null) {
							return;
						}
						FilesUtil.saveImage(name, data);
					}
					// The message has what 0 and obj set to the path; it is sent from this worker
					// thread and handled on the handler's own looper.
					handler.sendMessage(handler.obtainMessage(0, path));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
