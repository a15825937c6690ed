/*
 * Binds question rows. Each row holds a JSON object with Question, Patient_User, Doctor_User and
 * Answer parts. getView recycles the row through a ViewHolder and fills the profile line, the
 * question text, the time, a status badge and the reward amount. Thumbnails appear only when the
 * patient's Uid matches GlobalSettings.sUid. The doctor block appears once a named doctor exists
 * and the status is past 1. Each thumbnail carries its index and a shared array of full-size URLs
 * as tags. The shared listener reads those tags to open PhotoActivity at the tapped photo.
 */
package com.mivatec.skin.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.o.app.ui.OImageView;
import cn.o.app.ui.photo.PhotoExtra;
import cn.o.app.util.OUtil;
import cn.weldevel.R;

import com.soltazo.common.adapter.BaseListAdapter;
import com.soltazo.common.connection.ConnectionCommon;
import com.lidroid.xutils.BitmapUtils;
import com.mivatec.skin.PhotoActivity;
import com.mivatec.skin.constant.Constant;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 问题列表适配器
 */

public class QuestionAdapter extends BaseListAdapter {

	/**
	 * Horizontal (6dp) and vertical (3dp) padding in pixels, applied to the status badge after
	 * each background change.
	 */
	int mPad, mPadH;
	protected BitmapUtils mBitmapUtils;

	public QuestionAdapter(Activity context, ArrayList<Object> array) {
		super(context, array);
		mBitmapUtils = new BitmapUtils(context);
		mPad = (int) OUtil.dp2px(context, 6);
		mPadH = (int) OUtil.dp2px(context, 3);
	}

	/**
	 * Leaves mBitmapUtils null and both paddings 0; it is only suitable where getView is not
	 * reached before setup.
	 */
	public QuestionAdapter() {
		super();
	}

	/**
	 * Swaps only the base adapter's list reference; nothing here asks the list view to redraw.
	 */
	public void setList(ArrayList<Object> array) {
		this.list = array;
	}

	public ArrayList<Object> getList() {
		return (ArrayList<Object>) list;
	}

