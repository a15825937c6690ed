/*
 * Sets up process-wide state when the application starts: the static symptom lists that activities
 * share, the request and picture base paths, the share-platform app ids, an image size value, and
 * three broadcasts for other receivers. The application field holds the running instance for
 * getInstance. When the process terminates, the DB helper is released.
 */
package com.mellatro.patient;

import android.app.Application;
import android.content.Intent;

import com.soltazo.common.connection.ConnectionCommon;
import com.soltazo.common.share.ShareQQUtils;
import com.soltazo.common.share.ShareWXUtils;
import com.soltazo.common.share.ShareWeiboUtils;
import com.soltazo.common.utils.ImageUtils;
import com.mivatec.skin.net.SymptomPatientTask;
import com.mivatec.skin.net.entity.SymptomNameExtend;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.DBUtil;
import com.mivatec.skin.utils.FilesUtil;

import im.fir.sdk.FIR;

import java.util.ArrayList;

public class WeldeVel extends Application{
	protected static WeldeVel application;
	/**
	 * Filled by SplashActivity after the symptom request and read by SymptomActivity. It starts
	 * empty, so any lookup made before the request returns finds nothing.
	 */
	public static ArrayList<SymptomPatientTask.SymptomPatientItem> Symptoms = new ArrayList<SymptomPatientTask.SymptomPatientItem>();
	public static ArrayList<SymptomNameExtend> SymptomNameExtends = new ArrayList<SymptomNameExtend>();
	@Override
	public void onCreate() {
		super.onCreate();
		GlobalSettings.sApp4Doctor = false;
		application = this;
		FilesUtil.createDir();
		ConnectionCommon.getInstance().setRequestPath("https://api.patientapp.example/");
		ConnectionCommon.getInstance().setRequestPicPath("https://api.patientapp.example/mfpic/");
		//初始化微信，QQ，微博，的appid
		ShareWXUtils.setWXAPPID(GlobalSettings.WEIXIN_APP_ID_PATIENT);
		ShareWXUtils.setWXAPPSECRET(GlobalSettings.WEIXIN_APP_SECRET_PATIENT);
		ShareQQUtils.setQQAPPID(GlobalSettings.QQ_APP_ID_PATIENT);
		ShareWeiboUtils.setWeiboAPPID(GlobalSettings.WEIBO_APP_KEY_PATIENT);
		// yasuo is set to 960*960, which is 921600.
		ImageUtils.yasuo=960*960;
		
		Intent intent = new Intent("com.mivatec.skin.session_tab.receiver");
		sendBroadcast(intent);
		
		// The myinfo broadcast carries show=true; the myinfo_item broadcast carries no extras.
		Intent intent2 = new Intent();
		Intent intent3 = new Intent();
		intent2.setAction("com.mivatec.skin.myinfo.receiver");
		intent2.putExtra("show", true);
		intent3.setAction("com.mivatec.skin.myinfo_item.receiver");
		sendBroadcast(intent2);
		sendBroadcast(intent3);
		
		FIR.init(this);
		super.onCreate();
	}

	@Override
	public void onTerminate() {
		DBUtil.getInstance(this).release();
		super.onTerminate();
	}
	/**
	 * Instance method that returns the static application field set in onCreate; the field is null
	 * until onCreate runs.
	 */
	public WeldeVel getInstance() {
		return application;
	}
}
