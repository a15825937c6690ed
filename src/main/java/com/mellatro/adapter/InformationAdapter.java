/*
 * Binds each information entry to a list row that shows its title, its subtitle and a picture
 * loaded through xUtils BitmapUtils. When the container changes, the adapter creates the image
 * loader and reads the screen height once. Each row then uses that height to choose which of the
 * entry's two picture URLs to load, and it falls back to a default drawable when loading fails.
 */
package com.mellatro.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.o.app.adapter.IItemView;
import cn.o.app.adapter.OAdapter;
import cn.o.app.adapter.OItemView;
import cn.o.app.event.listener.OBitmapLoadCallBack;
import cn.weldevel.R;

import com.lidroid.xutils.BitmapUtils;
import com.mivatec.skin.net.InformationGetListTask;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.utils.CommonUtility;

public class InformationAdapter extends OAdapter<InformationGetListTask.Information> {
	protected BitmapUtils mBitmapUtils;
	/**
	 * Screen height in pixels, read on each container change. Rows compare it with 720 to choose
	 * between Pic and Pic2X.
	 */
	int mHeight;
	@Override
	protected void onContainerChanged() {
		mBitmapUtils = new BitmapUtils(getContext());
		// The cast requires the adapter's context to be a BasicActivity; any other context throws
		// ClassCastException here.
		mHeight = CommonUtility.getScreenHeight((BasicActivity) getContext());
	}

	@Override
	public IItemView<InformationGetListTask.Information> getItemView() {
		return new InformationView(getContext());
	}

	class InformationView extends OItemView<InformationGetListTask.Information> {

		ImageView mImg;
		TextView mTitle;
		TextView mSubTitle;

		public InformationView(Context context) {
			super(context);
		}

		@Override
		public void onCreate() {
			this.setContentView(R.layout.item_information);
			mImg = findViewById(R.id.item_information_img, ImageView.class);
			mTitle = findViewById(R.id.item_information_title, TextView.class);
			mSubTitle = findViewById(R.id.item_information_subtitle,
					TextView.class);
		}

		@Override
		public void onResume() {
			mTitle.setText(mDataProvider.Information.Title);
			mSubTitle.setText(mDataProvider.Information.Sub_Title);
			// The test is strict: a 1280-pixel-high screen loads Pic, while a screen exactly 720
			// high loads Pic2X.
			if (mHeight>720) {
				mBitmapUtils.display(mImg,mDataProvider.Information.Pic, new OBitmapLoadCallBack<View>() {

					@Override
					public void onLoadFailed(View container, String uri,
							Drawable drawable) {
						super.onLoadFailed(container, uri, drawable);
						// On a failed load the default image replaces whatever the loader left in
						// the view, so a row never keeps a stale or empty picture.
						mImg.setImageResource(R.drawable.ic_img_default);
					}
				
				});
			} else {
				mBitmapUtils.display(mImg,mDataProvider.Information.Pic2X, new OBitmapLoadCallBack<View>(){

					@Override
					public void onLoadFailed(View container, String uri,
							Drawable drawable) {
						super.onLoadFailed(container, uri, drawable);
						mImg.setImageResource(R.drawable.ic_img_default);
					}
					
				});
				
			}
		}
		
	
	}
	
	

}
