/*
 * Sends an invite code to a mobile number typed by the user. A tap on the create button validates
 * the input, builds a parameter map with the API name, number, a status of 2 and the global token,
 * and posts it through RequestTaskIntercept. A 200 response shows an alert whose OK button
 * finishes the activity; codes 2001 and 2002 show specific tips.
 */
package com.mivatec.skin;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.o.app.ui.OAlert;
import cn.weldevel.R;

import com.soltazo.common.handler.RequestHandler;
import com.soltazo.common.handler.callback.HandlerCallback;
import com.mivatec.skin.intercept.RequestTaskIntercept;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;

import java.util.HashMap;

import org.json.JSONObject;

public class InvitePatientActivity extends BasicActivity {

	private EditText edit_tel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_patient);
		edit_tel = (EditText) findViewById(R.id.edit_tel);
		init();
		setNavTitle("邀请患者");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_create_invite:
			// An empty number shows a tip and sends no request.
			final String tel = CommonUtility.getText(edit_tel);
			if(CommonUtility.isNull(tel)){
				CommonUtility.tip(activity, "请输入手机号码");
			}else{
				 HashMap<String,Object> para = new HashMap<String,Object>();
		        	para.put("api", "Question.InviteCode.Send");
		        	para.put("mobile",tel);
		        	para.put("status",2);
		        	para.put("token",GlobalSettings.sToken);
		        	RequestTaskIntercept.requestIntercept(activity,"mf_test/handler.aspx", new RequestHandler(activity, new HandlerCallback() {
						
						@Override
						public void callback(Object data) {
							// A null response is ignored without any message.
							boolean isNull = CommonUtility.isNull(data);
							try {
								if(!isNull){
									JSONObject jsonObj = (JSONObject)data;
									if(CommonUtility.response200(jsonObj)){
										OAlert alert = new OAlert(activity);
										alert.setOK("确认");
										alert.setCancel("取消");
										alert.setTitle("邀请发送成功");
										alert.show();
										alert.setListener(new OAlert.OAlertListener() {
											
											@Override
											public boolean onOK(OAlert alert) {
												finish();
												return false;
											}
											
											@Override
											public boolean onCancel(OAlert alert) {
												return false;
											}
										});
									}else{
										// Codes other than 200, 2001 and 2002 show nothing; a
										// missing ResultCode throws, and the exception is only
										// printed.
										int code = jsonObj.getInt("ResultCode");
										if(code == 2001){
											CommonUtility.tip(activity,"您不是医生");
										}else if(code ==2002){
											CommonUtility.tip(activity,"您当前不接受邀请咨询");
										}
										
										
									}
								
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}), para);
			}
			break;

		default:
			break;
		}
	}
}
