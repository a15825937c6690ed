/*
 * Wraps the WeChat SDK's API object in one lazily made instance that registers the app id once and
 * sends web page messages. APP_ID must be set before getInstance first runs, because the
 * constructor creates and registers the API with it. share2WXWEB builds a message with a title, a
 * description and a thumbnail of 100 by 100 px, and sends it to a chat or to moments.
 */
package com.soltazo.common.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.soltazo.common.utils.CommonUtility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Shares web pages to WeChat. The answer comes back through the app's wxapi.WXEntryActivity, with
 * a transaction that starts with "webpage".
 */
public class ShareWXUtils {

	/** WeChat app id and secret, set at start-up; also used for sign-in and payment. */
	public static String APP_ID;
	public static String APP_SECRET;

	/**
	 * Must be called before the first getInstance, because APP_ID is read when the API is made.
	 */
	public static void setWXAPPID(String wxAppId) {
		APP_ID = wxAppId;
	}

	public static void setWXAPPSECRET(String wxAppSecret) {
		APP_SECRET = wxAppSecret;
	}

	private static final int THUMB_SIZE = 100;

	private Context context;
	private static ShareWXUtils shareUtils;
	private IWXAPI api;

	public ShareWXUtils(Context context) {
		// The application context is kept, so the single instance holds no activity.
		this.context = context.getApplicationContext();
		// The third argument turns on the SDK's app-signature check.
		api = WXAPIFactory.createWXAPI(this.context, APP_ID, true);
		api.registerApp(APP_ID);
	}

	/** The first context passed is kept; later contexts are ignored. */
	public static ShareWXUtils getInstance(Context context) {
		// Only the first call creates and registers the API.
		if (CommonUtility.isNull(shareUtils)) {
			shareUtils = new ShareWXUtils(context);
		}
		return shareUtils;
	}

	/**
	 * Shares a web page to a WeChat chat, or to moments when toTimeline.
	 *
	 * @param title shown as its text (toString())
	 * @param description shown as its text (toString())
	 * @param iconResId the picture shown when thumb is null
	 * @param thumb the picture shown, or null
	 */
	public void share2WXWEB(String url, Object title, Object description, boolean toTimeline, int iconResId,
			Bitmap thumb) {
		WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(url));
		// title and description must not be null, because toString() is called on them.
		msg.title = title.toString();
		msg.description = description.toString();
		// Falls back to the resource icon. If that cannot be decoded, decodeResource gives null
		// and no thumbnail is set.
		Bitmap picture = thumb != null ? thumb : BitmapFactory.decodeResource(context.getResources(), iconResId);
		if (picture != null) {
			// The picture is scaled to 100 by 100 px whatever its shape, so a non-square picture
			// is stretched.
			msg.setThumbImage(Bitmap.createScaledBitmap(picture, THUMB_SIZE, THUMB_SIZE, true));
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The "webpage" prefix lets the reply handler recognise share replies, and the millisecond
		// time tells one share from another.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		// The timeline scene posts to moments; the session scene sends to a single chat.
		req.scene = toTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}
}
