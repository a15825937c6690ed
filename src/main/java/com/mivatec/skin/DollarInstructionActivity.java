/*
 * Shows a fixed instructions layout under the nav title, with no data loading or actions of its
 * own.
 */
package com.mivatec.skin;

import android.os.Bundle;

import cn.weldevel.R;

import com.mivatec.skin.ui.BasicActivity;

/**
 * 优惠券使用说明（我的优惠页右上角“使用说明”）。
 */
public class DollarInstructionActivity extends BasicActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dollar_instruction);
		init();
		setNavTitle("使用说明");
	}
}
