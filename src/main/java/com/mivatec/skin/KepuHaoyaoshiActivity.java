/*
 * Opens a remote drug search page inside a WebView for the search key passed as the seekKey extra.
 * onCreate builds a signed query from the user id, fixed client fields and the key, turns on
 * JavaScript, zoom and database storage with file access off, and loads the page. Links followed
 * in the page load in the same WebView, and the back key walks back through its history before
 * leaving the screen.
 */
package com.mivatec.skin;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.weldevel.R;

import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.smiiler.skin.haoyaoshi.ParamsEncrypt;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class KepuHaoyaoshiActivity extends BasicActivity
{
	private WebView goto_haoyaoshi;
	private ProgressBar progress;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goto_haoyaoshi_view);
		init();
		goto_haoyaoshi = findViewById(R.id.goto_haoyaoshi, WebView.class);
		// 移除系统注入的 searchBoxJavaBridge_ 接口
		goto_haoyaoshi.removeJavascriptInterface("searchBoxJavaBridge_");
		progress = findViewById(R.id.progress_bar, ProgressBar.class);
		String seekKey = getIntent().getStringExtra("seekKey");
		progress.setVisibility(View.VISIBLE);

		// Without seekKey nothing is loaded and the progress bar stays visible.
		if (seekKey != null)
		{
			String method_client = "register";
			String openId = GlobalSettings.sUid + "";// 用户ID编号，当前
			String fd_uuid = "mfyl";
			String UserState = 1 + "";
			String entrance = GlobalSettings.orderInterface;// 入口
			// Each value is wrapped in a one-element String array because
			// ParamsEncrypt.generateSign takes a Map<String, String[]>.
			Map<String, String[]> params = new HashMap<String, String[]>();
			params.put("method", new String[]
			{ method_client });
			params.put("openId", new String[]
			{ openId });
			params.put("fd_uuid", new String[]
			{ fd_uuid });
			params.put("UserState", new String[]
			{ UserState });
			params.put("seekKey", new String[]
			{ seekKey });
			params.put("entrance", new String[]
			{ "goodsSeekDetails" });

			String sign = ParamsEncrypt.generateSign(GlobalSettings.secretKey, GlobalSettings.orderInterface, params);
			// Only seekKey, entrance and sign are URL-encoded; the other values are fixed strings
			// and the user id.
			String url = "http://api.ehaoyao.com/webrGoodsList.do?method=" + method_client + "&openId=" + openId + "&UserState=" + UserState + "&fd_uuid="
					+ fd_uuid + "&seekKey=" + encodeParam(seekKey) + "&entrance=" + encodeParam(entrance) + "&sign=" + encodeParam(sign);
			WebSettings ws = goto_haoyaoshi.getSettings();
			ws.setJavaScriptEnabled(true);
			ws.setJavaScriptCanOpenWindowsAutomatically(true);
			ws.setAllowFileAccess(false);// 设置禁止访问文件数据
			ws.setSupportZoom(true);
			ws.setBuiltInZoomControls(true);// 设置显示缩放按钮
			ws.setJavaScriptCanOpenWindowsAutomatically(true);
			ws.setDatabaseEnabled(true);
			goto_haoyaoshi.setWebChromeClient(new WebChromeClient());
			goto_haoyaoshi.loadUrl(url);
			goto_haoyaoshi.setWebViewClient(new WebViewClient()
			{
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url)
				{
					// The progress bar is hidden on the first link the page follows, not when the
					// first page finishes loading.
					progress.setVisibility(View.GONE);
					view.loadUrl(url);
					// Returning true after loadUrl keeps the navigation inside this WebView
					// instead of passing it to another app.
					return true;
				}
			});
		}
	}

	/**
	 * Returns an empty string for null so the query still carries the parameter name. UTF-8
	 * support is required of every Java platform, so the IllegalStateException marks a case that
	 * cannot occur.
	 */
	private static String encodeParam(String value)
	{
		if (value == null)
		{
			return "";
		}
		try
		{
			return URLEncoder.encode(value, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back first pops the WebView history; with no history it closes through onBackPressed,
		// and every path except the history pop returns false.
		if (goto_haoyaoshi.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK)
		{
			goto_haoyaoshi.goBack();
			return true;
		}
		else if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			this.onBackPressed();
		}
		return false;
	}
}
