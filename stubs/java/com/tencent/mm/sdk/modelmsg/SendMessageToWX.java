package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat open SDK's SendMessageToWX (share; not rebuilt): the request that shares
 * a message to a chat or to moments.
 */
public class SendMessageToWX {

	public static class Req extends BaseReq {

		public static final int WXSceneSession = 0;

		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;

		public int scene;
	}
}
