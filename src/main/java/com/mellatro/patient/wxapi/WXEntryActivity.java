/*
 * Receives the result the WeChat SDK sends back to the app after a login or share request.
 * onCreate builds an IWXAPI for ShareWXUtils.APP_ID and passes the launching intent to
 * handleIntent, which calls onResp on this activity. onResp stores a login code in
 * LoginActivity.code. For a successful web-page share it also consumes the
 * GlobalSettings.isNavigate flag to report the share to the server once. The activity finishes
 * after every response.
 */
package com.mellatro.patient.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.o.app.ui.ODialog;

import com.soltazo.common.share.ShareWXUtils;
import com.soltazo.common.widget.LoadingView;
import com.mellatro.patient.R;
import com.mivatec.skin.CreateQuestionActivity;
import com.mivatec.skin.LoginActivity;
import com.mivatec.skin.net.SysShareCallBackTask;
import com.mivatec.skin.net.SysShareCallBackTask.SysShareCallBackRequest;
import com.mivatec.skin.net.SysShareCallBackTask.SysShareCallBackResponse;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

/**
 * 是分享的回调界面
 */
public class WXEntryActivity extends BasicActivity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, ShareWXUtils.APP_ID, false);
		// handleIntent runs only after api exists and dispatches to onReq or onResp on this
		// object; no layout is set, so the activity only serves to receive the callback.
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onResp(BaseResp resp) {
		// errCode 0 is the SDK's success code; any other code skips straight to finish.
		switch (resp.errCode) {
		case 0:
			try {
				// The cast succeeds only for a login response; for a share response the exception
				// is caught, so the share check below still runs.
				SendAuth.Resp res = (SendAuth.Resp) resp;
				LoginActivity.code = res.code;
			} catch (Exception e) {

			}
			// The SDK echoes back the transaction string of the original request, so only requests
			// tagged with "webpage" count as a share to report.
			if (resp.transaction != null && resp.transaction.contains("webpage")) {
				if (GlobalSettings.isNavigate) {
					// The flag is cleared before reporting, so each time it is set at most one
					// callback is sent, even if responses repeat.
					GlobalSettings.isNavigate = false;
					doShareCallBack();
				}
			}
			break;
		default:
			break;
		}
		finish();
	}

	@Override
	public void onReq(BaseReq req) {

	}

	/**
	 * Sends the session token to the share-callback endpoint by handing the task to add; the
	 * response changes nothing on screen.
	 */
	protected void doShareCallBack() {
		SysShareCallBackRequest req = new SysShareCallBackRequest();
		req.token = GlobalSettings.sToken;
		SysShareCallBackTask task = new SysShareCallBackTask();
		task.addListener(new NetTaskListener<SysShareCallBackRequest, SysShareCallBackResponse>() {

			@Override
			public void onComplete(
					INetTask<SysShareCallBackRequest, SysShareCallBackResponse> task,
					SysShareCallBackResponse response) {
				if (response != null && response.ResultCode == 200) {
				}
			}

			@Override
			public void onException(
					INetTask<SysShareCallBackRequest, SysShareCallBackResponse> task,
					Exception ex) {
			}

		});
		task.setRequest(req);
		add(task);
	}

	private void shareCallbackView() {
		// 视图
		final ODialog mDialog = new ODialog(getApplicationContext());
		mDialog.setWindowAnimations(R.style.DialogFromTopAnim);
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.dialog_sharecallback, null);
		View create_question = view.findViewById(R.id.create_question);
		create_question.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(getContext(), CreateQuestionActivity.class);
				startActivity(it);
				LoadingView.hide(WXEntryActivity.this);
				mDialog.dismiss();
			}
		});
		mDialog.setContentView(view);
		// 显示
		mDialog.show();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this.getContext());
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this.getContext());
	}

}
