package com.mivatec.skin;

import android.content.Intent;
import android.os.Bundle;

import cn.o.app.qrcode.CaptureView;
import cn.weldevel.R;

import com.mivatec.skin.ui.BasicActivity;

import org.json.JSONObject;

public class ScanActivity extends BasicActivity{
	protected CaptureView mCaptureView;
	
	@Override
  public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan);
		init();
		mCaptureView = findViewById(R.id.capture_view,CaptureView.class);
		mCaptureView.setListener(new CaptureView.CaptureListener() {
			
			@Override
			public void onCapture(String content) {
				try{
					Intent intent = new Intent();
					if(content.startsWith("http://")){
							JSONObject mJSONObject = new JSONObject();
							//.../UrlControl/Method/User_type/Uid
							String prefix = "UrlControl/";
							// Example: .../UrlControl/A/2/15 leaves A/2/15, which splits into
							// Method A, User_type "2" and Uid "15". If UrlControl/ is absent,
							// indexOf gives -1 and the cut starts at index 10.
							content = content.substring(content.indexOf(prefix)+prefix.length());
							String[] strs = content.split("/");
							// With fewer than three segments, strs[2] throws first, so nothing is
							// put and {} is still returned to the caller.
							try {
									mJSONObject.put("Uid", strs[2]);
									mJSONObject.put("User_type", strs[1]);
									mJSONObject.put("Method", strs[0]);
							} catch (Exception e) {
								e.printStackTrace();
							}
							content = mJSONObject.toString();
							intent.putExtra("identity_key", content);
							setResult(0, intent);
					}else{
						// Non-JSON text throws here, and the outer catch skips finish, so the
						// activity stays open.
						JSONObject mJSONObject = new JSONObject(content);
						intent.putExtra("identity_key", mJSONObject.toString());
						setResult(0, intent);
					}
					finish();
				}catch(Exception e){
					//格式不正确时忽略
				}
				
			}
		});
		
	}
	
}
