// Stand-in for the cn.o.app UI framework's OAlert (not served by any registry).
package cn.o.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.o.app.util.OUtil;

/**
 * An alert: a title, a message or a content view, and the OK / Cancel buttons that were given a
 * text. A button closes the alert unless its listener method returns true.
 */
public class OAlert extends Dialog {

	public static abstract class OAlertListener {

		/** True keeps the alert open. */
		public abstract boolean onOK(OAlert alert);

		/** True keeps the alert open. */
		public abstract boolean onCancel(OAlert alert);

		public boolean onDismiss(OAlert alert) {
			return false;
		}
	}

	protected TextView mTitle;
	protected TextView mMessage;
	protected FrameLayout mBody;
	protected LinearLayout mButtons;
	protected TextView mCancel;
	protected TextView mOK;
	protected OAlertListener mListener;
	protected DialogInterface.OnDismissListener mDismissListener;

	public OAlert(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int pad = (int) OUtil.dp2px(context, 16);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.setMinimumWidth((int) OUtil.dp2px(context, 280));

		mTitle = new TextView(context);
		mTitle.setTextColor(Color.BLACK);
		mTitle.setTextSize(18);
		mTitle.setTypeface(Typeface.DEFAULT_BOLD);
		mTitle.setPadding(pad, pad, pad, pad / 2);
		mTitle.setVisibility(View.GONE);
		root.addView(mTitle);

		mBody = new FrameLayout(context);
		mMessage = new TextView(context);
		mMessage.setTextColor(Color.DKGRAY);
		mMessage.setPadding(pad, pad / 2, pad, pad / 2);
		mMessage.setVisibility(View.GONE);
		mBody.addView(mMessage);
		root.addView(mBody);

		mButtons = new LinearLayout(context);
		mButtons.setGravity(Gravity.END);
		mButtons.setVisibility(View.GONE);
		mCancel = button(context, pad);
		mCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener == null || !mListener.onCancel(OAlert.this)) {
					dismiss();
				}
			}
		});
		mOK = button(context, pad);
		mOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener == null || !mListener.onOK(OAlert.this)) {
					dismiss();
				}
			}
		});
		root.addView(mButtons);
		super.setContentView(root);

		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (mListener != null) {
					mListener.onCancel(OAlert.this);
				}
			}
		});
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mListener != null) {
					mListener.onDismiss(OAlert.this);
				}
				if (mDismissListener != null) {
					mDismissListener.onDismiss(dialog);
				}
			}
		});
	}

	private TextView button(Context context, int pad) {
		TextView button = new TextView(context);
		button.setTextColor(Color.rgb(0x1E, 0x6F, 0xD9));
		button.setTextSize(16);
		button.setPadding(pad, pad, pad, pad);
		button.setVisibility(View.GONE);
		mButtons.addView(button);
		return button;
	}

	@Override
	public void setTitle(CharSequence title) {
		mTitle.setText(title);
		mTitle.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
	}

	@Override
	public void setTitle(int titleId) {
		setTitle(getContext().getText(titleId));
	}

	public void setMessage(String message) {
		mMessage.setText(message);
		mMessage.setVisibility(message == null || message.isEmpty() ? View.GONE : View.VISIBLE);
	}

	public void setOK(String text) {
		mOK.setText(text);
		mOK.setVisibility(View.VISIBLE);
		mButtons.setVisibility(View.VISIBLE);
	}

	public void setCancel(String text) {
		mCancel.setText(text);
		mCancel.setVisibility(View.VISIBLE);
		mButtons.setVisibility(View.VISIBLE);
	}

	/** The content view takes the place of the message. */
	@Override
	public void setContentView(int layoutResID) {
		mBody.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResID, mBody, true);
	}

	@Override
	public void setContentView(View view) {
		mBody.removeAllViews();
		mBody.addView(view);
	}

	public void setListener(OAlertListener listener) {
		mListener = listener;
	}

	public void setDismissListener(DialogInterface.OnDismissListener listener) {
		mDismissListener = listener;
	}
}
