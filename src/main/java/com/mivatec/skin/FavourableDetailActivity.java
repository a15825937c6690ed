/*
 * Shows the plan's HTML page in a `WebView` sized to fill the space above a bottom bar of buttons,
 * plus a line with the number of friends the user has invited. That number is fetched on a
 * background thread on every resume, passed to the UI thread through `mHandler` for display, and
 * kept in `mNum` for the detail click. The share buttons and the detail link need a logged-in
 * user; otherwise the login screen opens.
 */
package com.mivatec.skin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.weldevel.R;

import com.soltazo.common.share.ShareWXUtils;
import com.soltazo.common.utils.CommonUtility;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;

import org.json.JSONException;
import org.json.JSONObject;

public class FavourableDetailActivity extends BasicActivity {
	WebView webView;
	String html5 = "http://www.app.example/Public/h5pages/dollarPlan.htm";
	TextView mViewDetail;
	int mScreenHeigh;
	FrameLayout mParent;
	LinearLayout mBottomView;

	String mNum;
	String mTip = "我已邀请%s位好友，查看奖励";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favourable_detail);
		this.init();
		this.setNavTitle("美金计划");
		mViewDetail = (TextView) findViewById(R.id.view_favourable_detail);
		webView = (WebView) findViewById(R.id.webView);
		mBottomView = (LinearLayout) findViewById(R.id.btn_parent);
		mScreenHeigh = CommonUtility.getScreenHeight(this);
		mParent = (FrameLayout) findViewById(R.id.view_parent);
		// Measuring with 0, which is `MeasureSpec.UNSPECIFIED`, gives the bar a measured height
		// before layout, so `onPageFinished` can use it.
		mBottomView.measure(0, 0);
		final int[] loc = new int[2];
		com.mivatec.skin.utils.CommonUtility.loadWebView(webView, html5);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				mParent.getLocationOnScreen(loc);
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) webView.getLayoutParams();
				// Fills from the parent's top on screen down to the bar. For example, a 1920
				// screen, parent top 210 and bar 160 give 1550.
				params.height = mScreenHeigh - loc[1] - mBottomView.getMeasuredHeight();
				webView.setLayoutParams(params);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadFriendsNum();
	}

	private void loadFriendsNum() {
		// The HTTP call runs off the main thread. The result goes back through `mHandler`, which
		// was created on the main thread and so updates views there.
		new Thread() {
			@Override
			public void run() {
				if (GlobalSettings.sToken != null) {
					String funsUrl = "http://www.app.example/Conpon/Conpon/myInvitationCount/uid/" + GlobalSettings.sUid;
					String str = com.mivatec.skin.utils.CommonUtility.getConnectionReturnString(funsUrl);
					try {
						JSONObject obj = new JSONObject(str);
						String num = obj.getString("value");
						Message msg = new Message();
						msg.obj = num;
						// Written on the worker thread and read later in `onClick` to decide
						// whether the friend list opens.
						mNum = num;
						mHandler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		switch (id) {
		case R.id.btn_left:
			break;
		default:
			// Every view other than the back button goes through this login check.
			if (GlobalSettings.sToken != null && GlobalSettings.sUser != null) {
				String url = "http://www.app.example/Conpon/Conpon/authorize/uid/" + GlobalSettings.sUid + "/clientid/"
						+ GlobalSettings.getClientId(this);
				String title = "蜜肤“美金”计划，送你10元美丽基金";
				String desc = "快来领取你的“美金”红包，三甲医院皮肤专家随便问，健康肌肤送给你";
				// The two share buttons differ only in the boolean passed as the fourth argument.
				if (id == R.id.share_friend)
					ShareWXUtils.getInstance(getContext()).share2WXWEB(url, title, desc, true, R.drawable.favourable_share, null);
				else if (id == R.id.share_friendonline)
					ShareWXUtils.getInstance(getContext()).share2WXWEB(url, title, desc, false, R.drawable.favourable_share, null);
				else if (id == R.id.view_favourable_detail) {
					try {
						// When `mNum` is still null or not a number, the parse throws, the
						// exception is swallowed, and nothing opens. The list only opens for a
						// count above 0.
						int num = Integer.parseInt(mNum);
						if (num > 0) {
							Intent i = new Intent(this, FavourableFriendsListActivity.class);
							i.putExtra("identity_key", mNum);
							startActivity(i);
						}
					} catch (Exception e) {
					}
				}
			} else {
				startActivity(new Intent(getContext(), LoginActivity.class));
			}

			break;
		}
	}

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			String num = (String) msg.obj;
			String str = String.format(mTip, num);
			SpannableStringBuilder style = new SpannableStringBuilder(str);
			// The first four characters of `mTip` come before `%s`, so the red span covers exactly
			// the inserted count; for example, "12" colours indices 4 to 6.
			style.setSpan(new ForegroundColorSpan(0xffff0000), 4, 4 + num.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			mViewDetail.setText(style);
		};
	};
}
