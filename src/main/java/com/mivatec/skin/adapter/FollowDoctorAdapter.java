/*
 * Lists the users the current user follows, with an unfollow button on each row. Rows show doctors
 * (User_Type 2) with their titles, hospital and skills, and other users with sex, age, nation,
 * city and marital status. The button stores the user id, the row position and the row view as
 * tags; onClick sends an unfollow request with the shared params map. On success it broadcasts the
 * change, drops the item from the list and redraws.
 */
package com.mivatec.skin.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.o.app.event.listener.OBitmapLoadCallBack;
import cn.o.app.ui.OImageView;
import cn.weldevel.R;

import com.soltazo.common.adapter.BaseListAdapter;
import com.soltazo.common.handler.RequestHandler;
import com.soltazo.common.handler.callback.HandlerCallback;
import com.lidroid.xutils.BitmapUtils;
import com.mivatec.skin.constant.Constant;
import com.mivatec.skin.intercept.RequestTaskIntercept;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class FollowDoctorAdapter extends BaseListAdapter implements View.OnClickListener {
	class ViewHolder {
		OImageView img;
		TextView text_doctor_name;
		TextView text_doctor_skill;
		TextView text_doctor_hospital;
		Button btn_guanzhu;
	}

	protected BitmapUtils mBitmapUtils;

	public FollowDoctorAdapter(Activity activity, ArrayList<Object> array) {
		super(activity, array);
		mBitmapUtils = new BitmapUtils(activity);
		// Field initializers run after super(...) returns, so params already exists here; the api
		// name and token are set once and reused by every click.
		params.put("api", "Follow.Set");
		params.put("token", GlobalSettings.sToken);
	}

	/** 业务逻辑参数 */
	HashMap<String, Object> params = new HashMap<String, Object>();
	/** 关注的操作类型（0 为取消关注） */
	int operate = 0;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (CommonUtility.isNull(convertView)) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_doctor, null);
			viewHolder.img = (OImageView) convertView.findViewById(R.id.imgLayout_show);
			viewHolder.text_doctor_name = (TextView) convertView.findViewById(R.id.text_doctor_name);
			viewHolder.text_doctor_skill = (TextView) convertView.findViewById(R.id.text_doctor_skill);
			viewHolder.btn_guanzhu = (Button) convertView.findViewById(R.id.btn_guanzhu);
			viewHolder.text_doctor_hospital = (TextView) convertView.findViewById(R.id.text_doctor_hospital);
			CommonUtility.setViewHolderTag(convertView, viewHolder);
		} else {
			viewHolder = (ViewHolder) CommonUtility.getViewHolderTag(convertView);
		}
		JSONObject doctor = (JSONObject) getItem(position);
		try {
			// The row view is tagged with its JSON item; onClick puts the same item back on the
			// view when a response arrives.
			convertView.setTag(doctor);
			String iconPath = doctor.getString("Pic");
			viewHolder.text_doctor_name.setText(doctor.getString("Name"));
			// A relative picture path gets the image host path in front and Constant.IMG_TH at the
			// end.
			if (!iconPath.contains(GlobalSettings.HTTP)) {
				iconPath = "http://img.host.example/mfpic/" + iconPath + Constant.IMG_TH;
			}
			mBitmapUtils.display(viewHolder.img, iconPath, new OBitmapLoadCallBack());
			boolean isDoctor;
			if (doctor.getInt("User_Type") == 2) {
				isDoctor = true;
			} else {
				isDoctor = false;
			}
			if (isDoctor) {
				viewHolder.text_doctor_skill.setVisibility(View.VISIBLE);
				StringBuilder sb = new StringBuilder();
				sb.append("（").append(CommonUtility.convertJSONArray2String(doctor.getJSONArray("Professional"), ",")).append(" | ").append(doctor.getString("Hospital"))
						.append("）");
				viewHolder.text_doctor_hospital.setText(sb);
				viewHolder.text_doctor_skill.setText("专长：" + CommonUtility.convertJSONArray2String(doctor.getJSONArray("Skilled"), " | "));
			} else {
				// Builds a summary such as sex, age, nation, city and marital status. A full-width
				// comma is added only before a part that is not null, so missing parts do not
				// leave doubled separators between the parts shown.
				StringBuilder sb = new StringBuilder();
				// Sex and marital status are codes looked up in CommonUtility's maps to get their
				// display text.
				String sex = CommonUtility.sex.get(doctor.getInt("Sex"));
				String age = CommonUtility.getAgeByBirthday(doctor.getString("Birth"));
				String nation = doctor.getString("Nation");
				String address = doctor.getString("City");
				String marry = CommonUtility.marry.get(doctor.getInt("Marital_Status"));
				sb.append(sex);
				if (!CommonUtility.isNull(age)) {
					sb.append("，");
				}
				sb.append(age);
				if (!CommonUtility.isNull(nation)) {
					sb.append("，");
				}
				sb.append(nation);
				if (!CommonUtility.isNull(address)) {
					sb.append("，");
				}
				sb.append(address);
				if (!CommonUtility.isNull(marry)) {
					sb.append("，");
				}
				sb.append(marry);
				viewHolder.text_doctor_skill.setText(sb);
			}
			viewHolder.btn_guanzhu.setText("取消关注");
			// The plain tag holds the Uid, tag_obj holds the position and tag_obj1 holds the row
			// view; onClick reads all three.
			viewHolder.btn_guanzhu.setTag(doctor.getString("Uid"));
			viewHolder.btn_guanzhu.setTag(R.id.tag_obj, position);
			viewHolder.btn_guanzhu.setTag(R.id.tag_obj1, convertView);
			viewHolder.btn_guanzhu.setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		CommonUtility.setListViewItemBG(convertView, position);
		return convertView;
	}

	@Override
	public void onClick(final View view) {
		Button btn_guanzhu = (Button) view;
		final String uid = (String) btn_guanzhu.getTag();
		final int position = (Integer) btn_guanzhu.getTag(R.id.tag_obj);
		final JSONObject item = (JSONObject) getItem(position);
		params.put("uids", uid);
		params.put("method", "cancle");
		operate = 0;
		// The item is looked up from the position at click time and captured before the request
		// runs.
		RequestTaskIntercept.requestIntercept(activity, "mf_test/handler.aspx", new RequestHandler(activity, new HandlerCallback() {
			@Override
			public void callback(Object obj) {
				if (!CommonUtility.isNull(obj)) {
					JSONObject responseObj = (JSONObject) obj;
					// Uses the item taken at click time, so earlier removals do not change which
					// row this response belongs to.
					JSONObject oo = item;
					View convertView = (View) view.getTag(R.id.tag_obj1);
					if (CommonUtility.response200(responseObj)) {// 取消关注成功
						if (operate == 0) {
							CommonUtility.toast(activity, "取消关注成功");
						}
						Intent data = new Intent("com.mivatec.skin.question.receiver");
						try {
							// The Uid is read as an int for the broadcast, while the button tag
							// holds it as a string; if reading fails the broadcast goes out
							// without it.
							data.putExtra("identity_key", oo.getInt("Uid"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						data.putExtra("identity_key_1", operate);
						activity.sendBroadcast(data);
						// The item is removed by identity rather than by position, so it matches
						// even if the list shifted while the request ran.
						list.remove(oo);
						notifyUpdate();
					} else {// 操作失败
						CommonUtility.toast(activity, "操作失败");
					}
					convertView.setTag(oo);
				}
			}
		}), params);
	}
}
