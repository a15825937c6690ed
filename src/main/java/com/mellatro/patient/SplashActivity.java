/*
 * Runs the launch screen: onCreate starts background requests for home-page data, symptom data and
 * a splash picture, replays a saved login, and then leaves for the guide or navigation screen. The
 * network callbacks write their results into GlobalSettings, shared preferences and the static
 * WeldeVel.Symptoms list, not into this activity's views. The splash picture is downloaded on a
 * worker thread and handed to mHandler, which paints it over the layout. The screen closes itself
 * when the downloaded picture is tapped, or through mStopper, which is armed 3500 ms after
 * creation.
 */
package com.mellatro.patient;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import cn.o.app.json.JsonUtil;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.o.app.task.DelayTask;

import com.igexin.sdk.PushManager;
import com.mivatec.skin.net.CheckIsYizhenTask;
import com.mivatec.skin.net.CheckIsYizhenTask.CheckYizhenRequest;
import com.mivatec.skin.net.CheckIsYizhenTask.CheckYizhenResponse;
import com.mivatec.skin.net.GetHomePagepicTask;
import com.mivatec.skin.net.GetHomePagepicTask.GetHomePagepicRequest;
import com.mivatec.skin.net.GetHomePagepicTask.GetHomePagepicResponse;
import com.mivatec.skin.net.HomePageDataGetTask;
import com.mivatec.skin.net.HomePageDataGetTask.HomePageDataGetRequest;
import com.mivatec.skin.net.HomePageDataGetTask.HomePageDataGetResponse;
import com.mivatec.skin.net.SymptomPatientTask;
import com.mivatec.skin.net.SymptomPatientTask.SymptomPatientRequest;
import com.mivatec.skin.net.SymptomPatientTask.SymptomPatientResponse;
import com.mivatec.skin.net.UserLoginTask;
import com.mivatec.skin.net.UserLoginTask.UserLoginRequest;
import com.mivatec.skin.net.UserLoginTask.UserLoginResponse;
import com.mivatec.skin.net.UserThirdLoginTask;
import com.mivatec.skin.net.UserThirdLoginTask.UserThirdLoginRequest;
import com.mivatec.skin.net.UserThirdLoginTask.UserThirdLoginResponse;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class SplashActivity extends BasicActivity {
	ImageView mBg;
	/**
	 * Receives the downloaded splash picture and is also the tap target that skips the rest of the
	 * wait.
	 */
	ImageView mBgWeb;
	/**
	 * Editor on the default shared preferences; it is created in onCreate before the login request
	 * starts, so the login callback can use it to store the token.
	 */
	SharedPreferences.Editor mEditor;

	/**
	 * 加了个自动计时器，进入后一段时间自动退出
	 */
	protected DelayTask mStopper;
	/**
	 * The lint suppression covers View.setBackground, which needs API level 16. The no-argument
	 * Handler binds to the looper of the thread that constructs the activity, which is the main
	 * thread, so handleMessage runs there even though getBitmap posts from a worker thread.
	 */
	@SuppressLint("NewApi")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			AlphaAnimation alpha = new AlphaAnimation(0.8f, 0);
			alpha.setDuration(1 * 1000);
			// Fades the picture view from transparent to opaque over 500 ms while the Bitmap
			// carried in msg.obj becomes its background.
			AlphaAnimation alpha2 = new AlphaAnimation(0, 1.0f);
			alpha2.setDuration(1 * 500);			
			mBgWeb.startAnimation(alpha2);
			mBgWeb.setBackground(new BitmapDrawable((Bitmap) msg.obj));
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		mEditor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
		// Both preload requests start before the views are looked up; their callbacks touch only
		// stored settings and the static symptom list, not views.
		loadHomePageData();//预加载 保存
		requestSymptomData();
		mBg = (ImageView) findViewById(R.id.splash);
		mBgWeb = (ImageView) findViewById(R.id.splash_web);
		// A tap on the splash picture skips the remaining wait and leaves at once.
		mBgWeb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishThisActivity();
			}
		});
		
		// Nothing runs until start() is called, which the delayed runnable below does 3500 ms
		// after creation, with 500 passed here as the delay, so the automatic exit comes roughly
		// 500 ms after that.
		mStopper = new DelayTask(new Runnable() {
			@Override
			public void run() {
				finishThisActivity();
			}
		}, 500);
		
		//判断登陆
		int loginType = GlobalSettings.getLoginType(SplashActivity.this);
		// Replays the last login: type 1 uses the saved mobile number and password, and type 2
		// uses the saved third-party type and id. Any other value, for example 0, skips login
		// entirely.
		if(loginType == 1){//手机号登陆
			String usename = GlobalSettings.getLoginUserName(SplashActivity.this);
			String pswe = GlobalSettings.getLoginUserPwd(SplashActivity.this);
			login(usename, pswe);
		}else if(loginType == 2){//第三方登陆
			String third_type = GlobalSettings.getLoginThirdType(SplashActivity.this);
			String third_id = GlobalSettings.getLoginThirdId(SplashActivity.this);
			loginThird(third_type,third_id);
		}
		PushManager.getInstance().initialize(this.getApplicationContext()); 
		// The isFinishing check stops the timer from starting a second navigation after a tap has
		// already finished the activity.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if(!isFinishing()) {
					mStopper.start();
				}
			}
		}, 3500);
		loadSplash();
	}
	/**
	 * Opens NavigateActivity when the guide flag in GlobalSettings is set and GuideActivity
	 * otherwise, then finishes so the splash screen does not stay behind the next screen.
	 */
	private void finishThisActivity() {
		if (GlobalSettings.getShareGuide(getContext())) {
			startActivity(new Intent(getContext(), NavigateActivity.class));
		} else {
			startActivity(new Intent(getContext(), GuideActivity.class));
		}
		finish();
	}
	
	private void loadSplash(){
		GetHomePagepicTask task = new GetHomePagepicTask();
		GetHomePagepicRequest req=new GetHomePagepicRequest();
		task.setRequest(req);
		task.addListener(new NetTaskListener<GetHomePagepicRequest, GetHomePagepicResponse>() {

			@Override
			public void onComplete(
					INetTask<GetHomePagepicRequest, GetHomePagepicResponse> task,
					GetHomePagepicResponse response) {
				// With no response, no download starts and only the layout image stays on screen.
				if(response!=null){
					getBitmap(response);
				}
			}

			@Override
			public void onException(
					INetTask<GetHomePagepicRequest, GetHomePagepicResponse> task,
					Exception e) {
				
			}
		});
		add(task);
	}
	
	/**
	 * Downloads response.url on a new thread, because Android forbids network access on the main
	 * thread, and decodes the stream with BitmapFactory. A null decode result, a malformed URL or
	 * an IO error leaves the screen unchanged. A decoded Bitmap is sent to mHandler with no delay,
	 * so the view is updated on the main thread.
	 */
	private void getBitmap(final GetHomePagepicResponse response){
		new Thread(){ 
			
			public void run() { 
				try {
					URL url=new URL(response.url);
					URLConnection con= url.openConnection();
					Bitmap bit=BitmapFactory.decodeStream(con.getInputStream());
					if(bit!=null){
						Message msg =new Message();
	                	msg.obj=bit;
						mHandler.sendMessageDelayed(msg, 0);
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} 
			}; 
		}.start();
		
	}
	/**
	 * Returns true for every back press while the splash screen is shown.
	 */
	@Override
	public boolean onInterceptBackPressed() {
		return true;
	}
	
	
	private void doCheckIsyizhen(){
		CheckIsYizhenTask.CheckYizhenRequest req = new CheckIsYizhenTask.CheckYizhenRequest();
		CheckIsYizhenTask task = new CheckIsYizhenTask();
		task.setRequest(req);
		task.addListener(new NetTaskListener<CheckIsYizhenTask.CheckYizhenRequest, CheckYizhenResponse>(){

			@Override
			public void onComplete(
					INetTask<CheckYizhenRequest, CheckYizhenResponse> task,
					CheckYizhenResponse response) {
				if(response!=null){
					for(int i=0;i<response.size();i++){
						if(!response.get(i).status.equals("关闭")){
							GlobalSettings.curretnYizhen=response.get(i);
							GlobalSettings.isYizhen=true;
						}
					}
					myHandler.sendEmptyMessage(0);
				}
			}

			@Override
			public void onException(
					INetTask<CheckYizhenRequest, CheckYizhenResponse> task,
					Exception e) {
				myHandler.sendEmptyMessage(0);
			}});
		add(task);
	}
	Handler myHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mStopper.start();
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * 登陆
	 */
	protected void login(String username, String vcode) {
		final UserLoginRequest req = new UserLoginTask.UserLoginRequest();
		req.mobile = username;
		req.pwd = vcode;
		UserLoginTask task = new UserLoginTask();
		task.setRequest(req);
		task.addListener(new NetTaskListener<UserLoginRequest, UserLoginResponse>() {

			@Override
			public void onException(
					INetTask<UserLoginRequest, UserLoginResponse> task,
					Exception e) {
			}

			@Override
			public void onComplete(
					INetTask<UserLoginRequest, UserLoginResponse> task,
					UserLoginResponse response) {
				// On result code 200, the token and uid go into GlobalSettings for the running
				// process, and a non-null token is also saved in preferences under the uid
				// followed by "token"; for example, uid 42 gives the key 42token.
				// CommonUtility.userGet is then called with the application context. Other result
				// codes and exceptions leave sToken and sUid unchanged.
				if (response.ResultCode == 200) {
					GlobalSettings.sToken = response.Res.Token;
					GlobalSettings.sUid = response.Res.Uid; 
					if (null != GlobalSettings.sToken) {
						mEditor.putString(GlobalSettings.sUid+"token", GlobalSettings.sToken).apply();
					}
					CommonUtility.userGet(getApplicationContext());
				}
			}
		});
		task.setContext(getApplicationContext());
		task.start();
	}
	
	/**
	 * 第三方登陆
	 */
	protected void loginThird(String thirdType, String thirdId) {
		final UserThirdLoginRequest req = new UserThirdLoginRequest();
		req.third_type = thirdType;
		req.third_id = thirdId;
		UserThirdLoginTask task = new UserThirdLoginTask();
		task.setRequest(req);
		task.addListener(new NetTaskListener<UserThirdLoginRequest, UserThirdLoginResponse>() {

			@Override
			public void onException(
					INetTask<UserThirdLoginRequest, UserThirdLoginResponse> task,
					Exception e) {
			}

			@Override
			public void onComplete(
					INetTask<UserThirdLoginRequest, UserThirdLoginResponse> task,
					UserThirdLoginResponse response) {
				// Handled the same way as the mobile login, except the token is kept only in
				// GlobalSettings and is not written to preferences.
				if (response.ResultCode == 200) {
					GlobalSettings.sToken = response.Res.Token;
					GlobalSettings.sUid = response.Res.Uid;
					CommonUtility.userGet(getApplicationContext());
				}
			}
		});
		task.setContext(getApplicationContext());
		task.start();
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 获取病症数据并缓存
	 */
	private void requestSymptomData() {
		SymptomPatientTask task = new SymptomPatientTask();

		task.addListener(new NetTaskListener<SymptomPatientRequest, SymptomPatientResponse>() {
			@Override
			public void onComplete(
					INetTask<SymptomPatientRequest, SymptomPatientResponse> task,
					SymptomPatientResponse response) {
				// An empty or missing list keeps whatever WeldeVel.Symptoms already holds. On
				// success the list is shared in memory for SymptomActivity and saved as JSON
				// through setDiseaseType. A conversion failure only skips the saved copy, because
				// the in-memory list has already been set.
				if (response != null && response.size() > 0) {
					WeldeVel.Symptoms = response;
					
					try {
						GlobalSettings.setDiseaseType(getContext(),JsonUtil.convert(response));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onException(
					INetTask<SymptomPatientRequest, SymptomPatientResponse> task,
					Exception e) {}
		});
		add(task);
	}
	
	
	public void loadHomePageData(){
		HomePageDataGetTask task = new HomePageDataGetTask();
	 
		HomePageDataGetRequest req = new HomePageDataGetRequest();
		task.setRequest(req); 
		task.addListener(new NetTaskListener<HomePageDataGetRequest, HomePageDataGetResponse>() {

			@Override
			public void onComplete(
					INetTask<HomePageDataGetRequest, HomePageDataGetResponse> task,
					HomePageDataGetResponse response) {
				// Only a 200 result is saved, as JSON of response.Res; any exception from the
				// conversion or the save is skipped.
				if(response != null && response.ResultCode == 200){
					try {
						GlobalSettings.setHomePageData(SplashActivity.this.getContext(), JsonUtil.convert(response.Res));
					} catch (Exception e) {
						//skip this exception
					}
				}
			}

			@Override
			public void onException(
					INetTask<HomePageDataGetRequest, HomePageDataGetResponse> task,
					Exception e) {
				e.printStackTrace(); 
			}
		 
		});
		add(task);
	}
}
