/*
 * Shows a two-tab page whose first tab offers a share button in the nav bar, and shares the
 * current item stored in GlobalSettings.curretnYizhen. Sharing requires a logged-in user. The
 * picture is loaded on a background thread into bitamp, and a message to myHandler then runs
 * ShareUtil.share on the thread that created the handler.
 */
package com.mivatec.skin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.o.app.event.listener.OnSelectedChangeListener;
import cn.o.app.ui.OStateViewFrame;
import cn.o.app.ui.OTab;
import cn.weldevel.R;

import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.util.ShareUtil;
import com.mivatec.skin.utils.CommonUtility;

public class DoctorYizhenActivity extends BasicActivity {

	protected OStateViewFrame mFrame;
	protected OTab mTab;
	protected Bitmap bitamp;//分享图
	/**
	 * Created while the activity is constructed, so it handles messages on the main thread.
	 * Message 0 shares using the bitmap the worker thread just stored, and any exception from
	 * sharing is dropped.
	 */
	private Handler myHandler = new Handler(){
		
		@Override
        public void handleMessage(Message msg) {
            switch (msg.what) { 
            case 0:{
            	try {
					ShareUtil.share(activity, GlobalSettings.curretnYizhen.url,"", GlobalSettings.curretnYizhen.name, bitamp);
				} catch (Exception e) {
				}
			}
            	default:
            		break;
            
            }
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_yizhen);
		init();
		setNavTitle("蜜肤免费咨询日");
		mFrame = findViewById(R.id.frame_yizhen, OStateViewFrame.class);
		mFrame.setSelectedIndex(0);
		initShareView();
		mTab = findViewById(R.id.tab_bar, OTab.class);
		mTab.setSelectedIndex(0);
		mTab.setOnSelectedChangeListener(new OnSelectedChangeListener() {
			@Override
			public void onChanged(View v, int index) {
				// Tab 0 shows the share button and tab 1 removes it, keeping the nav button in
				// step with the frame page.
				switch (index) {
				case 0:
					mFrame.setSelectedIndex(index);
					initShareView();
					break;
				case 1:
					mFrame.setSelectedIndex(index);
					hideShareView();
					break;
				}
			}
		});
	}
	protected void hideShareView(){
		setNavRightBtnGone();
	}
	private void initShareView()  {
		setNavRightBtn("分享");
	}
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		int id = view.getId();
		if (id == R.id.text_right) {
			share();
		}
		
	}
	 
	private void share(){
		 
		// With no user object or a uid of 0, the login screen opens instead of sharing.
		if (CommonUtility.isNull(GlobalSettings.sUser) || GlobalSettings.sUid == 0){
			activity.startActivity(new Intent(activity,LoginActivity.class));
			return;
		}
		try {
			String url = GlobalSettings.curretnYizhen.url; 
			
			new StringBuilder();
			new StringBuilder();
			// The bitmap is fetched off the main thread, and the handler message is sent only
			// after bitamp is assigned, so the share uses the new picture.
			new Thread(new Runnable() {
				public void run() {
					bitamp = CommonUtility.getShareBitmap(GlobalSettings.curretnYizhen.thumb_pic2x);
					myHandler.sendEmptyMessage(0);
				}
			}).start();
			 
		}catch (Exception e) {
			e.printStackTrace();
		}
	 
	}
}
