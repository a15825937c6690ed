/*
 * Binds the user's doctor reservations to list rows that show treatment name, hospital, hospital
 * level, picture and a colored status. On onResume, each row tries to replace the raw hospital
 * text with the short name of a matching entry from the global hospital list. It then hides the
 * level label when no level is known and colors the status by its value.
 */
package com.mellatro.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import cn.o.app.adapter.IItemView;
import cn.o.app.adapter.OAdapter;
import cn.o.app.adapter.OItemView;
import cn.o.app.ui.OImageView;
import cn.weldevel.R;

import com.lidroid.xutils.BitmapUtils;
import com.mivatec.skin.net.DoctorReserveListTask.DoctorReserveItem;
import com.mivatec.skin.net.entity.Hospital;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;

public class TreatmentMyProjectListAdapter extends
		OAdapter<DoctorReserveItem> {

	protected BitmapUtils mBitmapUtils;

	@Override
	protected void onContainerChanged() {
		mBitmapUtils = new BitmapUtils(getContext());
	}

	@Override
	public IItemView<DoctorReserveItem> getItemView() {
		return new TreatmentProjectItemView(getContext());
	}

	class TreatmentProjectItemView extends
			OItemView<DoctorReserveItem> {

		private OImageView mImage;
		private TextView mTreatmentName;
		private TextView mHospitalName;
		TextView mLevel;
		private TextView mStatus;
		private TextView mTreatmentPrice;

		public TreatmentProjectItemView(Context context) {
			super(context);
		}

		@Override
		public void onCreate() {
			setContentView(R.layout.treatment_item_my);
			mImage = findViewById(R.id.img_treatment,
					OImageView.class);
			mTreatmentName = findViewById(R.id.treatment_name,
					TextView.class);
			mHospitalName = findViewById(R.id.treatment_hospital,
					TextView.class);
			mLevel = findViewById(R.id.treatment_hospital_level, TextView.class);
			mStatus = findViewById(R.id.treatment_status, TextView.class);
			mTreatmentPrice = findViewById(R.id.treatment_price, TextView.class);
		}

		@Override
		public void onResume() {
			mTreatmentName.setText(mDataProvider.name);
			mHospitalName.setText(mDataProvider.hospital);
			String hos = mDataProvider.hospital;
			// Matching is loose: names count when equal or contained in either direction, by short
			// or full name, and only entries with a non-empty Level qualify. The loop never
			// breaks, so the last match wins; for example, hospital text "North City Hospital"
			// matches an entry named "North City" and shows "North City".
			for (Hospital.HospitalItem item : GlobalSettings.mHospitalItems) {
				if (hos != null && !hos.equals("")  && (item.Name.equals(hos) || item.FullName.equals(hos) || item.Name.contains(hos) || item.FullName.contains(hos) ||
				hos.contains(item.Name) || hos.contains(item.FullName)) && (item.Level != null && !item.Level.equals(""))){
                            mHospitalName.setText(item.Name);
                        }
			}
			

			// A null or blank url leaves the image as it was.
			if (mDataProvider.url != null  && !mDataProvider.url.trim().equals("")){
				mBitmapUtils.display(mImage, mDataProvider.url);
			}
			// setHosLevel reports whether it found a level for the hospital text; if it did not,
			// the level label is hidden.
			boolean hasName = CommonUtility.setHosLevel(mDataProvider.hospital, mLevel);
			if (hasName == false){
				mLevel.setVisibility(View.GONE);
			}
			
			mStatus.setText(mDataProvider.status);
			// Three known statuses (pending confirmation, confirmed, used) each get their own
			// color, and any other status keeps the current text color.
			if (mDataProvider.status.equals("待确认")){
				mStatus.setTextColor(Color.parseColor("#F6B64D"));
			} else if (mDataProvider.status.equals("已确认")){
				mStatus.setTextColor(Color.parseColor("#70A1E4"));
			} else if (mDataProvider.status.equals("已消费")){
				mStatus.setTextColor(Color.parseColor("#4ACE2F"));
			}
		}
	};
};
