/*
 * This is the last step of a flow that either registers a user by phone number or sets that user's
 * password. It reads the phone number, SMS code and an int mode from the launching intent, checks
 * the two password fields, and sends one of two network tasks. Mode 1 or 2 sends a set-password
 * request; on success it calls CommonUtility.finish and opens the login screen. Any other mode
 * registers the user, keeps the returned token, uid and user object in GlobalSettings, and opens
 * the profile editor. The back button closes this screen and the first and second registration
 * steps.
 */
package com.mivatec.skin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.weldevel.R;

import com.mivatec.skin.net.UserRegistTask;
import com.mivatec.skin.net.UserSetPwdTask;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;

public class RegisterThirdStepActivity extends BasicActivity{
	private EditText edit_password,mPasswordSure;
	private Button btn_submit;
	/**
	 * Both come from the launching intent. Submit sends nothing while CommonUtility.isNull reports
	 * either one as missing.
	 */
	private String tel,sms_code;
	//identity_key:telStr
	//identity_key_1:identity
	//identity_key_sms:code
	private int identity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_register_3);
		init();
		setNavTitle("设置密码");
		setNavLeftBtnNoDrawable();
		// Defaults to 0 when the extra is absent, and 0 falls into the registration branch on
		// submit.
		identity = this.getIntent().getIntExtra("identity_key_1", 0);
		tel = this.getIntent().getStringExtra("identity_key");
		sms_code = this.getIntent().getStringExtra("identity_key_sms");
		edit_password = (EditText) this.findViewById(R.id.edit_password);
		mPasswordSure = (EditText) this.findViewById(R.id.edit_password_sure);
		btn_submit = (Button) this.findViewById(R.id.btn_submit);
		//如果是设置密码或者忘记密码功能 则第三步显示的按钮是“提交”
		if (identity ==2 || identity == 1) {
			btn_submit.setText("提交");
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_submit:	
			String passwordStr = edit_password.getText().toString();
			String send_password = mPasswordSure.getText().toString();
			// This runs before the password rules, so a missing phone number or code gives the
			// generic failure toast even when the passwords are valid.
			if(CommonUtility.isNull(tel) || CommonUtility.isNull(sms_code) ){
				this.toast("操作失败");
			}else{
				// The bounds are inclusive and apply to the first field only: 8 or 16 characters
				// pass, 7 or 17 are rejected. The confirmation only has to match.
				if(passwordStr.length()<8 || passwordStr.length()>16){
					CommonUtility.tip(RegisterThirdStepActivity.this, "8-16位数字、字母、下划线");
				}else if(passwordStr.equals(send_password)==false){	// 必须使用equals比较字符串，==仅仅判断两个引用是否指向同一个实例，而不是判断两个字符串的值是否相等
					CommonUtility.tip(RegisterThirdStepActivity.this, "密码和确认密码不一致");
				}else if(identity==2 || identity ==1){	//设置密码 或者 忘记密码
					UserSetPwdTask.UserSetPwdRequest request = new UserSetPwdTask.UserSetPwdRequest();
					request.mobile = tel;
					request.pwd = passwordStr;
					request.confirmCode = sms_code;
					UserSetPwdTask task = new UserSetPwdTask();
					task.setRequest(request);
					task.addListener(new NetTaskListener<UserSetPwdTask.UserSetPwdRequest, UserSetPwdTask.UserSetPwdResponse>() {
						@Override
						public void onException(
								INetTask<UserSetPwdTask.UserSetPwdRequest, UserSetPwdTask.UserSetPwdResponse> task,
								Exception e) {
							toast(R.string.server_unavailable);
						}
						@Override
						public void onComplete(
								INetTask<UserSetPwdTask.UserSetPwdRequest, UserSetPwdTask.UserSetPwdResponse> task,
								UserSetPwdTask.UserSetPwdResponse response) {
							// Any result code other than 200 counts as failure, and nothing else
							// in the response is read.
							if (response.ResultCode != 200) {
								toast("操作失败");
							}else{
								// CommonUtility.finish runs before the login screen is started.
								CommonUtility.finish();
								startActivity(new Intent(getContext(),LoginActivity.class));
								toast("密码设置成功");
							}
						}
					});
					add(task);
				}else{
					UserRegistTask.UserRegistRequest request = new UserRegistTask.UserRegistRequest();
					request.mobile = tel;
					request.pwd = passwordStr;
					request.confirmCode = sms_code;
					UserRegistTask task = new UserRegistTask();
					task.setRequest(request);
					task.addListener(new NetTaskListener<UserRegistTask.UserRegistRequest, UserRegistTask.UserRegistResponse>() {
						@Override
						public void onException(INetTask<UserRegistTask.UserRegistRequest, UserRegistTask.UserRegistResponse> task, Exception e) {
							toast(R.string.server_unavailable);
						}
						@Override
						public void onComplete(INetTask<UserRegistTask.UserRegistRequest, UserRegistTask.UserRegistResponse> task, UserRegistTask.UserRegistResponse response) {
							if (response.ResultCode != 200) {
								toast("操作失败");
							}else{
								 // Token, uid and the full user object go into static
								 // GlobalSettings fields. The token is also handed to
								 // setUserStoken with this activity as the context.
								 GlobalSettings.sToken = response.Res.Token;
								 GlobalSettings.sUid = response.Res.Uid;
								 GlobalSettings.sUser = response.Res;
								 GlobalSettings.setUserStoken(RegisterThirdStepActivity.this, GlobalSettings.sToken);
								 Intent intent = new Intent(getContext(),PatientProfileEditActivity.class);
								 // Passes true under identity_key. Unlike the set-password branch,
								 // this branch does not finish any screen.
								 intent.putExtra("identity_key", true);
								 startActivity(intent);
							}
						}
					});
					add(task);
					
				}				
			}
			
		break;
		case R.id.btn_left:	
			// Finishes this screen, then the two earlier steps by their simple class names, so
			// back leaves the whole registration flow.
			finish();
			CommonUtility.finishActivityFromName(RegisterFirstStepActivity.class.getSimpleName());
			CommonUtility.finishActivityFromName(RegisterSecondStepActivity.class.getSimpleName());
		break;
			
		}
	}
	
	
	
}
