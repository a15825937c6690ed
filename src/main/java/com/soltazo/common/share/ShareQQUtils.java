/*
 * Wraps the Tencent SDK to share a link to QQ. The static APP_ID must be set through setQQAPPID
 * before the first instance is built, because the constructor passes it to Tencent.createInstance
 * once. getInstance caches the first instance it creates, so later calls reuse that instance's
 * context. share only reaches QQ when that context is an Activity. On success it forwards the SDK
 * result to the callback registered through setOnCompleteCallBack.
 */
package com.soltazo.common.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.soltazo.common.utils.CommonUtility;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class ShareQQUtils {
	
	private static String APP_ID;
	
	public static void setQQAPPID(String qqAppId) {
        APP_ID = qqAppId;
    }
	
	private Context context;
	private static ShareQQUtils shareUtils;
	private Tencent mTencent;	
	private ShareCallBack mOnCompleteCallBack;
	
	public ShareQQUtils(Context context) {
		this.context = context;
		// The application context goes to the SDK, while the original context is kept for the
		// Activity check in share.
		mTencent = Tencent.createInstance(APP_ID, context.getApplicationContext());
	}
	
	public static ShareQQUtils getInstance(Context context) {
		// A context passed on a later call is ignored once an instance exists.
		if(CommonUtility.isNull(shareUtils)) {
			shareUtils = new ShareQQUtils(context);
		}
		return shareUtils;
	}
	
	public Tencent getTencent() {
		return mTencent;
	}
	
	public void setOnCompleteCallBack(ShareCallBack onActivityResultCallBack) {
		mOnCompleteCallBack = onActivityResultCallBack;
	}
	
	public void share(final String url, final Object title, final Object summary) {
		Bundle params = new Bundle();
		params.putString("targetUrl", url);
		// Both title and summary must be non-null, because toString is called on each.
		params.putString("title", title.toString());
		// Every share carries this same fixed image URL.
		params.putString("imageUrl", "http://www.share-host.example/images/pa3@2X.png");
		params.putString("summary", summary.toString());
		// With any other context, such as a Service, the method returns without sharing and no
		// callback fires.
		if(context instanceof Activity) {
			mTencent.shareToQQ((Activity)context, params, new IUiListener() {
				
				@Override
				public void onError(UiError e) {}
				
				@Override
				public void onComplete(Object object) {
					if(mOnCompleteCallBack == null) return;
					mOnCompleteCallBack.callback(object);
				}
				
				@Override
				public void onCancel() {}
			});
		}
	}
	
}
