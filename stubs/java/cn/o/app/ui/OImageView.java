// Stand-in for the cn.o.app framework's image view (not served by any registry).
package cn.o.app.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.mellatro.patient.R;

/**
 * ImageView that can clip its picture to a circle or a round rect, draw a border around it and
 * show a default drawable until a picture is set (R.styleable.OImageView).
 */
public class OImageView extends ImageView {

	protected boolean mIsCircle;
	protected boolean mIsRoundRect;
	protected float mRadius;
	protected float mBorderWidth;
	protected int mBorderColor;
	protected Drawable mDrawableDefault;

	private final Path mClip = new Path();
	private final RectF mRect = new RectF();
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public OImageView(Context context) {
		this(context, null);
	}

	public OImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public OImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mRadius = 4 * context.getResources().getDisplayMetrics().density;
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OImageView);
			mRadius = a.getDimension(R.styleable.OImageView_android_radius, mRadius);
			mIsCircle = a.getBoolean(R.styleable.OImageView_isCircle, false);
			mIsRoundRect = a.getBoolean(R.styleable.OImageView_isRoundRect, false);
			mBorderWidth = a.getDimension(R.styleable.OImageView_borderWidth, 0);
			mBorderColor = a.getColor(R.styleable.OImageView_borderColor, 0);
			mDrawableDefault = a.getDrawable(R.styleable.OImageView_drawableDefault);
			a.recycle();
		}
		mBorderPaint.setStyle(Paint.Style.STROKE);
		if (getDrawable() == null && mDrawableDefault != null) {
			setImageDrawable(mDrawableDefault);
		}
	}

	public void setIsRoundRect(boolean isRoundRect) {
		mIsRoundRect = isRoundRect;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight();
		float inset = mBorderWidth / 2;
		mRect.set(inset, inset, w - inset, h - inset);
		mClip.reset();
		if (mIsCircle) {
			mClip.addCircle(w / 2, h / 2, Math.min(w, h) / 2 - inset, Path.Direction.CW);
		} else if (mIsRoundRect) {
			mClip.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
		} else {
			mClip.addRect(mRect, Path.Direction.CW);
		}
		int save = canvas.save();
		if (mIsCircle || mIsRoundRect) {
			canvas.clipPath(mClip);
		}
		super.onDraw(canvas);
		canvas.restoreToCount(save);
		if (mBorderWidth > 0) {
			mBorderPaint.setStrokeWidth(mBorderWidth);
			mBorderPaint.setColor(mBorderColor);
			canvas.drawPath(mClip, mBorderPaint);
		}
	}
}
