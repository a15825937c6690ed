/*
 * A LinearLayout that builds its three children in code from the myAttr attributes. It then
 * exposes the value view through getters and setters, and shows the tip only when setTextTipValue
 * gets text.
 */
package com.soltazo.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellatro.patient.R;

/**
 * A settings-style row: a label with a tip below it on the left, a value on the right and an
 * arrow. Attributes (myAttr): text (label), textSize, textColor, textSizeTip, text_value_hint,
 * text_value_color, need_arrow (default true), no_need_click, paddingLeft, background_color.
 */
public class ItemView extends LinearLayout {

	private final TextView mText;
	private final TextView mTextTip;
	private final TextView mTextValue;

	public ItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// 12 dp in pixels, used as the value's left gap, as twice the arrow's gap and as the
		// default padding.
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.myAttr);

		LinearLayout left = new LinearLayout(context);
		left.setOrientation(VERTICAL);
		mText = new TextView(context);
		mText.setText(a.getText(R.styleable.myAttr_text));
		mText.setTextColor(a.getColor(R.styleable.myAttr_textColor, Color.BLACK));
		// The attribute is read in pixels, so it is applied with COMPLEX_UNIT_PX to avoid scaling
		// it twice.
		if (a.hasValue(R.styleable.myAttr_textSize)) {
			mText.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(R.styleable.myAttr_textSize, 0));
		}
		left.addView(mText);
		mTextTip = new TextView(context);
		mTextTip.setTextColor(Color.GRAY);
		if (a.hasValue(R.styleable.myAttr_textSizeTip)) {
			mTextTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(R.styleable.myAttr_textSizeTip, 0));
		}
		mTextTip.setVisibility(GONE);
		left.addView(mTextTip);
		addView(left, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		mTextValue = new TextView(context);
		mTextValue.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
		mTextValue.setHint(a.getText(R.styleable.myAttr_text_value_hint));
		mTextValue.setTextColor(a.getColor(R.styleable.myAttr_text_value_color, Color.DKGRAY));
		mTextValue.setPadding(pad, 0, 0, 0);
		// A width of 0 with weight 1 makes the value fill the space between the label and the
		// arrow, keeping the arrow at the right edge.
		addView(mTextValue, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

		if (a.getBoolean(R.styleable.myAttr_need_arrow, true)) {
			TextView arrow = new TextView(context);
			arrow.setText("\u203a");
			arrow.setTextColor(Color.GRAY);
			arrow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
			arrow.setPadding(pad / 2, 0, 0, 0);
			addView(arrow);
		}
		// Rows are clickable by default; no_need_click turns that off.
		setClickable(!a.getBoolean(R.styleable.myAttr_no_need_click, false));
		if (a.hasValue(R.styleable.myAttr_background_color)) {
			setBackgroundColor(a.getColor(R.styleable.myAttr_background_color, Color.WHITE));
		}
		int padLeft = a.getDimensionPixelSize(R.styleable.myAttr_paddingLeft, pad);
		// Padding set in the layout wins; the computed padding applies only when neither the left
		// nor the right padding was set.
		if (getPaddingLeft() == 0 && getPaddingRight() == 0) {
			setPadding(padLeft, pad, pad, pad);
		}
		// Recycled only after every attribute has been read, since the array cannot be used
		// afterwards.
		a.recycle();
	}

	/** The value's view. */
	public TextView getTextValue() {
		return mTextValue;
	}

	public String getTextValueValue() {
		return mTextValue.getText().toString();
	}

	public void setTextValueValue(String value) {
		mTextValue.setText(value);
	}

	/** Sets the tip under the label; empty text hides it. */
	public void setTextTipValue(String tip) {
		mTextTip.setText(tip);
		// Null or empty text hides the tip so that it takes no space.
		mTextTip.setVisibility(tip == null || tip.length() == 0 ? GONE : VISIBLE);
	}

	/** Puts drawables (with their bounds set) around the value. */
	public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
		mTextValue.setCompoundDrawables(left, top, right, bottom);
	}

	/** Watches the value's text. */
	public void addTextChangedListener(TextWatcher watcher) {
		mTextValue.addTextChangedListener(watcher);
	}
}
