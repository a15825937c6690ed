/*
 * Fills the phone and email rows from GlobalSettings and hides each row whose value fails
 * CommonUtility.isNull. Tapping a shown row opens the dialer or the mail app with that value.
 */
package com.mivatec.skin;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.weldevel.R;

import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;

/**
 * 关于我们：公司介绍图和联系方式。电话和邮箱是商城首页取回后放在 GlobalSettings.touchTel / touchEmal 的；
 * 点电话拨号，点邮箱写邮件，还没有取回的一项不显示。
 */
public class AboutUsActivity extends BasicActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		init();
		setNavTitle("关于我们");
		showContact(R.id.goto_touch_we_by_tel, R.id.mifu_company_tel, GlobalSettings.touchTel);
		showContact(R.id.goto_touch_we_by_email, R.id.mifu_company_email, GlobalSettings.touchEmal);
	}

	/**
	 * rowId is the tappable row that is hidden as a whole, and textId is the text inside it.
	 * Because a hidden row cannot be tapped, onClick only builds a tel: or mailto: address from a
	 * value that passed isNull.
	 */
	private void showContact(int rowId, int textId, String value) {
		if (CommonUtility.isNull(value)) {
			findViewById(rowId).setVisibility(View.GONE);
		} else {
			findViewById(textId, TextView.class).setText(value);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.goto_touch_we_by_tel) {
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + GlobalSettings.touchTel)));
		} else if (id == R.id.goto_touch_we_by_email) {
			startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + GlobalSettings.touchEmal)));
		} else {
			super.onClick(v);
		}
	}
}
