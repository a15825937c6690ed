/*
 * Builds the rows of a list of doctors offering free or low-cost consultations. Each item is a
 * JSON object with a nested "User" doctor object plus "price" and "left" fields. getView reads the
 * doctor's avatar, name, skills, titles, hospital and hospital level from that object, and the
 * price and remaining count from the outer one. Tapping the avatar opens the doctor detail screen
 * with the doctor JSON as a string extra. Any JSON or number error is caught and printed, which
 * stops filling the row at that point.
 */
package com.mivatec.skin.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.o.app.json.JsonUtil;
import cn.o.app.ui.FlowLayout;
import cn.o.app.ui.OImageView;
import cn.weldevel.R;

import com.soltazo.common.adapter.BaseListAdapter;
import com.lidroid.xutils.BitmapUtils;
import com.mivatec.skin.DoctorDetailActivity;
import com.mivatec.skin.constant.Constant;
import com.mivatec.skin.net.entity.User;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DoctorYizhenAdapter extends BaseListAdapter {
	/**
	 * Stored from the constructor; the shown row binding does not read it.
	 */
	private boolean isDoctor;
	private Activity mActivity;
	class ViewHolder {
		OImageView img;
		TextView text_doctor_name;
		TextView text_doctor_title;
		TextView text_doctor_hospital;

		TextView text_charge;
		FlowLayout mDoctorSkill;
		TextView mHosLevel;
		TextView mProjectNum;
	}

	public DoctorYizhenAdapter(Activity activity, ArrayList<Object> array, boolean isDoctor) {
		super(activity, array);
		mActivity = activity;
		this.isDoctor = isDoctor;
		mBitmapUtils = new BitmapUtils(activity);
	}

	protected BitmapUtils mBitmapUtils;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (CommonUtility.isNull(viewHolder)) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_yizhen_doctor, null);
			viewHolder.img = (OImageView) convertView.findViewById(R.id.imgLayout_show);
			viewHolder.text_doctor_name = (TextView) convertView.findViewById(R.id.text_doctor_name);
			viewHolder.mHosLevel=(TextView) convertView.findViewById(R.id.treatment_hospital_level);
			viewHolder.mDoctorSkill=(FlowLayout) convertView.findViewById(R.id.text_doctor_skill);
			viewHolder.text_doctor_hospital = (TextView) convertView.findViewById(R.id.text_doctor_hospital);
			viewHolder.text_doctor_title = (TextView) convertView.findViewById(R.id.text_doctor_title);
			viewHolder.text_charge = (TextView) convertView.findViewById(R.id.text_charge);
			CommonUtility.setViewHolderTag(convertView, viewHolder);
			viewHolder.mProjectNum=(TextView) convertView.findViewById(R.id.text_treatment_num);
		} else {
			viewHolder = (ViewHolder) CommonUtility.getViewHolderTag(convertView);
		}
		JSONObject obj = (JSONObject) getItem(position);

		try {
			JSONObject doctor = ((JSONObject) getItem(position)).getJSONObject("User");
			// Held as a final string so the click listener below can send it without reading the
			// JSON object again.
			final String doctorString = doctor.toString();
			String iconPath = doctor.getString("Pic");
			// A path that does not already contain the HTTP prefix is made absolute with a fixed
			// image host path. A name with a dot, such as "a.jpg", is kept as it is, while a bare
			// name such as "a" also gets Constant.IMG_TH appended.
			if (!iconPath.contains(GlobalSettings.HTTP)) {
				if (iconPath.indexOf(".") != -1) {
					iconPath = "http://img.host.example/mfpic/" + iconPath;
				} else {
					iconPath = "http://img.host.example/mfpic/" + iconPath + Constant.IMG_TH;
				}
			}
			// The doctor's sex is passed so the helper can choose a fallback head image that
			// matches it.
			CommonUtility.displayHeadImage(viewHolder.img, mBitmapUtils, iconPath, convertView.getResources(), doctor.getInt("Sex"));
			viewHolder.img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mActivity, DoctorDetailActivity.class);
					try {
						intent.putExtra("identity_key", doctorString);
						mActivity.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			viewHolder.text_doctor_name.setText(doctor.getString("Name"));
			viewHolder.mDoctorSkill.setVisibility(View.VISIBLE);
			// The skills array is joined with commas and split again, so an entry that itself
			// holds a comma becomes several tags; blank pieces are skipped.
			final String[] array = CommonUtility.convertJSONArray2String(doctor.getJSONArray("Skilled"), ",").split(",");
			for (String string : array) {
				if (string != null&&!string.trim().equals("")) {
					TextView button = (TextView) LayoutInflater.from(mActivity).inflate(R.layout.item_skill, null);
					button.setClickable(false);
					button.setFocusable(false);
					button.setText(string);
					// Each skill becomes its own inflated, non-clickable tag view appended to the
					// flow layout.
					viewHolder.mDoctorSkill.addView(button);
				}
			}
			JSONArray jsonArray = doctor.getJSONArray("Professional");
			User user = JsonUtil.convert(doctor.toString(), User.class);
			viewHolder.text_doctor_title.setText(CommonUtility.convertJSONArray2String(jsonArray, ","));
			String hos = doctor.getString("Hospital_ShortName");
			// The short hospital name is shown when it is present and not blank; otherwise the
			// full hospital name is used.
			if (hos != null && !hos.trim().equals("")) {
				viewHolder.text_doctor_hospital.setText(hos);
			} else {
				viewHolder.text_doctor_hospital.setText(doctor.getString("Hospital"));
			}
			
			// setHosLevel reports whether it could show a level; if it could not, the level label
			// is hidden.
			if (!CommonUtility.setHosLevel(viewHolder.mHosLevel, doctor.getString("Hospital_Level"))) {
				viewHolder.mHosLevel.setVisibility(View.GONE);
			}
			
			// The price string is parsed as a double, so "0" and "0.00" both show the free label.
			// Text that is not a number throws, and the catch below then skips the price and the
			// remaining count.
			if (Double.valueOf(obj.getString("price")) == 0) {
				viewHolder.text_charge.setText("免费");
			} else {
				viewHolder.text_charge.setText("义诊价格：" + obj.getString("price") + "元");
			}
			viewHolder.mProjectNum.setVisibility(View.VISIBLE);
			viewHolder.mProjectNum.setText("剩余:" + obj.getString("left"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

}
