/*
 * Creates a patient account and sends it an invite. A tap on the create button checks the typed
 * mobile number, then posts the "MR.User.Regist" API with the caller's uid, the number and the
 * global token through RequestTaskIntercept. On a 200 response an alert appears whose OK button
 * finishes the activity; any other response shows the server's ResultMessage.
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

public class InvitePatientFromBingliActivity extends BasicActivity {

	private EditText edit_tel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_patient_from_bingli);
		init();
		setNavTitle("创建患者账号");
		edit_tel = (EditText) findViewById(R.id.edit_tel);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_create_invite:
			final String tel = CommonUtility.getText(edit_tel);
			// An empty number shows a tip and no request is sent.
			if(CommonUtility.isNull(tel)){
				CommonUtility.tip(activity, "请输入手机号码");
			}else{
				 HashMap<String,Object> para = new HashMap<String,Object>();
		        	para.put("api", "MR.User.Regist");
		        	// The uid comes from the "identity_key" extra set by the caller.
		        	para.put("uid",getIntent().getStringExtra("identity_key"));
		        	para.put("mobile",tel);
		        	para.put("token",GlobalSettings.sToken);
		        	RequestTaskIntercept.requestIntercept(activity,"mf_test/handler.aspx", new RequestHandler(activity, new HandlerCallback() {

						@Override
						public void callback(Object data) {
							// A null response is ignored and nothing is shown.
							boolean isNull = CommonUtility.isNull(data);
							try {
								if(!isNull){
									JSONObject jsonObj = (JSONObject)data;
									if(CommonUtility.response200(jsonObj)){
										OAlert alert = new OAlert(activity);
										alert.setOK("确认");
										alert.setCancel("取消");
										alert.setTitle("患者邀请信息已发送");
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
										// Any non-200 result shows the server's own message; if
										// ResultMessage is missing, the exception is only printed.
										CommonUtility.tip(activity,jsonObj.getString("ResultMessage"));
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
