/*
 * Receives the WeChat payment result. onCreate hands the launching intent to the SDK, and onResp
 * stores the result code where the paying screens read it, then closes this screen.
 */
package com.mellatro.patient.wxapi;

import android.os.Bundle;

import com.soltazo.common.share.ShareWXUtils;
import com.mivatec.skin.ChongzhiActivity;
import com.mivatec.skin.CostOrReward2DoctorActivity;
import com.mivatec.skin.ui.BasicActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 是微信支付的回调界面
 */
public class WXPayEntryActivity extends BasicActivity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, ShareWXUtils.APP_ID, false);
		// handleIntent reads the intent and dispatches it to onResp or onReq of the handler
		// passed, here this activity.
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onResp(BaseResp resp) {
		// 支付结果，充值、咨询费和订单支付的界面在onResume中读取
		CostOrReward2DoctorActivity.CODE = ChongzhiActivity.CODE = resp.errCode;
		finish();
	}

	@Override
	public void onReq(BaseReq req) {

	}
}
