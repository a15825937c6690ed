/*
 * Starts raw server requests through one static helper. Both overloads end in a new RequestTask
 * built for each call and executed with the params as given. The shorter form always asks for the
 * loading view.
 */
package com.mivatec.skin.intercept;

import android.content.Context;

import com.soltazo.common.handler.RequestHandler;
import com.soltazo.common.task.RequestTask;

import java.util.Map;

/**
 * The one entry point for the app's raw requests: runs a RequestTask with the params.
 */
public class RequestTaskIntercept {

	/**
	 * Runs the request with LoadingView shown over ctx until the reply is there.
	 */
	public static void requestIntercept(Context ctx, String url, RequestHandler handler, Map<String, Object> params) {
		requestIntercept(ctx, url, handler, true, params);
	}

	/**
	 * @param url relative to the server's request path (such as "mf_test/handler.aspx") or absolute
	 * @param handler receives the reply; null when nobody waits for it
	 * @param showDialog whether LoadingView is shown over ctx until the reply is there
	 */
	public static void requestIntercept(Context ctx, String url, RequestHandler handler, boolean showDialog,
			Map<String, Object> params) {
		new RequestTask(ctx, url, handler, showDialog).execute(params);
	}
}
