// Stand-in for the cn.o.app framework's QR scanner view (not served by any registry; the camera is not used here).
package cn.o.app.qrcode;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.mellatro.patient.R;

/**
 * Scanner view: draws the mask, the scan frame and the laser line and tells its listener the text
 * of each code it reads. This stand-in has no camera: a test hands it the scanned text with
 * capture(String), which reaches the scanner on screen (or the next one that appears).
 */
public class CaptureView extends View {

	public interface CaptureListener {
		void onCapture(String content);
	}

	private static CaptureView sShown;
	private static String sPending;

	protected CaptureListener mListener;
	protected Drawable mLaserLine;
	private final Paint mPaint = new Paint();
	private final Rect mFrame = new Rect();
	private final int mLaserColor, mFrameColor, mMaskColor;

	public CaptureView(Context context) {
		this(context, null);
	}

	public CaptureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CaptureView);
		mLaserLine = a.getDrawable(R.styleable.CaptureView_laserLine);
		mLaserColor = a.getColor(R.styleable.CaptureView_laserColor, 0xff00ff00);
		mFrameColor = a.getColor(R.styleable.CaptureView_frameColor, 0xffffffff);
		mMaskColor = a.getColor(R.styleable.CaptureView_maskColor, 0x60000000);
		a.recycle();
	}

	/** Hands the text of a scanned code to the scanner on screen, or keeps it for the next one. */
	public static void capture(String content) {
		sPending = content;
		if (sShown != null) {
			sShown.deliver();
		}
	}

	public void setListener(CaptureListener listener) {
		mListener = listener;
		deliver();
	}

	private void deliver() {
		if (sShown == this && mListener != null && sPending != null) {
			String content = sPending;
			sPending = null;
			mListener.onCapture(content);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		sShown = this;
		deliver();
	}

	@Override
	protected void onDetachedFromWindow() {
		if (sShown == this) {
			sShown = null;
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight(), side = Math.min(w, h) * 2 / 3;
		mFrame.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(mMaskColor);
		canvas.drawRect(0, 0, w, mFrame.top, mPaint);
		canvas.drawRect(0, mFrame.bottom, w, h, mPaint);
		canvas.drawRect(0, mFrame.top, mFrame.left, mFrame.bottom, mPaint);
		canvas.drawRect(mFrame.right, mFrame.top, w, mFrame.bottom, mPaint);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(mFrameColor);
		canvas.drawRect(mFrame, mPaint);
		int y = mFrame.centerY();
		if (mLaserLine != null) {
			mLaserLine.setBounds(mFrame.left, y - 2, mFrame.right, y + 2);
			mLaserLine.draw(canvas);
		} else {
			mPaint.setColor(mLaserColor);
			canvas.drawLine(mFrame.left, y, mFrame.right, y, mPaint);
		}
	}
}
