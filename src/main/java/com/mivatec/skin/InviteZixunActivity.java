/*
 * Checks an invite code the patient enters against one doctor and, when the server confirms it,
 * moves on to Cost2DoctorActivity. The doctor arrives as a JSON string extra; its Name fills the
 * button's format text and its Uid goes into the Question.InviteCode.Check request. The code and
 * the same doctor JSON are forwarded to the next screen.
 */
package com.mivatec.skin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.weldevel.R;

import com.soltazo.common.handler.RequestHandler;
import com.soltazo.common.handler.callback.HandlerCallback;
import com.mivatec.skin.intercept.RequestTaskIntercept;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.utils.CommonUtility;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteZixunActivity extends BasicActivity
{
	private EditText mEditInviteCode;
	private Button mBtnInviteZixun;
	JSONObject doctorInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_zixun);
		mEditInviteCode = (EditText) findViewById(R.id.edit_invite_code);
		mBtnInviteZixun = (Button) findViewById(R.id.btn_invite_zixun);

		init();
		setNavTitle("受邀患者咨询");
		try
		{
			// If the extra is missing or not valid JSON, the exception is caught and the button
			// keeps its layout text.
			String identity_key =  getIntent().getStringExtra("identity_key");
			doctorInfo = new JSONObject(identity_key);
			// The button's own text is used as the format pattern, so a %s in the layout text is
			// replaced by the doctor's name.
			mBtnInviteZixun.setText(String.format(CommonUtility.getText(mBtnInviteZixun), doctorInfo.getString("Name")));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view)
	{
		super.onClick(view);
		switch (view.getId())
		{
		case R.id.btn_invite_zixun:
			// Final so the callback below can forward the same code to the next screen.
			final String code = CommonUtility.getText(mEditInviteCode);
			if(CommonUtility.isNull(code)){
				CommonUtility.tip(activity, "请输入邀请码");
			}else{
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("api", "Question.InviteCode.Check");
				params.put("Invite_Code", code);
				try
				{
					// If the doctor JSON has no Uid, the request goes out without Doctor_Uid.
					params.put("Doctor_Uid", doctorInfo.getString("Uid"));
				}
				catch (JSONException e1)
				{
					e1.printStackTrace();
				}
				RequestTaskIntercept.requestIntercept(activity, "mf_test/handler.aspx", new RequestHandler(activity, new HandlerCallback()
				{
					
					@Override
					public void callback(Object object)
					{
						if (CommonUtility.isNull(object))
						{
							return;
						}
						
						try
						{
							JSONObject jobjResult = (JSONObject) object;
							if (CommonUtility.response200(jobjResult))
							{
								// Res of 1 means the code exists; any other value shows the
								// not-found tip, and a non-200 response shows nothing.
								if (jobjResult.getInt("Res") == 1)
								{
									Intent intent = new Intent(activity, Cost2DoctorActivity.class);
									intent.putExtra("identity_key_1", code);
									intent.putExtra("identity_key", doctorInfo.toString());
									startActivity(intent);
								}
								else
								{
									CommonUtility.tip(activity, "您输入的邀请码不存在");
								}
								
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}), params);
			}
			
			break;
		}
	}
}
