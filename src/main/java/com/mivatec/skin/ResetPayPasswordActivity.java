/*
 * Sets the payment password. It checks the password and its confirmation, then posts an
 * Account.SetPayPwd request carrying the stored session token and the SMS code from the launching
 * intent. On a 200 response it shows an alert whose OK button closes the second registration step
 * and this screen. On any other non-null response it shows the server's ResultMessage as a tip.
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

public class ResetPayPasswordActivity extends BasicActivity{
	private EditText edit_password,edit_confirm_password;
	private String sms_code ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_reset_pay_password);
		init();
		back.setVisibility(View.GONE);
		setNavTitle("支付密码设置");
		edit_password = (EditText) this.findViewById(R.id.edit_password);
		edit_confirm_password = (EditText) this.findViewById(R.id.edit_confirm_password);
		// Read once here and sent unchanged as ConfirmCode. It is null when the extra is absent.
		sms_code = this.getIntent().getStringExtra("identity_key_sms");
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_submit:
			final String password = edit_password.getText().toString();
			final String confirm_password = edit_confirm_password.getText().toString();
			// The checks run in order and only the first failing one shows a tip: empty password,
			// empty confirmation, length, then mismatch. For example, a 6-character password with
			// an empty confirmation gets the empty-confirmation tip.
			if(CommonUtility.isNull(password)){
				CommonUtility.tip(activity, "密码不能为空");
			}else if(CommonUtility.isNull(confirm_password)){
				CommonUtility.tip(activity, "确认密码不能为空");
			}else if(CommonUtility.isNull(password) || CommonUtility.isNull(confirm_password)){
				CommonUtility.tip(activity, "密码不能为空");
			}else if(password.length()<8 || password.length()>16){
				CommonUtility.tip(activity,"密码长度为8-18");
			}else if(password.equals(confirm_password)==false){
				CommonUtility.tip(activity, "两次密码输入不一致");
			}else{
				// The map is the whole request. The api entry names the server method, and the
				// other entries are its arguments, including the fixed ConfirmCodeType 2.
				HashMap<String, Object> params = new HashMap<String,Object>();
				params.put("api", "Account.SetPayPwd");
				params.put("PayPwd",password);
				params.put("token",GlobalSettings.sToken);
				params.put("ConfirmCode",sms_code);
				params.put("ConfirmCodeType",2);
				RequestTaskIntercept.requestIntercept(activity,"mf_test/handler.aspx",new RequestHandler(activity,new HandlerCallback() {
					@Override
					public void callback(Object result) {
						// A null result gives no feedback at all. A non-null result is cast
						// straight to JSONObject.
						if (CommonUtility.isNull(result) == false) {
							JSONObject value = (JSONObject) result;
							if (CommonUtility.response200(value)) {
								OAlert alert = new OAlert(activity);
								alert.setOK("确认");
								alert.setTitle("蜜肤支付密码设置成功");
								alert.show();
								alert.setListener(new OAlert.OAlertListener() {
									@Override
									public boolean onOK(OAlert alert) {
										// OK closes the second registration step by its simple
										// class name, then this screen.
										CommonUtility.finishActivityFromName(RegisterSecondStepActivity.class.getSimpleName());
										ResetPayPasswordActivity.this.finish();
										return false;
									}
									@Override
									public boolean onCancel(OAlert alert) {
										return false;
									}
								});
							}else {
								try {
									// getString throws if ResultMessage is missing; the catch then
									// only prints a stack trace and no tip appears.
									CommonUtility.tip(activity, value.getString("ResultMessage"));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						}
					}
				}), params);
			}
			break;
		}
	}
}
