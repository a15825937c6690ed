/*
 * Serves as the base activity that screens extend. On creation it registers itself in
 * Constant.activitys, opens the default and per-user SharedPreferences, restores the logged-in
 * user from saved state, and starts background work for the city list, the Amap location,
 * background pictures and the disease list. On resume it reloads the user from the per-user
 * preferences, syncs the push client id with the server, and drives the offline banner through
 * checknet and networklayoutset. Network tasks go through add, and their listeners write results
 * into GlobalSettings and the default preferences. The nav-bar helpers rely on init having looked
 * up their views, and each one checks its view with CommonUtility.isNull first.
 */
package com.mivatec.skin.ui;

import java.math.BigInteger;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.o.app.event.listener.OLocationListener;
import cn.o.app.json.JsonUtil;
import cn.o.app.lbs.OLocation;
import cn.o.app.lbs.amap.AmapLocator;
import cn.o.app.net.INetQueueOwner;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.o.app.ui.OAlert;
import cn.o.app.ui.UmengWrapper;
import cn.o.app.util.OUtil;
import cn.weldevel.R;

import com.soltazo.common.constant.Constant;
import com.soltazo.common.utils.CommonUtility;
import com.igexin.sdk.PushManager;
import com.lidroid.xutils.BitmapUtils;
import com.mivatec.skin.net.AndroidUpdateTask;
import com.mivatec.skin.net.RecAreaGetTask;
import com.mivatec.skin.net.UserBackgroundPicTask;
import com.mivatec.skin.net.UserSetTask;
import com.mivatec.skin.net.entity.User;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.DBUtil;

public class BasicActivity extends UmengWrapper{
	protected TextView back,text_nav,text_right;
	TextView text_right_left;
	public Activity activity;
	public ImageView mRightTip;
	public TextView mRightTipCount;
	public static boolean isRun = false;
	public static boolean isDown = false;
	public int mWidth,mHeight;
	/**
	 * Static, so every instance shares it; each onCreate replaces it with DBUtil.getInstance for
	 * that activity.
	 */
	protected static DBUtil dbUtil;	//数据库操作
	protected BitmapUtils mBitmapUtils;
	
	public static String HOME_PAGE_DATA = "home_page_data";
	public static String NET_WORK = "net_work";
	public static String PATIENT_BACKGROUND = "patient_background";
	public static String DOCTOR_PAGE_BACKGROUND = "doctor_page_background";
	public static String GET_DISEASE = "get_disease";	
	/**
	 * Holds the JSON of GlobalSettings.mDoc written by getCity; an empty value makes onCreate
	 * request the city list.
	 */
	public String CITY_SELECT = "city_select";
	