	/**
	 * The isDoctor argument is accepted but has no effect; construction is the same as the
	 * two-argument form.
	 */
	public QuestionAdapter(Activity context, ArrayList<Object> array,
                           boolean isDoctor) {
		this(context, array);
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		final ViewHolder h;
		// A new row is inflated only when no view is passed in; otherwise the holder comes back
		// from the view's tag, so every field below must be reset on each bind.
		if (CommonUtility.isNull(v)) {
			h = new ViewHolder();
			v = inflater.inflate(R.layout.item_question_2015, null);
			h.text_profile = (TextView) v.findViewById(R.id.text_profile);
			h.text_content = (TextView) v.findViewById(R.id.text_content);
			h.text_guanzhu_num = (TextView) v
					.findViewById(R.id.text_guanzhu_num);
			h.text_xuanshang_num = (TextView) v
					.findViewById(R.id.text_xuanshang_num);
			h.text_xuanshang_status = (TextView) v
					.findViewById(R.id.text_xuanshang_status);
			h.text_date = (TextView) v.findViewById(R.id.text_date);
			h.ll_imgs = (LinearLayout) v.findViewById(R.id.ll_imgs);
			h.ll_detail = (LinearLayout) v.findViewById(R.id.ll_detail);
			h.img_doctor_icon = (OImageView) v
					.findViewById(R.id.img_doctor_icon);
			h.text_doctor_name = (TextView) v
					.findViewById(R.id.text_doctor_name);
			h.text_doctor_title_hospital = (TextView) v
					.findViewById(R.id.text_doctor_title_hospital);
			h.text_zhenduan = (TextView) v.findViewById(R.id.text_zhenduan);
			h.ll_guanzhu = (LinearLayout) v.findViewById(R.id.ll_guanzhu);

			h.hsv_imgs = (HorizontalScrollView) v.findViewById(R.id.hsv_imgs);
			h.ll_detail_line = v.findViewById(R.id.ll_detail_line);

			CommonUtility.setViewHolderTag(v, h);
		} else
			h = (ViewHolder) CommonUtility.getViewHolderTag(v);

		try {
			JSONObject j = (JSONObject) getItem(position);
			v.setTag(j);

			// The follow section is hidden on every bind, whatever the data says.
			h.ll_guanzhu.setVisibility(View.GONE);

			JSONObject question = j.getJSONObject("Question");
			StringBuilder profile_sb = new StringBuilder();
			// Example: sex "男" and Age "30" give "男  |  30岁"; an empty sex with an age still
			// passes to the isNull check on the builder itself.
			String profile_sex = CommonUtility.sex
					.get(question.getInt("Sex"));
			if (!CommonUtility.isNull(profile_sex)) {
				profile_sb.append(profile_sex);
			}
			String profile_age = question.getString("Age");
			if (!CommonUtility.isNull(profile_sb)
					&& !CommonUtility.isNull(profile_age)) {
				profile_sb.append("  |  ").append(profile_age).append("岁");
			}

			int question_status = question.getInt("Status");

			// Newlines are removed so the text reads as one line; if that fails, the raw Content
			// is read again.
			try {
				h.text_content.setText(question.getString("Content").replace(
						"\n", ""));
			} catch (Exception e) {
				e.printStackTrace();
				h.text_content.setText(question.getString("Content"));
			}

			h.text_date.setText(CommonUtility.getTimeDiff(
					question.getString("CreateTime"), 0, 16));

			h.text_xuanshang_status.setVisibility(View.VISIBLE);
			int isAppraise = question.getInt("Is_Appraise");
			// Status 1 gives an orange "awaiting acceptance" badge and stays clickable. Status 2
			// gives "awaiting answer". Status 3 gives "awaiting evaluation" when Is_Appraise is 0,
			// otherwise "answered". Any other status keeps whatever text the recycled view had.
			if (question_status == 1) {
				h.text_xuanshang_status.setText("待接单");
				h.text_xuanshang_status.setTextColor(Color
						.parseColor("#F5A623"));
				h.text_xuanshang_status
				.setBackgroundResource(R.drawable.bg_tv_daijiedan);
				h.text_xuanshang_status.setPadding(mPad, mPadH, mPad, mPadH);
				h.text_xuanshang_status.setClickable(true);
			} else if (question_status == 2) {
				h.text_xuanshang_status.setText("待解答");
				h.text_xuanshang_status.setTextColor(Color
						.parseColor("#EA6F7E"));
				h.text_xuanshang_status
				.setBackgroundResource(R.drawable.bg_tv_dengdaijieda);
				h.text_xuanshang_status.setPadding(mPad, mPadH, mPad, mPadH);
				h.text_xuanshang_status.setClickable(false);
			} else if (question_status == 3) {
				if (isAppraise == 0) { // 待评价
					h.text_xuanshang_status.setText("待评价");
					h.text_xuanshang_status.setTextColor(Color
							.parseColor("#50B0E3"));
					h.text_xuanshang_status
					.setBackgroundResource(R.drawable.round_btn_white_with_stroke_blue);
					h.text_xuanshang_status.setPadding(mPad, mPadH, mPad, mPadH);
				} else {
					h.text_xuanshang_status.setTextColor(Color
							.parseColor("#5ABEB4"));
					h.text_xuanshang_status
					.setBackgroundResource(R.drawable.bg_tv_yijieda);
					h.text_xuanshang_status.setPadding(mPad, mPadH, mPad, mPadH);
					h.text_xuanshang_status.setText("已解答");
					h.text_xuanshang_status.setClickable(false);
				}
			}
			// The badge was just made visible, so this flag is true here. As a result the reward
			// text ends with a separator and the profile line always gets a trailing one.
			boolean isTextxuanshangStatusVisibe = (h.text_xuanshang_status
					.getVisibility() == View.VISIBLE);
			// Is_Cost is mapped to a boolean through CommonUtility.xuanshang; when true the row
			// shows "悬赏:¥" plus the raw Cost string.
			boolean isXuanShang = CommonUtility.xuanshang.get(question
					.getInt("Is_Cost"));
			if (isXuanShang) {
				h.text_xuanshang_num.setVisibility(View.VISIBLE);
				h.text_xuanshang_num.setText("悬赏:￥"
						+ question.getString("Cost")
						+ (isTextxuanshangStatusVisibe ? "  |  " : ""));
			} else
				h.text_xuanshang_num.setVisibility(View.GONE);

			if (isXuanShang || isTextxuanshangStatusVisibe) {
				profile_sb.append("  |  ");
			}

			h.text_profile.setText(profile_sb);

			JSONObject patient_user = j.getJSONObject("Patient_User");
			long uid = patient_user.getLong("Uid");
			// Both ids are compared as strings, so a long Uid and an sUid of any type match when
			// their text is equal.
			if ((uid + "").equals(GlobalSettings.sUid + "")) {
				JSONArray photos = question.getJSONArray("Pic");
				// Cleared first because a recycled row would otherwise keep the thumbnails from
				// its last question.
				h.ll_imgs.removeAllViews();
				if (photos.length() > 0) {
					h.hsv_imgs.setVisibility(View.VISIBLE);
					int size = photos.length();
					// One array is shared by all thumbnails of the row and is filled as the loop
					// runs. The tag holds the same reference, so it is complete by click time.
					// Entries use IMG_SRC, while the thumbnails use IMG_TH; a full URL is used as
					// it is.
					String strs[] = new String[size];
					for (int i = 0; i < photos.length(); i++) {
						OImageView img = new OImageView(activity);
						img.setIsRoundRect(true);
						img.setId(R.id.imgLayout_show);
						img.setScaleType(ImageView.ScaleType.CENTER_CROP);
						// Each thumbnail is a rounded 70dp square with an 8dp right gap inside the
						// horizontal scroller.
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) OUtil.dp2px(
								activity, 70), (int) OUtil.dp2px(activity, 70));
						lp.setMargins(0, 0, (int) OUtil.dp2px(activity, 8), 0);
						img.setLayoutParams(lp);

						String path = photos.getString(i);
						// For thumbnails, a value without GlobalSettings.HTTP always gets the host
						// prefix plus IMG_TH, with no check for a dot.
						if (!photos.getString(i).contains(GlobalSettings.HTTP)) {
							path = "http://www.pichost.example/mfpic/"
									+ photos.getString(i) + Constant.IMG_TH;
						}
						mBitmapUtils.display(img, path);
						h.ll_imgs.addView(img);

						img.setOnClickListener(listener);
						// The plain tag holds the index the viewer should open at; the keyed tag
						// holds the shared URL array.
						img.setTag(i);
						img.setTag(R.id.tag_obj, strs);
						strs[i] = photos.getString(i).contains(GlobalSettings.HTTP) ? photos.getString(i)
								: ConnectionCommon
								.getInstance()
								.REQUEST_PIC_PATH
								+ photos.getString(i)
								+ Constant.IMG_SRC;
					}
				} else {
					h.hsv_imgs.setVisibility(View.GONE);
				}
			} else {
				h.hsv_imgs.setVisibility(View.GONE);
			}

