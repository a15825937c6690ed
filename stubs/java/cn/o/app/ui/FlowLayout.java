// Stand-in for the cn.o.app framework's flow layout (not served by any registry).
package cn.o.app.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.mellatro.patient.R;

/**
 * Lays its children out left to right, wrapping into a new line when a line is full; shows at
 * most maxLines lines (-1: all). The gaps between children and lines come from
 * android:horizontalGap / android:verticalGap. The listener hears the number of lines the
 * children need whenever it changes.
 */
public class FlowLayout extends ViewGroup {

	public interface OnLinesChangeListener {
		void onChanged(FlowLayout v, int lines);
	}

	protected int mMaxLines = -1;
	protected int mHorizontalGap;
	protected int mVerticalGap;
	protected int mMeasuredLines;
	protected OnLinesChangeListener mOnLinesChangeListener;

	public FlowLayout(Context context) {
		this(context, null);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);
			mMaxLines = a.getInt(R.styleable.FlowLayout_android_maxLines, -1);
			mHorizontalGap = a.getDimensionPixelSize(R.styleable.FlowLayout_android_horizontalGap, 0);
			mVerticalGap = a.getDimensionPixelSize(R.styleable.FlowLayout_android_verticalGap, 0);
			a.recycle();
		}
	}

	public int getMaxLines() {
		return mMaxLines;
	}

	public void setMaxLines(int maxLines) {
		mMaxLines = maxLines;
		requestLayout();
	}

	public void setMeasuredLines(int measuredLines) {
		mMeasuredLines = measuredLines;
	}

	public void setOnLinesChangeListener(OnLinesChangeListener listener) {
		mOnLinesChangeListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
		int maxRight = widthSize - getPaddingRight();
		int x = getPaddingLeft(), top = 0, lines = 0;
		int width = 0, height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			if (lines == 0 || (!unbounded && x > getPaddingLeft() && x + cw > maxRight)) {
				if (lines > 0) {
					top = height + mVerticalGap;
				}
				lines++;
				x = getPaddingLeft();
			}
			if (mMaxLines < 0 || lines <= mMaxLines) {
				height = Math.max(height, top + ch);
				width = Math.max(width, x + cw);
			}
			x += cw + mHorizontalGap;
		}
		height += getPaddingTop() + getPaddingBottom();
		width += getPaddingRight();
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
		if (lines != mMeasuredLines) {
			mMeasuredLines = lines;
			if (mOnLinesChangeListener != null) {
				mOnLinesChangeListener.onChanged(this, lines);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0, lines = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			if (lines == 0 || (x > getPaddingLeft() && x + cw > maxRight)) {
				if (lines > 0) {
					y += lineHeight + mVerticalGap;
				}
				lines++;
				x = getPaddingLeft();
				lineHeight = 0;
			}
			if (mMaxLines >= 0 && lines > mMaxLines) {
				child.layout(0, 0, 0, 0);
			} else {
				child.layout(x + lp.leftMargin, y + lp.topMargin, x + lp.leftMargin + child.getMeasuredWidth(),
						y + lp.topMargin + child.getMeasuredHeight());
			}
			lineHeight = Math.max(lineHeight, ch);
			x += cw + mHorizontalGap;
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof MarginLayoutParams;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p)
				: new MarginLayoutParams(p);
	}
}
