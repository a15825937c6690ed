/*
 * Binds hospital treatment items to rows of the treatment_item layout, where each item names its
 * hospital only by a text string. Each row finds its child views once in onCreate and refills them
 * on every onResume. In onResume the raw hospital text is shown first, then replaced by the short
 * name of any matching entry in the shared GlobalSettings.mHospitalItems list. The level is looked
 * up from the same hospital string. Pricing shows a discounted price beside a struck-through
 * original, or a fixed notice when no original price is set.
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
import com.mivatec.skin.net.HospitalHomeDataTask.TreatmentItem;
import com.mivatec.skin.net.entity.Hospital;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;

public class TreatmentProjectListForHospitalAdapter extends OAdapter<TreatmentItem> {

	/**
	 * Rebuilt in onContainerChanged, so it follows the adapter's current context.
	 */
	protected BitmapUtils mBitmapUtils;

	@Override
	protected void onContainerChanged() {
		mBitmapUtils = new BitmapUtils(getContext());
	}

	@Override
	public IItemView<TreatmentItem> getItemView() {
		// Each call returns a new row view; OAdapter supplies the item it displays.
		return new TreatmentProjectItemView(getContext());
	}

	class TreatmentProjectItemView extends OItemView<TreatmentItem> {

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
			mHospitalLevel = findViewById(R.id.treatment_hospital_level, TextView.class);
			// Both fields point at the same level view; onResume writes only through mLevel.
			mLevel = findViewById(R.id.treatment_hospital_level, TextView.class);
			mTreatmentPrice = findViewById(R.id.treatment_price, TextView.class);
			mTreatmentOrignPrice = findViewById(R.id.treatment_price_orgin, TextView.class);
		}

		@Override
		public void onResume() {
			mTreatmentName.setText(mDataProvider.name);
			// The raw string is shown first, so it stays when no list entry matches.
			mHospitalName.setText(mDataProvider.hospital);
			String hos = mDataProvider.hospital;
			// Show the short name of a known hospital that matches and has a level
			for(Hospital.HospitalItem item : GlobalSettings.mHospitalItems){
				// Skipping a null or empty name matters: every string contains "", so an empty
				// name would otherwise match every entry.
				if(hos == null || hos.equals("")){
					continue;
				}
				// Matching runs both ways: "Alpha" matches an entry named "Alpha Hospital", and
				// "Alpha Hospital East" matches an entry named "Alpha". Each match overwrites the
				// text, so the last matching entry with a non-empty Level wins.
				if(item.Name.equals(hos)
						|| item.FullName.equals(hos)
						|| item.Name.contains(hos)
						|| item.FullName.contains(hos)
						|| hos.contains(item.Name)
						|| hos.contains(item.FullName)){
					if(item.Level != null && !item.Level.equals("")){
						mHospitalName.setText(item.Name);
					}
				}
			}
			// The level is resolved from the hospital string itself rather than from a level
			// field; false hides the level view.
			boolean hasName = CommonUtility.setHosLevel(mDataProvider.hospital, mLevel);
			if (!hasName) {
				mLevel.setVisibility(View.GONE);
			}
			// A zero or negative original price counts as unknown, so the notice is shown and the
			// discount view is hidden.
			if (mDataProvider.original_price <= 0) {
				mTreatmentOrignPrice.setText("具体价格请咨询医院");
				mTreatmentPrice.setText("");
				// Clearing the flags drops a strike-through kept from an earlier priced bind of
				// this row.
				mTreatmentOrignPrice.getPaint().setFlags(0);
				mTreatmentPrice.setVisibility(View.GONE);
			} else {
				mTreatmentPrice.setVisibility(View.VISIBLE);
				// For example, original 300 and discount 240 show "￥240" beside a crossed-out
				// "￥300".
				mTreatmentOrignPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				mTreatmentPrice.setText("￥" + mDataProvider.discount_price);
				mTreatmentOrignPrice.setText("￥" + mDataProvider.original_price);
			}
		}

	}

}
