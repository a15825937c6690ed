/*
 * Shows shop goods as list items with picture, name, stock, price and a free-shipping label.
 * onContainerChanged sets up the bitmap loader and padding sizes once the adapter is attached to a
 * container. getItemView supplies one item view per row, and the framework calls its onCreate to
 * build the layout and onResume to fill it from the current GoodItem.
 */
package com.mivatec.skin.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.o.app.adapter.IItemView;
import cn.o.app.adapter.OAdapter;
import cn.o.app.adapter.OItemView;
import cn.o.app.event.listener.OBitmapLoadCallBack;
import cn.o.app.util.OUtil;
import cn.weldevel.R;

import com.lidroid.xutils.BitmapUtils;
import com.mivatec.skin.net.entity.GoodItem;

import java.util.List;

public class GoodsListAdapter extends OAdapter<GoodItem> {
	protected BitmapUtils mBitmapUtils;
	/**
	 * Padding sizes in pixels, worked out from 6dp and 3dp when the container changes.
	 */
	int mPad;
	int mPadH;
	boolean mGoneTitle;
	List<GoodItem> answers;

	@Override
	protected void onContainerChanged() {
		mBitmapUtils = new BitmapUtils(getContext());
		mPad = (int) OUtil.dp2px(getContext(), 6);
		mPadH = (int) OUtil.dp2px(getContext(), 3);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public IItemView<GoodItem> getItemView() {
		return new QuestionItemView(getContext());
	}

	View.OnClickListener listener_img = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
		}
	};

	/**
	 * Stores the flag and keeps a reference to the current data list.
	 */
	public void setFromGone(boolean b) {
		mGoneTitle = b;
		answers = this.getDataProvider();
	}

	/**
	 * One row: onCreate builds the views once, and onResume fills them each time the row is bound
	 * to a GoodItem.
	 */
	class QuestionItemView extends OItemView<GoodItem> {
		protected ImageView mImg;
		protected TextView mName;
		protected TextView mCount;
		protected TextView mMail;
		protected TextView mPrice;
		protected TextView mPriceRec;

		public QuestionItemView(Context context) {
			super(context);
		}

		@Override
		public void onCreate() {
			this.setContentView(R.layout.goods_item);
			mImg = findViewById(R.id.good_pic, ImageView.class);
			mName = findViewById(R.id.good_name, TextView.class);
			mCount = findViewById(R.id.good_count, TextView.class);
			mMail = findViewById(R.id.good_mail, TextView.class);
			mPrice = findViewById(R.id.good_price, TextView.class);
			mPriceRec = findViewById(R.id.good_price_rec, TextView.class);
			// The original-price label is drawn struck through, so during a promotion the old
			// price shows as crossed out.
			mPriceRec.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		}

		@Override
		public void onResume() {
			mName.setText(mDataProvider.Name);
			mCount.setText("剩余    " + mDataProvider.Stock);
			// A non-zero delivery price hides the free-shipping label; with 0 the label shows
			// "包邮".
			if (mDataProvider.DC_Price != 0)
				mMail.setVisibility(View.GONE);
			else {
				mMail.setText("包邮");
				mMail.setVisibility(View.VISIBLE);
			}
			// Only Is_Promotion equal to 1 shows the promotion price with the old price struck
			// through beside it; any other value shows the normal price alone.
			if (mDataProvider.Is_Promotion == 1) {
				mPrice.setText("￥" + mDataProvider.Promotion_Price);
				mPriceRec.setText("￥" + mDataProvider.Price);
				mPriceRec.setVisibility(View.VISIBLE);
			} else {
				mPrice.setText("￥" + mDataProvider.Price);
				mPriceRec.setVisibility(View.GONE);
			}
			// Only the first picture is loaded; if loading fails the default image is shown.
			if (mDataProvider.Pic !=null&& mDataProvider.Pic.size() > 0) {
				mBitmapUtils.display(mImg, mDataProvider.Pic.get(0), new OBitmapLoadCallBack<ImageView>() {
					@Override
					public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
						mImg.setImageResource(R.drawable.ic_img_default);
					}
				});
			}
		}

	}
}