			// Status 1 means no doctor is involved yet, so the doctor block and its divider are
			// hidden; later statuses still hide it while Doctor_User has no name.
			if (question_status == 1) {
				h.ll_detail.setVisibility(View.GONE);
				h.ll_detail_line.setVisibility(View.GONE);
			} else {
				JSONObject doctor_user = j.getJSONObject("Doctor_User");
				if (CommonUtility.isNull(doctor_user.getString("Name"))) {
					h.ll_detail.setVisibility(View.GONE);
					h.ll_detail_line.setVisibility(View.GONE);
				} else {

					JSONObject answer = j.getJSONObject("Answer");
					h.ll_detail.setVisibility(View.VISIBLE);
					String imgpath = doctor_user.getString("Pic");
					if (!imgpath
							.contains(GlobalSettings.HTTP)) {
						if (imgpath.indexOf(".") != -1)
							imgpath = "http://www.pichost.example/mfpic/" + imgpath;
						else
							imgpath = "http://www.pichost.example/mfpic/"
									+ imgpath + Constant.IMG_TH;
					}
					CommonUtility.displayHeadImage(h.img_doctor_icon,
							mBitmapUtils, imgpath, v.getResources(),
							doctor_user.getInt("Sex"));
					h.text_doctor_name.setText(doctor_user.getString("Name"));

					// Each part brings its own leading separator. Example: title "主任医师" and
					// hospital "H" give " | 主任医师 | H"; with both blank the text is empty.
					StringBuilder doctor_profile_sb = new StringBuilder();
					String title = CommonUtility.convertJSONArray2String(
							doctor_user.getJSONArray("Professional"), ",");
					if (title != null && !title.trim().equals("")) {
						doctor_profile_sb.append(" | ");
						doctor_profile_sb.append(title);
					}
					String hospital = doctor_user.getString("Hospital");
					if (hospital != null && !hospital.equals("")) {
						doctor_profile_sb.append(" | ");
						doctor_profile_sb.append(hospital);
					}
					h.text_doctor_title_hospital.setText(doctor_profile_sb
							.toString());

					// A diagnosis in Malady is shown in double quotes; without one, a waiting
					// placeholder is shown.
					if (!CommonUtility.isNull(answer.getString("Malady"))) {
						h.text_zhenduan.setText('"'
								+ answer.getString("Malady") + '"');
					} else {
						h.text_zhenduan.setText("等待输出诊断结果...");
					}

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return v;
	}

	class ViewHolder {
		TextView text_profile, text_guanzhu_num, text_xuanshang_num,
		text_xuanshang_status, text_date, text_content;
		LinearLayout ll_imgs, ll_detail, ll_guanzhu;
		OImageView img_doctor_icon;
		TextView text_doctor_name, text_doctor_title_hospital;
		TextView text_zhenduan;
		HorizontalScrollView hsv_imgs;
		View ll_detail_line;
	}

	/**
	 * One listener is shared by every thumbnail in every row; it depends on getView having set
	 * both tags on the clicked view.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The index tag selects the starting photo. The array tag supplies all full-size URLs
			// of that row, which PhotoExtra places into the intent for PhotoActivity.
			int index = (Integer) v.getTag();
			String strs[] = (String[]) v.getTag(R.id.tag_obj);
			PhotoExtra extra = new PhotoExtra();
			extra.setDisplayedIndex(index);
			extra.setPhotos(OUtil.asArrayList(strs));
			Intent it = new Intent(activity, PhotoActivity.class);
			extra.putTo(it);
			activity.startActivity(it);
		}
	};

}
