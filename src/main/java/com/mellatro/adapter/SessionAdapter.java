package com.mellatro.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.o.app.ui.OImageView;
import cn.weldevel.R;

import com.soltazo.common.adapter.BaseListAdapter;
import com.lidroid.xutils.BitmapUtils;
import com.mivatec.skin.utils.CommonUtility;
import com.mivatec.skin.utils.DBUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Binds one session row per JSONObject item. Each item must hold a "User" object, a "RelationShip"
 * object, and the "unReadNum" and "lastContent" strings.
 */
public class SessionAdapter extends BaseListAdapter {

	private DBUtil myDButil;

	private Activity myContext;

	private BitmapUtils mBitmapUtils;

	public SessionAdapter(Activity context, ArrayList<Object> ItemsDatas,
			DBUtil mydbutil, BitmapUtils bitmap) {
		super(context, ItemsDatas);
		myDButil = mydbutil;
		myContext = context;
		mBitmapUtils = bitmap;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Child views are looked up only when a fresh row is inflated. A recycled row gets its
		// holder back from its tag.
		if (CommonUtility.isNull(convertView)) {
			convertView = inflater.inflate(R.layout.item_session, null);
			viewHolder = new ViewHolder();
			viewHolder.img = (OImageView) convertView
					.findViewById(R.id.imgLayout_show);
			viewHolder.text_doctor_name = (TextView) convertView
					.findViewById(R.id.text_doctor_name);
			viewHolder.text_chat_content = (TextView) convertView
					.findViewById(R.id.text_chat_content);
			viewHolder.text_date = (TextView) convertView
					.findViewById(R.id.text_date);
			viewHolder.not_check_count = (TextView) convertView
					.findViewById(R.id.not_check_count);
			CommonUtility.setViewHolderTag(convertView, viewHolder);
		} else {
			viewHolder = (ViewHolder) CommonUtility
					.getViewHolderTag(convertView);
		}

		JSONObject user = (JSONObject) getItem(position);

		// Any missing key or non-numeric value throws here and is only logged, so the row stays
		// partly bound.
		try {
			JSONObject doctor = user.getJSONObject("User");
				user.getJSONObject("QuestionSearch");
				String iconPath = doctor.getString("Pic");
				viewHolder.text_doctor_name.setText(doctor.getString("Name"));
				String unread = user.getString("unReadNum");
				// "unReadNum" arrives as a string. An empty or non-numeric value throws and falls
				// through to the catch.
				if (Integer.valueOf(unread) > 0) {
					viewHolder.not_check_count.setVisibility(View.VISIBLE);
					viewHolder.not_check_count.setText(unread + "");
				} else {
					viewHolder.not_check_count.setVisibility(View.GONE);
				}
				viewHolder.text_chat_content.setText(user
						.getString("lastContent"));
				// With the "暂无回话" placeholder, an empty Last_Session_Time hides the date. Every
				// other row always formats the time.
				if (user.getString("lastContent").equals("暂无回话")) {
					if (user.getJSONObject("RelationShip").getString(
							"Last_Session_Time").isEmpty()) {
						viewHolder.text_date.setVisibility(View.GONE);
					} else {
						String currentTime = CommonUtility.getTimeDiff(
								CommonUtility
										.formatDateSession(
												user.getJSONObject("RelationShip")
														.getString(
																"Last_Session_Time"),
												0, 16), 0, 16);
						viewHolder.text_date.setVisibility(View.VISIBLE);
						viewHolder.text_date.setText(currentTime);
					}
				} else {
					String currentTime = CommonUtility.getTimeDiff(
							CommonUtility.formatDateSession(
									user.getJSONObject("RelationShip")
											.getString("Last_Session_Time"),
									0, 16), 0, 16);
					viewHolder.text_date.setVisibility(View.VISIBLE);
					viewHolder.text_date.setText(currentTime);
				}
				// The path tag is set before either branch, so the image carries the current
				// item's path even when the default photo is used.
				CommonUtility.setImageIdentityTag(viewHolder.img, iconPath);
				// A Uid of "0" gets the bundled default photo and no network load.
				if ((Integer.valueOf(doctor.getString("Uid")) == 0) ? true
						: false) {
					viewHolder.img.setImageResource(R.drawable.mf_photo);
				} else {
					CommonUtility.displayHeadImage(viewHolder.img,
							mBitmapUtils,
							"http://www.photohost.example/mfpic/" + iconPath
									+ "_src.jpg", myContext.getResources(),
							doctor.getInt("Sex"));
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The item JSON is set as the row tag even when binding above failed.
		convertView.setTag(user);
		return convertView;
	}

	class ViewHolder {
		OImageView img;
		TextView text_doctor_name;
		TextView text_chat_content;
		TextView text_chat_name;
		TextView text_date;
		TextView not_check_count;
	}
}
