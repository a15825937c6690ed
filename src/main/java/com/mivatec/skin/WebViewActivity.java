/*
 * Opens a WebView whose title and content come from two intent extras. Content that starts with
 * "http" after trimming is loaded as a page through CommonUtility; any other text is rendered as
 * an HTML string.
 */
package com.mivatec.skin;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.weldevel.R;

import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.utils.CommonUtility;

/**
 * 网页详情：identity_key_2 为标题；identity_key_1 为网址时打开该网页，否则当作 HTML 正文显示
 * （如治疗项目的介绍）。
 */
public class WebViewActivity extends BasicActivity {
	WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pdfview);
		init();
		String content = getIntent().getStringExtra("identity_key_1");
		String title = getIntent().getStringExtra("identity_key_2");
		if (!CommonUtility.isNull(title)) {
			setNavTitle(title);
		}
		mWebView = findViewById(R.id.webView, WebView.class);
		// Returning true after loadUrl keeps clicked links inside this same WebView.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		// With no content the page stays blank, though the title and the client are already set.
		if (CommonUtility.isNull(content)) {
			return;
		}
		if (content.trim().startsWith("http")) {
			CommonUtility.loadWebView(mWebView, content.trim());
		} else {
			// The string is shown as UTF-8 text/html, with no base URL and no history URL.
			mWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
		}
	}
}
