package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Getui push SDK's PushManager (push service; not rebuilt). No push server: a test
 * or the stand-in backend delivers a client id or a payload with deliverClientId / deliverPayload,
 * which reach the app's receiver of "com.igexin.sdk.action.MESSAGE" as Getui's broadcast does
 * (bundle "action" 10002 with "clientid", 10001 with the "payload" bytes).
 */
public class PushManager {

	public static final String ACTION_MESSAGE = "com.igexin.sdk.action.MESSAGE";

	private static final PushManager sInstance = new PushManager();

	private Context mContext;

	private String mClientId;

	public static PushManager getInstance() {
		return sInstance;
	}

	/**
	 * Only keeps the application context; Getui's initialize also starts its push service, which
	 * this stub does not have.
	 */
	public void initialize(Context context) {
		mContext = context.getApplicationContext();
	}

	/** The client id delivered last, null before one was. */
	public String getClientid(Context context) {
		return mClientId;
	}

	/** Gives the app its client id. Returns false when initialize was not called yet. */
	public static boolean deliverClientId(String clientId) {
		sInstance.mClientId = clientId;
		Bundle bundle = new Bundle();
		bundle.putInt("action", 10002);
		bundle.putString("clientid", clientId);
		return sInstance.send(bundle);
	}

	/** Pushes a pass-through message. Returns false when initialize was not called yet. */
	public static boolean deliverPayload(byte[] payload) {
		Bundle bundle = new Bundle();
		bundle.putInt("action", 10001);
		bundle.putByteArray("payload", payload);
		return sInstance.send(bundle);
	}

	private boolean send(Bundle bundle) {
		Context context = mContext;
		if (context == null) {
			return false;
		}
		Intent intent = new Intent(ACTION_MESSAGE);
		intent.setPackage(context.getPackageName());
		intent.putExtras(bundle);
		context.sendBroadcast(intent);
		return true;
	}
}
