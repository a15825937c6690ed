/*
 * Sets the nav title from the "title" extra, keeping the default when it is absent, and loads the
 * "url" extra into the WebView.
 */
package com.mellatro.patient;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.utils.CommonUtility;

/**
 * 症状科普详情：以症状名为标题，在页面内打开症状的介绍网页（extra "url"、"title"）。
 */
public class SymptomInfoActivity extends BasicActivity {
	WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_symptom_pation_info);
		init();
		String title = getIntent().getStringExtra("title");
		if (title != null) {
			setNavTitle(title);
		}
		mWebView = findViewById(R.id.info_webview, WebView.class);
		CommonUtility.loadWebView(mWebView, getIntent().getStringExtra("url"));
		// Returning true after loadUrl keeps every link clicked in the page inside this same
		// WebView rather than handing it to another app.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
	}
}
