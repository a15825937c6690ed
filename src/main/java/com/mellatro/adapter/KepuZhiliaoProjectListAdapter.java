/*
 * Binds a list of doctor treatment project items to rows built from the treatment_item layout. The
 * adapter creates a fresh row view on each getItemView call. Each row finds its child views once
 * in onCreate and fills them from mDataProvider in onResume. A priced item shows a struck-through
 * original price beside the discounted price; an item without an original price shows a fixed
 * notice instead.
 */
package com.mellatro.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import cn.o.app.adapter.IItemView;
import cn.o.app.adapter.OAdapter;
import cn.o.app.adapter.OItemView;
import cn.o.app.ui.OImageView;
import cn.weldevel.R;

import com.lidroid.xutils.BitmapUtils;
import com.mivatec.skin.net.DoctorTreatmentProjectListTask.DoctorTreatmentProjectItem;
import com.mivatec.skin.utils.CommonUtility;

public class KepuZhiliaoProjectListAdapter extends OAdapter<DoctorTreatmentProjectItem> {

	/**
	 * Rebuilt in onContainerChanged, so it always follows the adapter's current context.
	 */
	protected BitmapUtils mBitmapUtils;

	@Override
	protected void onContainerChanged() {
		mBitmapUtils = new BitmapUtils(getContext());
	}

	@Override
	public IItemView<DoctorTreatmentProjectItem> getItemView() {
		// Each call returns a new row view built with the adapter's context; OAdapter supplies the
		// item it displays.
		return new TreatmentProjectItemView(getContext());
	}

	class TreatmentProjectItemView extends OItemView<DoctorTreatmentProjectItem> {

		private OImageView mImage;
		private TextView mTreatmentName;
		private TextView mHospitalName;
		TextView mLevel;
		private TextView mHospitalLevel;
		private TextView mTreatmentPrice;
		private TextView mTreatmentOrignPrice;

		public TreatmentProjectItemView(Context context) {
			super(context);
		}

		@Override
		public void onCreate() {
			setContentView(R.layout.treatment_item);
			mImage = findViewById(R.id.img_treatment, OImageView.class);
			mTreatmentName = findViewById(R.id.treatment_name, TextView.class);
			mHospitalName = findViewById(R.id.treatment_hospital, TextView.class);
			// mLevel and mHospitalLevel are bound to the same level view; onResume writes only
			// through mLevel.
			mLevel = findViewById(R.id.treatment_hospital_level, TextView.class);
			mHospitalLevel = findViewById(R.id.treatment_hospital_level, TextView.class);
			mTreatmentPrice = findViewById(R.id.treatment_price, TextView.class);
			mTreatmentOrignPrice = findViewById(R.id.treatment_price_orgin, TextView.class);
		}

		@Override
		public void onResume() {
			mTreatmentName.setText(mDataProvider.name);
			mHospitalName.setText(mDataProvider.hospital_Info.shortname);
			// setHosLevel reports whether it could show a level for the hospital; false hides the
			// level view.
			boolean hasName = CommonUtility.setHosLevel(mLevel, mDataProvider.hospital_Info.level);
			if (!hasName) {
				mLevel.setVisibility(View.GONE);
			}
			// A zero or negative original price counts as unknown: the notice replaces the price
			// and the discount view is emptied and hidden.
			if (mDataProvider.original_price <= 0) {
				mTreatmentOrignPrice.setText("具体价格请咨询医院");
				mTreatmentPrice.setText("");
				mTreatmentPrice.setVisibility(View.GONE);
				// Clearing the paint flags removes a strike-through left behind when this row last
				// showed a priced item.
				mTreatmentOrignPrice.getPaint().setFlags(0);
			} else {
				mTreatmentPrice.setVisibility(View.VISIBLE);
				// For example, original 200 and discount 150 show "￥150" beside a crossed-out
				// "￥200".
				mTreatmentOrignPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				mTreatmentPrice.setText("￥" + mDataProvider.discount_price);
				mTreatmentOrignPrice.setText("￥" + mDataProvider.original_price);
			}
		}

	}

}
