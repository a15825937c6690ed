/*
 * Inflates the statement layout, runs BasicActivity's init, and then sets the nav title.
 */
package com.mivatec.skin;

import android.os.Bundle;

import cn.weldevel.R;

import com.mivatec.skin.ui.BasicActivity;

/**
 * 声明：使用条款与隐私声明（一张说明图）。
 */
public class ShengmingActivity extends BasicActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shengming);
		init();
		setNavTitle("声明");
	}
}
