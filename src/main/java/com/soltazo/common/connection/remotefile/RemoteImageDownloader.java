/*
 * Turns a remote URL into a local file name, optionally prefixed with the download folder from
 * FilesUtil. It cuts off the query and keeps what follows the last slash.
 */
package com.soltazo.common.connection.remotefile;

import com.soltazo.common.utils.FilesUtil;

/**
 * Names the local files that remote files are downloaded to.
 */
public class RemoteImageDownloader {

	/**
	 * The local file name of a remote file: the last part of its URL path, without the query.
	 * For example "http://host/mfpic/abc.amr?x=1" gives "abc.amr".
	 *
	 * @param withPath true gives the full path in the download folder (FilesUtil.getRootPath()),
	 *            false the file name alone
	 */
	public static String getFileNameString(String url, boolean withPath) {
		String name = url;
		int query = name.indexOf('?');
		if (query >= 0) {
			name = name.substring(0, query);
		}
		// With no slash, lastIndexOf gives -1 and the whole string is kept; a URL ending in "/"
		// gives an empty name.
		name = name.substring(name.lastIndexOf('/') + 1);
		// The root path and the name are joined with no separator added.
		return withPath ? FilesUtil.getRootPath() + name : name;
	}
}
