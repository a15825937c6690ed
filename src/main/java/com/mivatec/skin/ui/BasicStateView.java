/*
 * Gives the app's state pages a shared progress field. A subclass sets its content first and then
 * calls init, which looks up the loading indicator once. After that the subclass can show or hide
 * it without a lookup of its own.
 */
package com.mivatec.skin.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cn.o.app.ui.OStateView;
import cn.weldevel.R;

/**
 * Base of the app's pages shown in an OStateViewFrame (the symptom tabs, the personal page).
 */
public class BasicStateView extends OStateView {

	/** The page's loading indicator (R.id.progress_bar), found by init(). */
	protected View progress;

	public BasicStateView(Context context) {
		super(context);
	}

	public BasicStateView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BasicStateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Call after setContentView; progress stays null when the layout has no progress_bar.
	 */
	protected void init() {
		progress = findViewById(R.id.progress_bar);
	}
}
