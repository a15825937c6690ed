/*
 * Decodes the record from the identity_key JSON into an MRUser and shows its user and diagnosis. A
 * missing or unreadable extra closes the screen before any layout is set. Editing sends the user
 * as JSON to CreateBingliActivity; when it returns with code 20, GlobalSettings.sBingLi replaces
 * the record's user and showUser redraws the patient fields.
 */
package com.mivatec.skin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.o.app.json.JsonUtil;
import cn.weldevel.R;

import com.mivatec.skin.net.MRUserGetListTask;
import com.mivatec.skin.net.entity.User;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;

/**
 * 病历详情（医生端，病历夹里点一条进来）：identity_key 为该病历的 JSON（User、Answer）。显示患者姓名、
 * 性别、年龄、建档时间和诊断；“编辑病历”打开 CreateBingliActivity 修改患者资料，改完回来按
 * GlobalSettings.sBingLi 重新显示。
 */
public class BingliDetailActivity extends BasicActivity {
	/**
	 * Kept for the screen's lifetime, so an edit can swap its User while the diagnosis still comes
	 * from the first Answer.
	 */
	MRUserGetListTask.MRUser mRecord;
	TextView text_patient_name_value, text_sex_value, text_age, text_create_date, text_zhenduan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String json = getIntent().getStringExtra("identity_key");
		if (CommonUtility.isNull(json)) {
			finish();
			return;
		}
		try {
			mRecord = JsonUtil.convert(json, MRUserGetListTask.MRUser.class);
		} catch (Exception e) {
			e.printStackTrace();
			finish();
			return;
		}
		setContentView(R.layout.activity_patient_condition_info);
		init();
		setNavTitle("病历详情");
		text_patient_name_value = (TextView) findViewById(R.id.text_patient_name_value);
		text_sex_value = (TextView) findViewById(R.id.text_sex_value);
		text_age = (TextView) findViewById(R.id.text_age);
		text_create_date = (TextView) findViewById(R.id.text_create_date);
		text_zhenduan = (TextView) findViewById(R.id.text_zhenduan);
		showUser(mRecord.User);
		// 诊断：确认病症，没有时用疑似病症
		if (mRecord.Answer != null) {
			text_zhenduan.setText(CommonUtility.isNull(mRecord.Answer.Malady) ? mRecord.Answer.Disease_Inference : mRecord.Answer.Malady);
		}
	}

	/**
	 * A null user leaves every field as it was. A null Birth or CreateTime leaves its field
	 * showing the earlier value, even after an edit.
	 */
	private void showUser(User user) {
		if (user == null) {
			return;
		}
		text_patient_name_value.setText(user.Name);
		// The sex code is shown as the text that CommonUtility.sex maps it to.
		text_sex_value.setText(CommonUtility.sex.get(user.Sex));
		if (user.Birth != null) {
			text_age.setText(CommonUtility.getAgeByBirthday(user.Birth.toString()) + "岁");
		}
		if (user.CreateTime != null) {
			text_create_date.setText(CommonUtility.formatDate(user.CreateTime.toString(), 0, 16));
		}
	}

	@Override
	public void onClick(View v) {
		// With no user there is nothing to edit, so the tap goes on to BasicActivity's handling.
		if (v.getId() == R.id.btn_edit_bingan && mRecord.User != null) {
			Intent intent = new Intent(this, CreateBingliActivity.class);
			try {
				intent.putExtra("identity_key", JsonUtil.convert(mRecord.User));
				// Request code 0 is never checked on return; only the result code decides.
				startActivityForResult(intent, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			super.onClick(v);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// CreateBingliActivity answers 20 and leaves the saved record in GlobalSettings.sBingLi.
		if (resultCode == 20 && GlobalSettings.sBingLi != null) {
			mRecord.User = GlobalSettings.sBingLi;
			showUser(mRecord.User);
		}
	}
}
