/*
 * A Switch subclass that adds nothing, so a layout can name it while it behaves exactly like
 * Switch; the three constructors pass straight through.
 */
package com.mivatec.skin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * An on/off switch; checking it or sliding it reports through the usual
 * OnCheckedChangeListener.
 */
public class SwitchButton extends Switch {

	public SwitchButton(Context context) {
		super(context);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
