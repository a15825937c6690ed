// Stand-in for the cn.o.app framework's QR code view (not served by any registry; no QR encoding here).
package cn.o.app.qrcode;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.mellatro.patient.R;

/** Shows the code of a text (android:text or setText); this stand-in draws the text itself in a frame. */
public class QRCodeView extends View {

	protected String mText;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public QRCodeView(Context context) {
		this(context, null);
	}

	public QRCodeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.QRCodeView);
			mText = a.getString(R.styleable.QRCodeView_android_text);
			a.recycle();
		}
		mPaint.setColor(Color.BLACK);
		mPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	public void setText(String text) {
		mText = text;
		invalidate();
	}

	public String getText() {
		return mText;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mPaint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(0, 0, getWidth() - 1, getHeight() - 1, mPaint);
		if (mText != null) {
			mPaint.setStyle(Paint.Style.FILL);
			canvas.drawText(mText, 0, mText.length(), 4, getHeight() / 2f, mPaint);
		}
	}
}
