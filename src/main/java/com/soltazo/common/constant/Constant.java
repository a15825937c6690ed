/*
 * Holds app-wide constants plus a few mutable static fields shared across the app. It also holds
 * three process-wide maps (a bitmap cache, activities and views), each keyed by a string or
 * integer. Every field is static, so the values live as long as the class stays loaded. Nothing
 * here sets or clears them; whichever code uses them does that.
 */
package com.soltazo.common.constant;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * 常量
 * 
 */
@SuppressLint("UseSparseArrays")
public class Constant {
	
	public static final String SPACE = " ";
	public static final String SHARE_GUIDE = "share_guide";
	/**
	 * Not final and not set here, so these read as 0 until some code assigns them.
	 */
	public static float WIDTH;//窗口宽高
	public static float HEIGHT;
	public static float DEVICE_RATE;//屏幕密度
	
	public static final int ACTIVITYRESUTECODE = 0x100;
	
	public static final String SHAREPREFERENCE = "share_pref";
	public static final String SHAREPREFERENCE_IDENTITY_LAST_VERSION_CODE = "sharepreference_identity_last_version_code";
	public static final String SHAREPREFERENCE_IDENTITY_CURRENT_VERSION_CODE = "sharepreference_identity_current_version_code";
	
	public static final String RESPONSE_SUCCESS = "success";
	public static final String RESPONSE_FAIL = "fail";
	
	public static final String CONTENT_EMPTY = "空空如也······";
	public static final String NOFRIEND = "没朋友······";
	public static final String CONTENT_EXCEPTION = "加载失败，点击重试";
	
	public static final String IDENTITY_NET_IMG = "identity_net_img";
	public static final String IDENTITY_POSITION = "identity_position";
	public static final String IDENTITY_KEY = "identity_key";//key
	public static final String IDENTITY_THEME = "identity_theme";
	public static final String IDENTITY_FILEPATH = "identity_filepath";//filepath
	public static final String IDENTITY_DATA_JSONOBJECT = "identity_data_jsonobject";
	
	public static final String LOADING_IMG_FAIL_CODE = "0x101010";//加载图片失败代码
	
	/**------ 以下是需要的常量 ------*/
	public static String App_name = new String();
	
	/**
	 * Hashtable is synchronized per call, and each SoftReference lets the garbage collector
	 * reclaim a bitmap under memory pressure. A lookup can therefore find a key whose reference
	 * returns null and must be treated as a miss.
	 */
	public final static Hashtable<String, SoftReference<Bitmap>> imagesCache = new Hashtable<String, SoftReference<Bitmap>>();
	
	/**
	 * This plain HashMap keeps strong references to the activities stored in it, so an entry stays
	 * reachable until it is removed.
	 */
	public static final HashMap<String, Activity> activitys = new HashMap<String, Activity>();
	
	public static final int ACTIVITY_CHOOSEFILE_CODE = 0x101;
	
	/**
	 * Keyed by Integer rather than by name.
	 */
	public static final HashMap<Integer, View> fragments = new HashMap<Integer, View>();
	
	public static final String KEY_TREATMENT = "treatment";
	
}
