/*
 * Lists users as rows showing a head image, name, hospital and, for doctors, their professional
 * titles and a labeled icon for how the relationship began. The setIsDoctor flag switches each row
 * between this doctor layout and a patient layout that shows sex and age in place of the hospital.
 * On container change the adapter loads the three relationship-source icons and the image loader,
 * and rows use them in onResume. Tapping the head image of a user with User_Type 2 opens a detail
 * screen that receives the user as JSON.
 */
package com.mellatro.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import cn.o.app.adapter.IItemView;
import cn.o.app.adapter.OAdapter;
import cn.o.app.adapter.OItemView;
import cn.o.app.json.JsonUtil;
import cn.o.app.ui.OImageView;
import cn.weldevel.R;

import com.lidroid.xutils.BitmapUtils;
import com.mivatec.skin.DoctorDetailActivity;
import com.mivatec.skin.constant.Constant;
import com.mivatec.skin.net.entity.UserWrapper;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;

import java.util.List;

public class SampleUserAdapter extends OAdapter<UserWrapper> {
	private Drawable mOffLine, mOnline, mTreatment;
	private BasicActivity mActivity;
	protected BitmapUtils mBitmapUtils;
	/**
	 * Defaults to true, so rows use the doctor layout until setIsDoctor(false) is called.
	 */
	private boolean isDoctor = true;

	@Override
	protected void onContainerChanged() {
		Resources res = getContext().getResources();
		mOffLine = res.getDrawable(R.drawable.source_from_offline);
		mOnline = res.getDrawable(R.drawable.source_from_online);
		mTreatment = res.getDrawable(R.drawable.source_from_treatment);
		// setCompoundDrawables draws with the drawable's current bounds, so each icon is given its
		// intrinsic size here, once, before any row uses it.
		mOffLine.setBounds(0, 0, mOffLine.getIntrinsicWidth(), mOffLine.getIntrinsicHeight());
		mOnline.setBounds(0, 0, mOnline.getIntrinsicWidth(), mOnline.getIntrinsicHeight());
		mTreatment.setBounds(0, 0, mTreatment.getIntrinsicWidth(), mTreatment.getIntrinsicHeight());
		mBitmapUtils = new BitmapUtils(getContext());
	}

	public void setActivity(BasicActivity activity) {
		mActivity = activity;
	}

	@Override
	public IItemView<UserWrapper> getItemView() {
		return new DoctorUserView(getContext());
	}

	public void setIsDoctor(boolean isDoctor) {
		this.isDoctor = isDoctor;
	}

	class DoctorUserView extends OItemView<UserWrapper> {
		OImageView img;
		TextView text_doctor_name, text_doctor_title, text_doctor_hospital, mDoctorType;

		public DoctorUserView(Context context) {
			super(context);
		}

		@Override
		public void onCreate() {
			setContentView(R.layout.item_doctor_sample);
			img = findViewById(R.id.imgLayout_show, OImageView.class);
			text_doctor_name = findViewById(R.id.text_doctor_name, TextView.class);
			mDoctorType = findViewById(R.id.text_doctor_type, TextView.class);
			text_doctor_hospital = findViewById(R.id.text_doctor_hospital, TextView.class);
			text_doctor_title = findViewById(R.id.text_doctor_title, TextView.class);
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only users with User_Type 2 open the detail screen. If the JSON conversion
					// or the start fails, the stack trace is printed and nothing opens.
					if (mDataProvider.User.User_Type == 2) {
						Intent intent = new Intent(getContext(), DoctorDetailActivity.class);
						try {
							intent.putExtra("identity_key", JsonUtil.convert(mDataProvider.User));
							getContext().startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		}

		@Override
		public void onResume() {
			// Any exception while binding is printed and stops the rest of the update, so later
			// fields keep whatever they showed before.
			try {
				text_doctor_name.setText(mDataProvider.User.Name);
				// The short hospital name is preferred; the full name is used when the short one
				// is null or blank.
				if (mDataProvider.User.Hospital_ShortName != null
						&& !mDataProvider.User.Hospital_ShortName.trim().equals("")) {
					text_doctor_hospital.setText(mDataProvider.User.Hospital_ShortName);
				} else {
					text_doctor_hospital.setText(mDataProvider.User.Hospital);
				}
				if (isDoctor) {
					if (mDataProvider.RelationShip==null) {
						mDoctorType.setVisibility(View.GONE);
					} else {
						// RSSource 3 is labeled "项目跟踪" with the treatment icon, and 4 is labeled
						// "线下导入" with the offline icon. Every other value is shown as "在线咨询" with
						// the online icon.
						if (mDataProvider.RelationShip.RSSource == 3) {
							mDoctorType.setText("项目跟踪");
							mDoctorType.setCompoundDrawables(null, null, mTreatment, null);
						} else if (mDataProvider.RelationShip.RSSource == 4) {
							mDoctorType.setText("线下导入");
							mDoctorType.setCompoundDrawables(null, null, mOffLine, null);
						} else {
							mDoctorType.setText("在线咨询");
							mDoctorType.setCompoundDrawables(null, null, mOnline, null);
						}
						mDoctorType.setVisibility(View.VISIBLE);
					}

					List<String> prof = mDataProvider.User.Professional;
					StringBuilder sb = new StringBuilder();
					for (String str : prof) {
						sb.append(str).append(",");
					}
					// Joins the titles with commas and drops the trailing one, so ["A", "B"]
					// becomes "A,B". With an empty list the text view is not updated.
					if (sb.length() > 1)
						text_doctor_title.setText(sb.replace(sb.length() - 1, sb.length(), "").toString());
				} else {
					text_doctor_title.setVisibility(View.GONE);
					mDoctorType.setVisibility(View.GONE);
					StringBuilder sb = new StringBuilder();
					// Patient rows hide the title and type views and reuse the hospital view for
					// sex and age. A comma is added only when the age text is not null.
					String sex = CommonUtility.sex.get(mDataProvider.User.Sex);
					String age = CommonUtility.getAgeByBirthday(mDataProvider.User.Birth.toLocaleString());
					sb.append(sex);
					if (!CommonUtility.isNull(age)) {
						sb.append("，");
					}
					sb.append(age + "岁");
					text_doctor_hospital.setText(sb.toString());
				}
				String iconPath = mDataProvider.User.Pic;
				// Paths that already contain the HTTP marker are used as they are. Others get the
				// host prefix, plus Constant.IMG_TH when they have no extension.
				if (!mDataProvider.User.Pic.contains(GlobalSettings.HTTP)) {
					if (iconPath.indexOf(".") != -1) {
						iconPath = "http://www.pic-host.example/mfpic/" + iconPath;
					} else {
						iconPath = "http://www.pic-host.example/mfpic/" + iconPath + Constant.IMG_TH;
					}
				}
				CommonUtility.displayHeadImage(img, mBitmapUtils, iconPath,
						getContext().getResources(), mDataProvider.User.Sex);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
