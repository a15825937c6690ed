/*
 * Points the inherited directory settings at fixed image and voice paths under "/skin/", then
 * calls mkdir after them so those directories exist.
 */
package com.mivatec.skin.utils;

public class FilesUtil extends com.soltazo.common.utils.FilesUtil {
	
	/**
	 * net image dir
	 */
	private static final String NET_IMG_DIR = "/skin/net_img/";
	
	/**
	 * temp image dir,
	 * cache the image when doing some operation
	 */
	private static final String TEMP_IMG_DIR = "/skin/temp_img/";
	
	/**
	 * temp voice dir
	 */
	private static final String TEMP_VOICE_DIR = "/skin/temp_voice/";
	
	/**
	 * create the dir for store files
	 */
	public static void createDir(){
		setNetImageDir(NET_IMG_DIR);
		setTempImageDir(TEMP_IMG_DIR);
		setVoiceDIr(TEMP_VOICE_DIR);
		mkdir();
	}
}
