/*
 * Runs the same code search and QR scan flow as SearchActivity, but inside the person home layout
 * with a Scan right button. A keyword search forwards the launching intent to SearchResultActivity
 * with the keyword. A scan result's Uid is looked up with User.Get, and the first user found opens
 * the doctor detail screen for User_type 2 or the question detail screen for User_type 1.
 */
package com.mivatec.skin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.weldevel.R;

import com.soltazo.common.handler.RequestHandler;
import com.soltazo.common.handler.callback.HandlerCallback;
import com.mivatec.skin.intercept.RequestTaskIntercept;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.utils.CommonUtility;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchPatientActivity extends BasicActivity{
	TextView text_tip;
	private EditText edit_keyword;
	boolean isDoctor;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.person_home);
		init();
		setNavTitle("用户主页");
		// This button's clicks arrive as R.id.text_right and start ScanActivity.
		setNavRightBtn("扫一扫");
		// Besides finding the field, the next step makes its parent view visible, not the field
		// itself.
		edit_keyword = (EditText) this.findViewById(R.id.edit_keyword);
		((View) edit_keyword.getParent()).setVisibility(View.VISIBLE);
	}
	
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		switch (id) {
		case R.id.text_right:
			Intent intent = new Intent(activity,ScanActivity.class);
			startActivityForResult(intent, 0);
		break;
		case R.id.btn_search:
			String keyword = edit_keyword.getText().toString();
			if(CommonUtility.isNull(keyword)){
				CommonUtility.tip(activity, "请输入关键字进行搜索");
			}else{
				// Reuses the launching intent, so any extras it came with reach the result screen
				// along with the keyword.
				intent = this.getIntent().setClass(activity, SearchResultActivity.class);
				intent.putExtra("identity_key", keyword);
				startActivity(intent);
			}
			
		break;

		}
	}
	
	/**
	 * Acts on any non-null returned intent whatever the request or result code. A missing
	 * User_type or Uid, or a non-numeric one, throws into the outer catch.
	 */
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try{
			if(CommonUtility.isNull(data) == false){
				String content = data.getStringExtra("identity_key");
				JSONObject jsonObject = new JSONObject(content);
				final int userType = jsonObject.getInt("User_type");
				
				final HashMap<String, Object> params = new HashMap<String,Object>();
				params.put("api", "User.Get");
				params.put("uids", jsonObject.getInt("Uid"));
				RequestTaskIntercept.requestIntercept(activity,"mf_test/handler.aspx",new RequestHandler(activity,new HandlerCallback() {
					@Override
					public void callback(Object result) {
						if (CommonUtility.isNull(result) == false) {
							try{
									//userType：1患者  2医生
									JSONObject jsonDataObj = (JSONObject) result;
									JSONArray jsonArray = jsonDataObj.getJSONArray("Res");
									// With an empty Res array, or a User_type other than 1 or 2,
									// nothing is opened.
									if(jsonArray.length()>0){
										jsonDataObj = jsonArray.getJSONObject(0);
										if (userType == 2) {
										//医生
											Intent intent = new Intent(activity, DoctorDetailActivity.class);
											intent.putExtra("identity_key", jsonDataObj.toString());
											startActivity(intent);
										}else if (userType == 1) {
										//病人
											Intent intent = new Intent(activity, QuestionDetailActivity.class);
											intent.putExtra("identity_key", jsonDataObj.toString());
											intent.putExtra("identity_key_1", true);
											startActivity(intent);
										}
									}
									
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					}
				}), params);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