	/**
	 * sp is a per-user file named after the uid and is opened only when sUid is nonzero at
	 * creation; onResume reads the saved "user" JSON from it.
	 */
	public SharedPreferences sp,mDefaultSp;		//默认提交数据存储
	public SharedPreferences.Editor mEditor,mDefaultEditor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		CommonUtility.getAppName(this.getContext());
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		Constant.activitys.put(this.getClass().getSimpleName(), this);
		activity = this;
		// The default preferences are opened first because getCity, loadpicdata and getDisease
		// below all write through mDefaultEditor.
		if (mDefaultSp == null) {
			mDefaultSp = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
			mDefaultEditor = mDefaultSp.edit();
		}
		// A user with uid 42, for example, gets a preference file named "42".
		if (GlobalSettings.sUid != 0 && sp == null) {
			sp = this.getApplicationContext().getSharedPreferences(GlobalSettings.sUid+"", MODE_PRIVATE);
			mEditor = sp.edit();
		}
		// savedInstanceState is non-null only on recreation. "identity_key" holds the User JSON
		// written by onSaveInstanceState. A missing key or bad JSON throws, and the exception is
		// caught, so the current globals stay.
		if(!CommonUtility.isNull(savedInstanceState))
		try {
			GlobalSettings.sUser = JsonUtil.convert(savedInstanceState.getString("identity_key").toString(), User.class);
			GlobalSettings.sUid =GlobalSettings.sUser.Uid;
			if(GlobalSettings.sUser.Token!=null)
				GlobalSettings.sToken = GlobalSettings.sUser.Token;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mWidth == 0) {
			mWidth = CommonUtility.getScreenWidth(this);
			mHeight = CommonUtility.getScreenHeight(this);
		}
		// Handler messages from these requests go to fresh Handlers with no handleMessage, so
		// onCreate does not wait on them.
		dbUtil = DBUtil.getInstance(activity);
		mBitmapUtils = new BitmapUtils(this);
		String tmp = mDefaultSp.getString(CITY_SELECT, "");
		if (tmp.trim().equals("")) {
			getCity(new Handler());
		}
		// startGetLocation checks for itself whether city and province are already known.
		startGetLocation(new Handler());
		if (mDefaultSp.getString(PATIENT_BACKGROUND, "").equals("")) {
			loadpicdata();
		}
		if (mDefaultSp.getString(GET_DISEASE, "").trim().equals("")) {
			com.mivatec.skin.utils.CommonUtility.getDisease(this,mDefaultEditor);
		}
	}
	
	/**
	 * 结束所有Actiivity
	 */
	public static void finishAllActivity(){
		CommonUtility.finish();
	}
	
	/**
	 * 启动地理位置获取
	 */
	
	AmapLocator mLocation;
	
	/**
	 * The locator runs only when the city or the province is null or blank. The first non-null fix
	 * stores both, stops the locator and sends message 1 to the given handler.
	 */
	public void startGetLocation(final Handler handler){
		if (GlobalSettings.mCity == null || GlobalSettings.mCity.trim().equals("") || GlobalSettings.mProvince==null || GlobalSettings.mProvince.trim().equals("")) {
			mLocation = new AmapLocator(this.getApplicationContext());
			mLocation.setListener(new OLocationListener() {
				
				@Override
				public void onLocationChanged(OLocation location) {
					if (location != null) {
						GlobalSettings.mCity = location.getCity();
						GlobalSettings.mProvince = location.getProvince();
						stopGetLocation();
						handler.sendEmptyMessage(1);
					}
				}
			});
			mLocation.start();
		}
	}
	
	/**
	 * 停止位置获取
	 */
	public void stopGetLocation(){
		if(mLocation!=null)
			mLocation.stop();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		CommonUtility.getAppName(this.getContext());
		// The user is restored only when none is in memory and the per-user file is open. The
		// token is read from the key uid+"token", for example "42token", and only when sToken is
		// still null. Bad JSON is printed and ignored.
		if(GlobalSettings.sUser==null && sp != null){
			String content = sp.getString("user", "");
			try {
				if(!content.equals("")){
					GlobalSettings.sUser = JsonUtil.convert(content, User.class);
					GlobalSettings.sUid = GlobalSettings.sUser.Uid;
					if (GlobalSettings.sUser != null && GlobalSettings.sToken == null) {
						GlobalSettings.sToken = sp.getString(GlobalSettings.sUser.Uid+"token", null);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		setClientId();
		// The banner is first set from the cached mHasNetwork. While mShowNet is set, a fresh
		// check follows 2000 ms later through mHandlerline. After the user closes the banner, the
		// else branch hides it and marks the network as available.
		if (GlobalSettings.mHasNetwork) {
			networklayoutset(true, true);
		}else{
			networklayoutset(false, false);
		}
		
		if (GlobalSettings.mShowNet) {
			mHandlerline.sendEmptyMessageDelayed(0, 2000);
		}else {
			networklayoutset(true, true);
		}
	}
	
	/**
	 * Created on the activity's thread; any message, whatever its what value, runs checknet.
	 */
	Handler mHandlerline = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			checknet();
		};
	};

	/**
	 * Treats Wi-Fi and mobile as up when either is connected or connecting. An exception from
	 * either lookup is swallowed, which leaves the banner and mHasNetwork unchanged.
	 */
	public void checknet() {
		ConnectivityManager con = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
		try {
			final boolean wifi = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
			final boolean internet = con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
			this.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
						networklayoutset(wifi, internet);
				}
			});
		} catch (Exception e) {
		}
	}
	
	LinearLayout mCheckLine;
	/**
	 * check_line is looked up on every call. When the current layout lacks it, neither the banner
	 * nor mHasNetwork changes.
	 */
	public void networklayoutset(boolean wifi ,boolean internet) {
		mCheckLine = (LinearLayout) findViewById(cn.weldevel.R.id.check_line);
		if (mCheckLine == null ) {
		}else {
			// Either flag being true counts as online.
			if(wifi | internet){
				if (mCheckLine != null) {
					mCheckLine.setVisibility(View.GONE);
				}
				GlobalSettings.mHasNetwork = true;
			} else {
				// The banner is shown only while mShowNet is set, but mHasNetwork goes false
				// either way.
				if(mCheckLine!=null && GlobalSettings.mShowNet){
					mCheckLine.setVisibility(View.VISIBLE);
				}
				GlobalSettings.mHasNetwork = false;
			}
			// The close listener is bound again on every call and expects a delete view in the
			// same layout as check_line.
			this.findViewById(cn.weldevel.R.id.delete).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Clearing mShowNet is global, so later onResume calls in any activity skip
					// the delayed check and hide the banner.
					GlobalSettings.mShowNet = false;
					mCheckLine.setVisibility(View.GONE);
				}
			});
		}
	}

	private void setNetwork() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 builder.setIcon(cn.weldevel.R.drawable.ic_launcher);
	     builder.setTitle("网络提示信息");
	     builder.setMessage("网络不可用，如果继续，请先设置网络！");
	     builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        // Above SDK 10 it opens the Wi-Fi settings action. On older systems it targets the
		        // WirelessSettings component directly with the VIEW action.
		        Intent intent = null;
		        //判断手机系统的版本  即API大于10 就是3.0或以上版本 
		        if (android.os.Build.VERSION.SDK_INT > 10) {
		            intent = new Intent("android.settings.WIFI_SETTINGS");
		        } else {
		            intent = new Intent();
		            ComponentName component = new ComponentName("com.android.settings",
		                    "com.android.settings.WirelessSettings");
		            intent.setComponent(component);
		            intent.setAction("android.intent.action.VIEW");
		        }
		        startActivity(intent);
		    }
	    });
	    builder.setNegativeButton("取消", null);
	    builder.create();
	    builder.show();
	}
	
	/**
	 * 获取城市列表
	 * @param handler
	 */
	public void getCity(final Handler handler){
		// Skipped when mDoc is already loaded in this process, even if CITY_SELECT is still empty.
		if (GlobalSettings.mDoc == null) {
			RecAreaGetTask task = new RecAreaGetTask();
			RecAreaGetTask.RecAreaGetRequest req = new RecAreaGetTask.RecAreaGetRequest();
			task.setRequest(req);
			task.addListener(new NetTaskListener<RecAreaGetTask.RecAreaGetRequest, RecAreaGetTask.RecAreaGetResponse>() {
				
				@Override
				public void onException(
						INetTask<RecAreaGetTask.RecAreaGetRequest, RecAreaGetTask.RecAreaGetResponse> task,
						Exception e) {
					handler.sendEmptyMessage(0);
				}
				
				@Override
				public void onComplete(
						INetTask<RecAreaGetTask.RecAreaGetRequest, RecAreaGetTask.RecAreaGetResponse> task,
						RecAreaGetTask.RecAreaGetResponse response) {
					// Only ResultCode 200 stores the list. Message 0 is sent on success, on
					// failure and on exception, so a waiting caller always hears back.
					if (response != null && response.ResultCode == 200) {
						GlobalSettings.mDoc = response.Res.Doc;
						try {
							mDefaultEditor.putString(CITY_SELECT, JsonUtil.convert(GlobalSettings.mDoc)).apply();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					handler.sendEmptyMessage(0);
				}
			});
			add(task);
		}
	}
	
	/**
	 * When a user and a token are present, the id is posted only while none is stored locally.
	 * With no user, a changed client id is stored right away and then posted with whatever token
	 * is held.
	 */
	private void setClientId(){
		final String clientId = PushManager.getInstance().getClientid(this.getApplicationContext());
		if(GlobalSettings.sToken!=null && GlobalSettings.sUser != null){
			if(GlobalSettings.getClientId(BasicActivity.this)==null && clientId!=null){
				// Stored by doPostClientId once the server has accepted it.
				doPostClientId();
			}
		}else if (clientId != null && !clientId.equals(GlobalSettings.getClientId(BasicActivity.this))) {
			GlobalSettings.setClientId(BasicActivity.this, clientId);
			doPostClientId();
		}
	}
	
	/**
	 * Reads the client id from PushManager again, not from setClientId. An exception is ignored
	 * and leaves nothing stored.
	 */
	private void doPostClientId(){
		final UserSetTask.UserSetRequest req = new UserSetTask.UserSetRequest();
		req.token = GlobalSettings.sToken;
		req.GT_ClientID = PushManager.getInstance().getClientid(this.getApplicationContext());
		UserSetTask task = new UserSetTask();
		task.setRequest(req);
		task.addListener(new NetTaskListener<UserSetTask.UserSetRequest, UserSetTask.UserSetResponse>() {
			
			@Override
			public void onException(
					INetTask<UserSetTask.UserSetRequest, UserSetTask.UserSetResponse> task, Exception e) {
				
			}
			
			@Override
			public void onComplete(INetTask<UserSetTask.UserSetRequest, UserSetTask.UserSetResponse> task,
					UserSetTask.UserSetResponse response) {
				// A non-200 result leaves the id unstored, so the next check posts it again.
				if (response.ResultCode == 200) {
					GlobalSettings.setClientId(BasicActivity.this, req.GT_ClientID);
				}
			}
		});
		add(task);
	}
	
	/**
	 * Must run after the layout is set, because the nav helpers below act only on the views found
	 * here.
	 */
	protected void init(){
		back = findViewById(R.id.btn_left, TextView.class);
		text_nav = findViewById(R.id.text_nav, TextView.class);
		text_right = findViewById(R.id.text_right, TextView.class);
		text_right_left = findViewById(R.id.text_right_left, TextView.class);
		mRightTip = findViewById(R.id.right_tip, ImageView.class);
		mRightTipCount = findViewById(R.id.right_tip_count, TextView.class);
	}
	
	protected void setNavTitle(String title){
		if(!CommonUtility.isNull(text_nav))
			text_nav.setText(title);
	}
	
	protected void setNavLeftBtn(String title){
		if(!CommonUtility.isNull(back))
			back.setText(title);
	}
	
	protected void setNavLeftBtnGone(){
		if(!CommonUtility.isNull(back))
			back.setVisibility(View.GONE);
	}
	
	
	protected void setNavRightBtnGone(){
		if(!CommonUtility.isNull(text_right))
			text_right.setVisibility(View.GONE);
	}
	
	protected void setNavLeftBtnNoDrawable(){
		if(!CommonUtility.isNull(back))
			back.setCompoundDrawables(null, null, null, null);
	}
	
	/**
	 * Clears the text and compound drawables, then sizes the button to 34 by 26 dp via dip2px. The
	 * cast requires the button's parent to be a RelativeLayout.
	 */
	protected void setNavLeftBtnDrawable(int resid){
		if(!CommonUtility.isNull(back)){
			back.setText(null);
			setNavLeftBtnNoDrawable();
			RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) back.getLayoutParams();
			params.width = CommonUtility.dip2px(activity, 34);
			params.height =  CommonUtility.dip2px(activity, 26);
			back.setLayoutParams(params);
			back.setBackgroundResource(resid);
		}
	}
	
	protected void setNavRightBtn(String title){
		if(!CommonUtility.isNull(text_right)){
			text_right.setVisibility(View.VISIBLE);
			text_right.setText(title);
		}
	}
	
	protected void setNavRightBtnDrawable(int resid){
		if(!CommonUtility.isNull(text_right)){
			text_right.setVisibility(View.VISIBLE);
			text_right.setCompoundDrawablesWithIntrinsicBounds(null, null , getResources().getDrawable(resid), null);
		}
	}
	
	protected void setNavRightLeftBtnDrawable(int resid){
		if(!CommonUtility.isNull(text_right_left)){
			text_right_left.setVisibility(View.VISIBLE);
			text_right_left.setCompoundDrawablesWithIntrinsicBounds(null, null , getResources().getDrawable(resid), null);
		}
	}
	
	protected void setNavRightBtnIcon(int resid){
		if(!CommonUtility.isNull(text_right)){
			text_right.setVisibility(View.VISIBLE);
			text_right.setCompoundDrawablesWithIntrinsicBounds(null, null , getResources().getDrawable(resid), null);
		}
	}
	
	protected void setNavRightTipIcon(int resid){
		if(!CommonUtility.isNull(mRightTip)){
			mRightTip.setVisibility(View.VISIBLE);
			mRightTip.setImageResource(resid);
		}
	}
	
	AnimationSet set = null;
	/**
	 * A null count or "0" hides the badge. Otherwise the badge pulses around its centre in three
	 * 500 ms steps: 1.0 to 1.2 from 0 ms, 1.2 to 0.8 from 500 ms, and 0.8 to 1.0 from 1000 ms. The
	 * set is built once and reset on later calls, and setAnimation(null) clears any earlier
	 * animation first.
	 */
	protected void setNavRightTipCount(String count,boolean showanim){
		if(!CommonUtility.isNull(mRightTipCount)){
			if(count!=null && !count.equals("0")){
				mRightTipCount.setVisibility(View.VISIBLE);
				mRightTipCount.setBackgroundResource(cn.weldevel.R.drawable.no_read_count);
				mRightTipCount.setText(count);
				mRightTipCount.setAnimation(null);
				if(showanim){
					if(set==null){
						set = new AnimationSet(true);
						ScaleAnimation anim = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
						anim.setDuration(500);
						anim.setFillAfter(true);
						set.addAnimation(anim);
						anim = new ScaleAnimation(1.2f, 0.8f, 1.2f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
						anim.setDuration(500);
						anim.setStartOffset(500);
						anim.setFillAfter(true);
						set.addAnimation(anim);
						anim = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
						anim.setDuration(500);
						anim.setStartOffset(1000);
						anim.setFillAfter(true);
						set.addAnimation(anim);
					}else{
						set.reset();
					}
					mRightTipCount.startAnimation(set);
				}
			}else{
				mRightTipCount.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Only the btn_left view is handled; it acts like the system back key.
	 */
	public void onClick(View view){
		int id = view.getId();
		if(id == cn.weldevel.R.id.btn_left)
			onBackPressed();
	}
	
	/**
	 * When conversion fails the key is left out, and the restore in onCreate then fails quietly.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(!CommonUtility.isNull(GlobalSettings.sUser))
			try {
				outState.putString("identity_key", JsonUtil.convert(GlobalSettings.sUser));
			} catch (Exception e) {
			}
	}
	
	protected UmengWrapper.VersionUpdateListener mAppUpdateListener;
	
	protected String mAppUpdateUrl;
	/**
	 * Stays true until a non-null response arrives; after that checkVersion does nothing for this
	 * instance.
	 */
	boolean mCheckVersion = true;
	/**
	 * 检查版本更新
	 */
	public void checkVersion(final boolean runInBackground,final UmengWrapper.VersionUpdateListener listener){
		if (mCheckVersion) {
			mAppUpdateListener = listener;
			AndroidUpdateTask.AndroidUpdateRequest req = new AndroidUpdateTask.AndroidUpdateRequest();
			final AndroidUpdateTask task = new AndroidUpdateTask();
			task.setRequest(req);
			task.addListener(new NetTaskListener<AndroidUpdateTask.AndroidUpdateRequest, AndroidUpdateTask.AndroidUpdateResponse>() {
				
				@Override
				public void onException(INetTask<AndroidUpdateTask.AndroidUpdateRequest, AndroidUpdateTask.AndroidUpdateResponse> task, Exception e) {
					
				}
				
				@Override
				public void onComplete(INetTask<AndroidUpdateTask.AndroidUpdateRequest, AndroidUpdateTask.AndroidUpdateResponse> task,
						AndroidUpdateTask.AndroidUpdateResponse response) {
					if (response != null) {
						mCheckVersion = false;
						// only the first Android entry is considered
						for (AndroidUpdateTask.VersionInfo ver : response) {
							if (ver.Platform != null &&  ver.Platform.equals("Android")) {
								String orgin = ver.Ver;
								String current = OUtil.getAppVersionName(getContext());
								if (ver.Ver.equals(OUtil.getAppVersionName(getContext()))) {
									if (mAppUpdateListener != null) {
										mAppUpdateListener.onNo();
									}
									break;
								}else{
								    // Both versions are compared segment by segment as numbers,
								    // e.g. current "1.2.3" against server "1.3.0" is lower in the
								    // second segment, which offers the update.
								    if (compareVersion(current, orgin) < 0) {
								    	mAppUpdateUrl = ver.Url;
								    	if(mAppUpdateListener!=null)mAppUpdateListener.onYes();
								    	OAlert alert = new OAlert(getContext());
								    	alert.setTitle("有新版本发布");
								    	alert.setOK("立即更新");
								    	alert.setCancel("稍后再说");
								    	alert.setListener(new OAlert.OAlertListener() {
											
											@Override
											public boolean onOK(OAlert alert) {
												if (mAppUpdateListener != null) {
													mAppUpdateListener.onUpdate();
												}
												try {
													Intent intent=new Intent();
													intent.setAction("android.intent.action.VIEW");  
										            Uri uri=Uri.parse(mAppUpdateUrl);  
										            intent.setData(uri);  
										            startActivity(intent);  
												} catch (Exception e) {
												}
												return false;
											}
											
											@Override
											public boolean onCancel(OAlert alert) {
												if (mAppUpdateListener != null) {
													mAppUpdateListener.onUpdateCancel();
												}
												return false;
											}
										});
								    	alert.show();
										break;
									}
									break;
								}
							}
						}
					}
				}
			});
			task.setRunInBackground(runInBackground);
			add(task);
		}
	}
	/**
	 * Returns a sign like compareTo. A missing segment counts as zero, so "1.2" against "1.2.0"
	 * gives 0. Segments are parsed as BigInteger, so long digit runs cannot overflow.
	 */
	static int compareVersion(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			BigInteger p = leadingNumber(i < x.length ? x[i] : "");
			BigInteger q = leadingNumber(i < y.length ? y[i] : "");
			int c = p.compareTo(q);
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	private static BigInteger leadingNumber(String s) {
		// Keeps only the digits that lead the trimmed segment, so "3b" gives 3 and "beta" gives ""
		// and then ZERO. The (?s) flag lets the dot run past line breaks.
		String d = s.trim().replaceAll("(?s)^(\\d*).*$", "$1");
		return d.length() == 0 ? BigInteger.ZERO : new BigInteger(d);
	}

	/**
	 * 获取背景图片地址
	 */
	private void loadpicdata(){
		// Each item is "Patient" or "Doctor_Page" and carries size variants. Its chosen URL is
		// saved in the default preferences, and the image is downloaded.
		UserBackgroundPicTask task = new UserBackgroundPicTask();
		task.addListener(new NetTaskListener<UserBackgroundPicTask.UserBackgroundPicRequest, UserBackgroundPicTask.UserBackgroundPicResponse>() {
			
			@Override
			public void onComplete(INetTask<UserBackgroundPicTask.UserBackgroundPicRequest, UserBackgroundPicTask.UserBackgroundPicResponse> task, UserBackgroundPicTask.UserBackgroundPicResponse response) {
				if (response != null && response.size() > 0) {
					for(UserBackgroundPicTask.BackgroundPicItem item:response){
						String key = null;
						String url = null;
						if(item.Key.equals("Patient")){
							key = PATIENT_BACKGROUND;
						}else if(item.Key.equals("Doctor_Page")){
							key = DOCTOR_PAGE_BACKGROUND;
						}
						// A screen taller than 720 pixels takes the second variant. For example, a
						// height of 1280 uses index 1, and a height of 720 uses index 0.
						if(mHeight>720){
							url = item.Value.get(1).Value;
						}else{
							url = item.Value.get(0).Value;
						}
						// The URL is saved even when blank, but only a non-blank one is
						// downloaded.
						mDefaultEditor.putString(key, url).apply();
						if (url != null && !url.trim().equals("")) {
							com.mivatec.skin.utils.CommonUtility.downloadImage(url, getContext());
						}
					}
				}
			}
			
			@Override
			public void onException(INetTask<UserBackgroundPicTask.UserBackgroundPicRequest, UserBackgroundPicTask.UserBackgroundPicResponse> task, Exception e) {
				e.printStackTrace();
			}
		});
		add(task);
	}
	
	@Override
	protected void onDestroy() {
		// Clears the queue exposed by the context's INetQueueOwner, which holds the tasks this
		// activity passed to add.
		super.onDestroy();
		((INetQueueOwner)this.getContext()).getNetQueue().clear();
	}
}
