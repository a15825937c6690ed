/*
 * Keeps one Weibo share API, made from APP_KEY on the first getInstance and registered once, and
 * sends web page posts through it. A caller builds the page with getWebpageObj and passes it to
 * share. share wraps the page in a multi-message request and throws if the SDK does not take it.
 * APP_KEY must be set through setWeiboAPPID before the first getInstance.
 */
package com.soltazo.common.share;

import android.content.Context;
import android.graphics.Bitmap;

import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.exception.WeiboShareException;
import com.soltazo.common.utils.CommonUtility;

import java.util.UUID;

/**
 * Shares web pages to Weibo.
 */
public class ShareWeiboUtils {

	private static String APP_KEY;

	/**
	 * Must be called before the first getInstance, because APP_KEY is read when the API is made.
	 */
	public static void setWeiboAPPID(String weiboAppKey) {
		APP_KEY = weiboAppKey;
	}

	private static ShareWeiboUtils shareUtils;
	private IWeiboShareAPI mWeiboShareAPI;

	public ShareWeiboUtils(Context context) {
		// The application context is used, so the single instance holds no activity.
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context.getApplicationContext(), APP_KEY);
		mWeiboShareAPI.registerApp();
	}

	/** The first context passed is kept; later contexts are ignored. */
	public static ShareWeiboUtils getInstance(Context context) {
		if (CommonUtility.isNull(shareUtils)) {
			shareUtils = new ShareWeiboUtils(context);
		}
		return shareUtils;
	}

	/**
	 * A web page to share.
	 *
	 * @param title shown as its text (toString())
	 * @param description shown as its text (toString()), also the text of the post
	 * @param thumb the picture shown, or null
	 */
	public WebpageObject getWebpageObj(Object title, Object description, Bitmap thumb, String url) {
		WebpageObject object = new WebpageObject();
		// A random UUID gives each shared page its own id.
		object.identify = UUID.randomUUID().toString();
		object.title = title.toString();
		object.description = description.toString();
		if (thumb != null) {
			object.setThumbImage(thumb);
		}
		object.actionUrl = url;
		// The description is also the default text of the post.
		object.defaultText = description.toString();
		return object;
	}

	/** Sends the web page to Weibo; throws when Weibo does not take the request. */
	public void share(WebpageObject webpageObject) throws WeiboShareException {
		WeiboMultiMessage message = new WeiboMultiMessage();
		message.mediaObject = webpageObject;
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// The current millisecond serves as the request's transaction id.
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = message;
		// A false result from sendRequest becomes a WeiboShareException, so callers handle a
		// single kind of failure.
		if (!mWeiboShareAPI.sendRequest(request)) {
			throw new WeiboShareException("Weibo did not take the share request");
		}
	}
}
