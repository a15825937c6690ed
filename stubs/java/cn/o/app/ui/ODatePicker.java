// Stand-in for the cn.o.app UI framework's ODatePicker (not served by any registry).
package cn.o.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

import cn.o.app.util.ODateFormat;
import cn.o.app.util.OUtil;

/**
 * Picks a day (year, month, day; optionally morning or afternoon) starting at today. OK hands the
 * listener the date and its text: "yyyy-MM-dd", or the 上午 / 下午 label when AM/PM is picked.
 */
public class ODatePicker extends Dialog {

	public interface OnPickDateListener {
		void onPicked(ODatePicker picker, Date date, String text);
	}

	private static final String[] AM_PM = { "上午", "下午" };

	protected int mStartYear = 1900;
	protected int mEndYear = Calendar.getInstance().get(Calendar.YEAR);
	protected boolean mCircleYear = true;
	protected boolean mPickAmPm;
	protected OnPickDateListener mListener;
	protected NumberPicker mYear;
	protected NumberPicker mMonth;
	protected NumberPicker mDay;
	protected NumberPicker mAmPm;

	public ODatePicker(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public void setStartYear(int year) {
		mStartYear = year;
	}

	public void setEndYear(int year) {
		mEndYear = year;
	}

	public void setCircleYear(boolean circle) {
		mCircleYear = circle;
	}

	public void setmPickAmPm(boolean pickAmPm) {
		mPickAmPm = pickAmPm;
	}

	public void setListener(OnPickDateListener listener) {
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Context context = getContext();
		Calendar today = Calendar.getInstance();
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		LinearLayout pickers = new LinearLayout(context);
		pickers.setGravity(Gravity.CENTER);
		mYear = picker(pickers, mStartYear, mEndYear,
				Math.max(mStartYear, Math.min(mEndYear, today.get(Calendar.YEAR))));
		mYear.setWrapSelectorWheel(mCircleYear);
		mMonth = picker(pickers, 1, 12, today.get(Calendar.MONTH) + 1);
		mDay = picker(pickers, 1, 31, today.get(Calendar.DAY_OF_MONTH));
		if (mPickAmPm) {
			mAmPm = picker(pickers, 0, 1, today.get(Calendar.AM_PM));
			mAmPm.setDisplayedValues(AM_PM);
		}
		NumberPicker.OnValueChangeListener days = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDays();
			}
		};
		mYear.setOnValueChangedListener(days);
		mMonth.setOnValueChangedListener(days);
		updateDays();
		root.addView(pickers);

		LinearLayout buttons = new LinearLayout(context);
		buttons.setGravity(Gravity.END);
		button(buttons, context.getString(android.R.string.cancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		button(buttons, context.getString(android.R.string.ok)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				Calendar picked = Calendar.getInstance();
				picked.clear();
				picked.set(mYear.getValue(), mMonth.getValue() - 1, mDay.getValue());
				String text;
				if (mAmPm != null) {
					picked.set(Calendar.HOUR_OF_DAY, mAmPm.getValue() * 12);
					text = AM_PM[mAmPm.getValue()];
				} else {
					text = ODateFormat.format(picked.getTime(), "yyyy-MM-dd");
				}
				if (mListener != null) {
					mListener.onPicked(ODatePicker.this, picked.getTime(), text);
				}
			}
		});
		root.addView(buttons);
		setContentView(root);
	}

	private void updateDays() {
		Calendar month = Calendar.getInstance();
		month.clear();
		month.set(mYear.getValue(), mMonth.getValue() - 1, 1);
		mDay.setMaxValue(month.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	private NumberPicker picker(LinearLayout parent, int min, int max, int value) {
		NumberPicker picker = new NumberPicker(getContext());
		picker.setMinValue(min);
		picker.setMaxValue(max);
		picker.setValue(value);
		picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		parent.addView(picker);
		return picker;
	}

	private TextView button(LinearLayout parent, String text) {
		int pad = (int) OUtil.dp2px(getContext(), 16);
		TextView button = new TextView(getContext());
		button.setText(text);
		button.setTextColor(Color.rgb(0x1E, 0x6F, 0xD9));
		button.setTextSize(16);
		button.setPadding(pad, pad, pad, pad);
		parent.addView(button);
		return button;
	}
}
