// Stand-in for the cn.o.app UI framework's OActionSheet (not served by any registry).
package cn.o.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import cn.o.app.util.OUtil;

/**
 * A sheet of actions at the bottom of the screen: an optional title, a row per item and a cancel
 * row. Clicking an item closes the sheet and tells the listener.
 */
public class OActionSheet<T extends OActionSheet.OActionItem> extends Dialog {

	public static class OActionItem {

		protected String mText;
		protected int mTextColor = Color.rgb(0x1E, 0x6F, 0xD9);
		/** The gift text shown beside a recharge item (setIsCharge). */
		protected String mFree;
		protected boolean mShow;

		public void setText(String text) {
			mText = text;
		}

		public void setTextColor(int color) {
			mTextColor = color;
		}

		public void setmFree(String free) {
			mFree = free;
		}

		public void setmShow(boolean show) {
			mShow = show;
		}
	}

	public interface OnActionItemClickListener<T extends OActionSheet.OActionItem> {
		void onItemClick(OActionSheet<T> sheet, View v, int position, T dataItem);
	}

	protected String mTitle;
	protected String mCancel;
	protected boolean mIsCharge;
	protected List<T> mDataProvider;
	protected OnActionItemClickListener<T> mListener;

	public OActionSheet(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setCancel(String cancel) {
		mCancel = cancel;
	}

	public void setIsCharge(boolean isCharge) {
		mIsCharge = isCharge;
	}

	public void setDataProvider(List<T> dataProvider) {
		mDataProvider = dataProvider;
	}

	public void setOnActionItemClickListener(OnActionItemClickListener<T> listener) {
		mListener = listener;
	}

	public void show(boolean showTitle, boolean showCancel) {
		Context context = getContext();
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		if (showTitle && mTitle != null) {
			TextView title = row(context, root, mTitle, Color.DKGRAY);
			title.setTextSize(14);
		}
		if (mDataProvider != null) {
			for (int i = 0; i < mDataProvider.size(); i++) {
				final int position = i;
				final T item = mDataProvider.get(i);
				final TextView text = row(context, root, item.mText, item.mTextColor);
				if (mIsCharge && item.mShow && item.mFree != null) {
					text.append("  " + item.mFree);
				}
				text.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
						if (mListener != null) {
							mListener.onItemClick(OActionSheet.this, v, position, item);
						}
					}
				});
			}
		}
		if (showCancel) {
			TextView cancel = row(context, root, mCancel != null ? mCancel : context.getString(android.R.string.cancel),
					Color.BLACK);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
		setContentView(root);
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		show();
	}

	private TextView row(Context context, LinearLayout root, String text, int color) {
		int pad = (int) OUtil.dp2px(context, 14);
		TextView row = new TextView(context);
		row.setText(text);
		row.setTextColor(color);
		row.setTextSize(16);
		row.setGravity(Gravity.CENTER);
		row.setPadding(pad, pad, pad, pad);
		root.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return row;
	}
}
