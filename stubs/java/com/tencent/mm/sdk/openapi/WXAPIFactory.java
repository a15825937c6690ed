package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the WeChat open SDK's WXAPIFactory (sign-in, share, payment service; not rebuilt).
 * WeChat counts as installed and new enough. Every request sent is kept in SENT; nothing answers
 * it until a test calls answer(resp), which starts the app's wxapi.WXPayEntryActivity (a PayResp)
 * or wxapi.WXEntryActivity (any other answer) with the answer in the intent, where handleIntent
 * hands it to onResp.
 */
public class WXAPIFactory {

	private static final String EXTRA_RESP = "_wxapi_resp";

	/** Every request sent through an IWXAPI, oldest first. */
	public static final List<BaseReq> SENT = new ArrayList<BaseReq>();

	private static Context sContext;

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		sContext = context.getApplicationContext();
		return new WXAPI();
	}

	/**
	 * Answers the last request as WeChat would: a null transaction becomes the last request's.
	 * Starts <package>.wxapi.WXPayEntryActivity for a PayResp, else <package>.wxapi.WXEntryActivity,
	 * and returns the intent it was started with (null when no IWXAPI was made yet).
	 */
	public static Intent answer(BaseResp resp) {
		if (sContext == null) {
			return null;
		}
		synchronized (SENT) {
			if (resp.transaction == null && !SENT.isEmpty()) {
				resp.transaction = SENT.get(SENT.size() - 1).transaction;
			}
		}
		String pkg = sContext.getPackageName();
		Intent intent = new Intent();
		intent.setClassName(pkg, pkg + (resp instanceof PayResp ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity"));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(EXTRA_RESP, resp);
		sContext.startActivity(intent);
		return intent;
	}

	private static class WXAPI implements IWXAPI {

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean isWXAppInstalled() {
			return true;
		}

		@Override
		public boolean isWXAppSupportAPI() {
			return true;
		}

		@Override
		public int getWXAppSupportAPI() {
			return 0x22000001;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			synchronized (SENT) {
				SENT.add(req);
			}
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			Object resp = intent == null ? null : intent.getSerializableExtra(EXTRA_RESP);
			if (!(resp instanceof BaseResp)) {
				return false;
			}
			handler.onResp((BaseResp) resp);
			return true;
		}
	}
}
