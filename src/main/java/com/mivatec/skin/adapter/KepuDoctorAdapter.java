/*
 * Fills one list row per JSON object, in one of two modes chosen by the constructor flag. In
 * doctor mode it shows name, skill chips, titles, hospital, a count of offline treatment projects,
 * hospital level, consultation price and avatar. In the other mode it shows one line built from
 * sex, age, ethnicity, city and marital status. Tapping the avatar opens DoctorDetailActivity with
 * the row's JSON text. Every field read goes through org.json getters inside one try block, so a
 * missing key stops binding at that point.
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

public class KepuDoctorAdapter extends BaseListAdapter {

	/**
	 * One BitmapUtils per adapter, created from the activity, loads every avatar in the list.
	 */
	protected BitmapUtils mBitmapUtils;
	/**
	 * Fixed at construction; true selects the doctor layout in getView, false selects the
	 * personal-summary line.
	 */
	private boolean isDoctor;
	private Activity mActivity;

	/**
	 * The activity is stored as well as passed up, because the avatar listener and the skill-chip
	 * inflater both need it.
	 */
	public KepuDoctorAdapter(Activity context, ArrayList<Object> ja,
			boolean isDoctor) {
		super(context, ja);
		this.mActivity = context;
		this.isDoctor = isDoctor;
		mBitmapUtils = new BitmapUtils(context);
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		// h starts out null, so a fresh view is inflated for every row
		ViewHolder h = null;
		if (CommonUtility.isNull(h)) {
			h = new ViewHolder();
			v = inflater.inflate(R.layout.item_doctor, null);
			h.img = (OImageView) v.findViewById(R.id.imgLayout_show);
			h.text_doctor_name = (TextView) v.findViewById(R.id.text_doctor_name);
			h.mHosLevel = (TextView)v.findViewById(R.id.treatment_hospital_level);
			h.mDoctorSkill = (FlowLayout)v.findViewById(R.id.text_doctor_skill);
			h.text_doctor_hospital = (TextView) v
					.findViewById(R.id.text_doctor_hospital);
			h.text_doctor_title = (TextView) v
					.findViewById(R.id.text_doctor_title);
			h.text_charge = (TextView) v.findViewById(R.id.text_charge);
			CommonUtility.setViewHolderTag(v, h);
			h.mProjectNum = (TextView)v.findViewById(R.id.text_treatment_num);
		} else
			h = (ViewHolder) CommonUtility.getViewHolderTag(v);

		// Declared final so the avatar click listener can capture this row's object.
		final JSONObject j = (JSONObject) getItem(position);
		try {
			h.img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(mActivity,
							DoctorDetailActivity.class);
					try {
						// The whole row object is serialized and handed over, so the detail screen
						// gets every field the list had, not only an id.
						it.putExtra("identity_key", j.toString());
						mActivity.startActivity(it);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			// org.json getString throws JSONException on a missing key; the outer catch then
			// returns the row with only the fields set before that point.
			h.text_doctor_name.setText(j.getString("Name"));
			v.setTag(j);
			String iconPath;
			if (isDoctor) {
				h.mDoctorSkill.setVisibility(View.VISIBLE);
				// The Skilled array is joined with commas and split again, so an entry that itself
				// contains a comma becomes several chips; blank pieces are skipped and each
				// remaining one becomes a non-clickable chip.
				String natureStr = CommonUtility.convertJSONArray2String(j.getJSONArray("Skilled"), ",");
				String[] mSkllsItem = natureStr.split(",");
				for (final String mSkill : mSkllsItem) {
					if (mSkill != null && !mSkill.trim().equals("")){
						TextView tv = (TextView) LayoutInflater.from(mActivity).inflate(R.layout.item_skill, null);
						tv.setClickable(false);
						tv.setFocusable(false);
						tv.setText(mSkill);
						h.mDoctorSkill.addView(tv);
					}
				}

				JSONArray professionalJSONArray = j.getJSONArray("Professional");
				// Parsed into User only to read project_count and Hospital_Level, which the raw
				// JSON lookups below do not fetch.
				User user = JsonUtil.convert(j.toString(), User.class);

				h.text_doctor_title.setText(CommonUtility.convertJSONArray2String(professionalJSONArray, ","));

				// The short hospital name is preferred; when it is blank or null, the full
				// Hospital field is shown instead.
				String hospital = j.getString("Hospital_ShortName");
				if (hospital == null || hospital.trim().equals("")) {
					hospital = j.getString("Hospital");
					h.text_doctor_hospital.setText(hospital);
				} else {
					h.text_doctor_hospital.setText(hospital);
				}
				if (user.project_count > 0) {
					h.mProjectNum.setVisibility(View.VISIBLE);
					h.mProjectNum
							.setText("" + user.project_count + "个线下治疗项目");
				} else {
					h.mProjectNum.setVisibility(View.GONE);
				}
				// setHosLevel reports whether it could show a level; on false the label is hidden.
				if(!CommonUtility.setHosLevel(h.mHosLevel, user.Hospital_Level)){
					h.mHosLevel.setVisibility(View.GONE);
				}

				StringBuilder sb = new StringBuilder();
				// Example: Cost 50.0 gives "50.0", loses its ".0" and becomes "50", shown with the
				// ¥ sign; Cost 49.5 stays "49.5"; zero or a negative cost keeps the free label.
				double cost = j.getDouble("Cost");
				String price = "图文咨询  免费";
				if (cost > 0) {
					price = cost + "";
					if (price.endsWith(".0")) {
						price = price.substring(0, price.length() - 2);
					}
					sb.append("图文咨询  ").append("￥").append(price);
				} else {
					sb.append(price);
				}

				// A Pic value already holding GlobalSettings.HTTP is used as is; "a.jpg" gets only
				// the image-host prefix; "a" gets the prefix plus Constant.IMG_TH.
				iconPath = j.getString("Pic");

				if (!iconPath.contains(GlobalSettings.HTTP)) {
					if (iconPath.indexOf(".") != -1)
						iconPath = "http://www.pichost.example/mfpic/" + iconPath;
					else
						iconPath = "http://www.pichost.example/mfpic/" + iconPath + Constant.IMG_TH;
				}
				h.text_charge.setText(sb);

				CommonUtility.displayHeadImage(h.img, mBitmapUtils, iconPath,
						v.getResources(), j.getInt("Sex"));

			} else {
				// A comma goes in front of age, ethnicity, city and marital status only when that
				// part is non-null by isNull; sex is never preceded by a separator.
				StringBuilder content = new StringBuilder();
				String sex = CommonUtility.sex.get(j.getInt("Sex"));
				String age = CommonUtility.getAgeByBirthday(j.getString("Birth"));
				String nation = j.getString("Nation");
				String location = j.getString("City");
				String marri = CommonUtility.marry.get(j.getInt("Marital_Status"));

				content.append(sex);
				if (!CommonUtility.isNull(age)) {
					content.append("，");
				}
				content.append(age);
				if (!CommonUtility.isNull(nation)) {
					content.append("，");
				}
				content.append(nation);
				if (!CommonUtility.isNull(location)) {
					content.append("，");
				}
				content.append(location);
				if (!CommonUtility.isNull(marri)) {
					content.append("，");
				}
				content.append(marri);
				h.text_doctor_hospital.setText(content);
			}
			// Runs for both modes, so in doctor mode the avatar path is built and displayed a
			// second time with the same rules.
			iconPath = j.getString("Pic");

			if (!iconPath.contains(GlobalSettings.HTTP)) {
				if (iconPath.indexOf(".") != -1)
					iconPath = "http://www.pichost.example/mfpic/" + iconPath;
				else
					iconPath = "http://www.pichost.example/mfpic/" + iconPath + Constant.IMG_TH;
			}

			CommonUtility.displayHeadImage(h.img, mBitmapUtils, iconPath,
					v.getResources(), j.getInt("Sex"));
		} catch (Exception e) {
			// Any JSON or parse error is printed and the row is still returned, partly filled.
			e.printStackTrace();
		}

		return v;
	}

	class ViewHolder {
		OImageView img;
		TextView text_doctor_name, text_doctor_title, text_doctor_hospital;
		TextView text_charge;

		TextView mHosLevel,mProjectNum;
		FlowLayout mDoctorSkill;
	}

}
