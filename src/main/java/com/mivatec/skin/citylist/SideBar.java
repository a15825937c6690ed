/*
 * Draws the LETTERS column evenly down the view and maps touches onto it. dispatchTouchEvent turns
 * the touch Y into a letter index, then reports and shows each newly entered letter; release
 * resets it. onDraw reads the same mChoose to highlight that letter. The listener and the overlay
 * are both optional and may be set at any time.
 */
package com.mivatec.skin.citylist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The A-Z index at the side of a list. Touching or sliding over a letter reports it to the
 * OnTouchingLetterChangedListener and shows it in the overlay TextView, if one is set.
 */
public class SideBar extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	/**
	 * 27 entries, including "#"; both the drawing slots and the touch mapping divide the height by
	 * this length.
	 */
	public static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
			"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener mListener;
	private TextView mTextDialog;
	/** Index of the letter under the finger, -1 when not touched. */
	private int mChoose = -1;
	private final Paint mPaint = new Paint();

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setTextView(TextView textDialog) {
		mTextDialog = textDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		// Each letter gets an equal slice of the height: 270 px gives 10 px per letter.
		float singleHeight = (float) getHeight() / LETTERS.length;
		float density = getResources().getDisplayMetrics().density;
		for (int i = 0; i < LETTERS.length; i++) {
			// Reset for every letter, so the chosen letter's bold typeface and colour do not carry
			// over.
			mPaint.reset();
			mPaint.setAntiAlias(true);
			// 12 scaled by density, so the text keeps the same physical size across screens.
			mPaint.setTextSize(12 * density);
			if (i == mChoose) {
				mPaint.setColor(Color.parseColor("#2A7FB8"));
				mPaint.setTypeface(Typeface.DEFAULT_BOLD);
			} else {
				mPaint.setColor(Color.parseColor("#666666"));
			}
			float x = width / 2 - mPaint.measureText(LETTERS[i]) / 2;
			// The baseline sits at the bottom of the letter's slice: letter 2 with 10 px slices is
			// drawn at y 30.
			float y = singleHeight * i + singleHeight;
			canvas.drawText(LETTERS[i], x, y, mPaint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// Same slice mapping as onDraw: with a 270 px height, a touch at y 35 gives c 3, which is
		// "D". A touch below the bottom gives 27 or more, and the range check below ignores it.
		int c = (int) (event.getY() / getHeight() * LETTERS.length);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			setBackgroundColor(Color.TRANSPARENT);
			mChoose = -1;
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
		} else {
			setBackgroundColor(0x22000000);
			// Only a change of letter is reported, so sliding within one letter's slice fires
			// once.
			if (c != mChoose && c >= 0 && c < LETTERS.length) {
				if (mListener != null) {
					mListener.onTouchingLetterChanged(LETTERS[c]);
				}
				if (mTextDialog != null) {
					mTextDialog.setText(LETTERS[c]);
					mTextDialog.setVisibility(View.VISIBLE);
				}
				mChoose = c;
			}
		}
		invalidate();
		// Returning true keeps the rest of the gesture coming, including the up event that clears
		// the choice.
		return true;
	}
}
