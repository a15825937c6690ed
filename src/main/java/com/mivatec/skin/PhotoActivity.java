/*
 * Shows a black full-screen pager of photos. onCreate reads the photo list and the start index
 * from a PhotoExtra carried by the intent. PhotoAdapter then builds one ImageView per page when
 * the pager asks for it, and hands the photo's address to mBitmapUtils. Both share mPhotos, which
 * stays empty when the intent carries no list, so the pager then has no pages. Tapping any page
 * finishes the activity.
 */
package com.mivatec.skin;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.o.app.ui.photo.PhotoExtra;

import com.mivatec.skin.ui.BasicActivity;

import java.util.ArrayList;

/**
 * 看大图：PhotoExtra 给出的图片（网址或本地路径）全屏左右翻看，从 displayedIndex 那张开始；点图片返回。
 */
public class PhotoActivity extends BasicActivity {
	ViewPager mViewPager;
	/**
	 * Starts as an empty list, so getCount returns 0 instead of failing when the intent brings no
	 * photos.
	 */
	ArrayList<String> mPhotos = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PhotoExtra extra = new PhotoExtra();
		if (extra.getFrom(getIntent()) && extra.getPhotos() != null) {
			mPhotos = extra.getPhotos();
		}
		mViewPager = new ViewPager(this);
		mViewPager.setBackgroundColor(Color.BLACK);
		setContentView(mViewPager);
		mViewPager.setAdapter(new PhotoAdapter());
		// Index 0 is already the pager's default, and an out-of-range index is ignored: index 5
		// with 3 photos opens at the first photo.
		if (extra.getDisplayedIndex() > 0 && extra.getDisplayedIndex() < mPhotos.size()) {
			mViewPager.setCurrentItem(extra.getDisplayedIndex());
		}
	}

	class PhotoAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mPhotos.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself as the page key, so a plain identity
			// check is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = new ImageView(container.getContext());
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			// The page must be added to container here, because the pager keeps only the returned
			// key.
			container.addView(iv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			mBitmapUtils.display(iv, mPhotos.get(position));
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// object is the ImageView returned by instantiateItem, so removing it undoes that add.
			container.removeView((View) object);
		}
	}
}
