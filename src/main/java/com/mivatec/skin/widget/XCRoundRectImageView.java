/*
 * Draws the picture through ImageView's own drawing, but once setIsRoundRect(true) has been called
 * it first clips the canvas to a rounded rectangle over the whole view. The path and rectangle are
 * reused fields rebuilt on every draw, so a change of size is picked up at the next frame.
 * setIsRoundRect invalidates so that the switch shows without waiting for another redraw.
 */
package com.mivatec.skin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that, after setIsRoundRect(true), draws its picture clipped to a rectangle with
 * rounded corners.
 */
public class XCRoundRectImageView extends ImageView {

	private boolean mIsRoundRect;
	private final Path mClip = new Path();
	private final RectF mRect = new RectF();

	public XCRoundRectImageView(Context context) {
		super(context);
	}

	public XCRoundRectImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XCRoundRectImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setIsRoundRect(boolean isRoundRect) {
		mIsRoundRect = isRoundRect;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mIsRoundRect) {
			// corner radius of 5 dp
			float radius = 5 * getResources().getDisplayMetrics().density;
			// The clip covers the view's full bounds, padding included, so the corners round at
			// the view's edges and not at the drawable's.
			mRect.set(0, 0, getWidth(), getHeight());
			mClip.reset();
			mClip.addRoundRect(mRect, radius, radius, Path.Direction.CW);
			// save and restore bracket the clip so that it does not stay on the canvas for
			// anything drawn after the picture.
			canvas.save();
			canvas.clipPath(mClip);
			super.onDraw(canvas);
			canvas.restore();
		} else {
			super.onDraw(canvas);
		}
	}
}
