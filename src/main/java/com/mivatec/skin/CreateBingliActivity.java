/*
 * Shows one medical-record profile and lets each field be edited, with the record kept in the
 * shared GlobalSettings.sBingLi. onCreate clears that shared record and refills it from the JSON
 * string in the "identity_key" extra. onResume redraws every label from it, so any change made to
 * the shared record while another screen was on top appears when this one returns. Most taps open
 * a chooser or input screen with the "identity_key_bingli" flag set to true. The birthday is the
 * exception: it is picked here and posted directly with api "MR.User.Set", and a successful
 * response replaces the shared record.
 */
package com.mivatec.skin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.o.app.json.JsonUtil;
import cn.o.app.ui.ODatePicker;
import cn.o.app.util.ODateFormat;
import cn.weldevel.R;

import com.soltazo.common.handler.RequestHandler;
import com.soltazo.common.handler.callback.HandlerCallback;
import com.mivatec.skin.intercept.RequestTaskIntercept;
import com.mivatec.skin.net.entity.User;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreateBingliActivity extends BasicActivity {

	private TextView text_patient_name_value;
	private TextView text_sex_value;
	private TextView text_birthday_value;
	private TextView text_minzu_value;
	private TextView text_address_value;
	private TextView text_job_value;
	private TextView text_marry_value;
	private TextView text_huaiyun_value;
	private TextView text_bingshi_value;
	private TextView text_yaowuguomin_value;
	private TextView text_putongguominyuan_value;
	private TextView text_jiatingpifubing_value;
	/**
	 * Pregnancy row; onResume hides it when the record's Sex is 0.
	 */
	private RelativeLayout rl_huaiyun;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_bingli);
		// Cleared first so that a missing extra or a failed parse leaves no record at all. With no
		// record, onResume sets no labels and the back button returns without result 20.
		GlobalSettings.sBingLi = null;
		String bingli = getIntent().getStringExtra("identity_key");
		if (!CommonUtility.isNull(bingli)) {
			try {
				// A parse failure is only logged and leaves sBingLi null.
				GlobalSettings.sBingLi = JsonUtil.convert(bingli, User.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		init();
		setNavTitle("创建病历");
		text_patient_name_value = (TextView)findViewById(R.id.text_patient_name_value);
		text_sex_value = (TextView)findViewById(R.id.text_sex_value);
		text_birthday_value = (TextView)findViewById(R.id.text_birthday_value);
		text_minzu_value = (TextView)findViewById(R.id.text_minzu_value);
		text_address_value = (TextView)findViewById(R.id.text_address_value);
		text_job_value = (TextView)findViewById(R.id.text_job_value);
		text_marry_value = (TextView)findViewById(R.id.text_marry_value);
		text_huaiyun_value = (TextView)findViewById(R.id.text_huaiyun_value);
		text_bingshi_value = (TextView)findViewById(R.id.text_bingshi_value);
		text_yaowuguomin_value = (TextView)findViewById(R.id.text_yaowuguomin_value);
		text_putongguominyuan_value = (TextView)findViewById(R.id.text_putongguominyuan_value);
		text_jiatingpifubing_value = (TextView)findViewById(R.id.text_jiatingpifubing_value);
		rl_huaiyun = (RelativeLayout)findViewById(R.id.rl_huaiyun);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Everything runs in one try, so an exception partway stops the labels after it from
			// being set. Labels already set keep their new text.
			if (!CommonUtility.isNull(GlobalSettings.sBingLi)) {
				text_patient_name_value.setText(GlobalSettings.sBingLi.Name);
				int sex = GlobalSettings.sBingLi.Sex;
				// Sex is used as an index into CommonUtility.sex. The same value then decides
				// whether the pregnancy row is shown.
				text_sex_value.setText(CommonUtility.sex.get(sex));
				
				if (sex == 0) {
					rl_huaiyun.setVisibility(View.GONE);
				} else {
					rl_huaiyun.setVisibility(View.VISIBLE);
					text_huaiyun_value.setText(CommonUtility.huaiyun.get(GlobalSettings.sBingLi.Pregnant_Status));
				}
				
				// A null Birth leaves the birthday label as it was.
				if (GlobalSettings.sBingLi.Birth != null) {
					text_birthday_value.setText(CommonUtility.formatDate(GlobalSettings.sBingLi.Birth.toString(), 0, 10));
				}
				text_minzu_value.setText(GlobalSettings.sBingLi.Nation);
				StringBuilder address = new StringBuilder();
				// Province, City and County are joined with no separator. StringBuilder appends
				// the text "null" for any null part.
				address.append(GlobalSettings.sBingLi.Province).append(GlobalSettings.sBingLi.City).append(GlobalSettings.sBingLi.County);
				text_address_value.setText(address);
				text_job_value.setText(GlobalSettings.sBingLi.Job);
				text_marry_value.setText(CommonUtility.marry.get(GlobalSettings.sBingLi.Marital_Status));
				// Each list field is serialized back to JSON with JsonUtil.convert and parsed as a
				// JSONArray. It is then joined with "," by convertJSONArray2String. If the JSON is
				// not an array, the JSONArray constructor throws and the remaining labels are
				// skipped.
				text_bingshi_value.setText(CommonUtility.convertJSONArray2String(new JSONArray(JsonUtil.convert(GlobalSettings.sBingLi.MedicalHistory)), ","));
				text_yaowuguomin_value.setText(CommonUtility.convertJSONArray2String(new JSONArray(JsonUtil.convert(GlobalSettings.sBingLi.DrugAllergen)), ","));
				text_putongguominyuan_value.setText(CommonUtility.convertJSONArray2String(new JSONArray(JsonUtil.convert(GlobalSettings.sBingLi.Allergen)), ","));
				text_jiatingpifubing_value.setText(CommonUtility.convertJSONArray2String(new JSONArray(JsonUtil.convert(GlobalSettings.sBingLi.FamilyMedicalHistory)), ","));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * all controls OnClick
	 */
	@Override
	public void onClick(View v) {
		// Every editor below gets "identity_key_bingli" = true. Each "datas" array names, as its
		// third element, the User field it edits, the same field names onResume reads.
		Intent intent;
		switch (v.getId()) {
		case R.id.text_patient_name:
			intent = new Intent(activity, UpdateInfoInputActivity.class);
			intent.putExtra("identity_key_param_key", "Name");
			intent.putExtra("identity_key_nav_title", "更改姓名");
			intent.putExtra("identity_key_bingli", true);
			startActivity(intent);
			break;
		case R.id.text_sex:
			intent = new Intent(activity, CommonDataChooseActivity.class);
			// Options are given inline as a JSON array, with "fixation" as the fourth element and
			// single choice.
			String[] datas = new String[] {"[\"男\",\"女\"]", "修改性别",
					"Sex", "fixation",
					"singlechoose", CommonDataChooseActivity.DATA_TYPE_SEX};
			intent.putExtra("identity_key", datas);
			intent.putExtra("identity_key_bingli", true);
			startActivity(intent);
			break;
		case R.id.text_birthday:
			// The label is updated as soon as a date is picked, before the server answers. If
			// saving fails, the label shows the new date until the next onResume redraws it from
			// sBingLi.
			final ODatePicker datePicker = new ODatePicker(getContext()); 
			datePicker.show();
			datePicker.setListener(new ODatePicker.OnPickDateListener() {
				@Override 
				public void onPicked( ODatePicker view, Date date, String dateString) { 
					String dateValue = ODateFormat.format(date, "yyyy-MM-dd");
					text_birthday_value.setText(dateValue);
					if (!CommonUtility.isNull(dateValue)) {
						HashMap<String, Object> params = new HashMap<String, Object>();
			    		params.put("Birth", dateValue); 
			    		params.put("api", "MR.User.Set"); 
			    		params.put("token", GlobalSettings.sToken); 
			    		// MRUID is sent only when a record is loaded; otherwise the request goes
			    		// out without it.
			    		if (!CommonUtility.isNull(GlobalSettings.sBingLi)) {
			    			try {
				    			params.put("MRUID", GlobalSettings.sBingLi.Uid); 
							} catch (Exception e) {
								e.printStackTrace();
							}
			    		}
			    		// On a 200 response the "Res" object becomes the new shared record, so the
			    		// next onResume shows the server's copy.
			    		RequestTaskIntercept.requestIntercept(activity, "mf_test/handler.aspx", new RequestHandler(activity,
			    				new HandlerCallback() {
							@Override
							public void callback(Object obj) {
								// A null response gives no toast at all.
								if (!CommonUtility.isNull(obj)) {
									JSONObject data = (JSONObject) obj;
									if (CommonUtility.response200(data)) {
										CommonUtility.toast(activity, "保存成功");
										try {
											GlobalSettings.sBingLi = JsonUtil.convertFromObject(data.getJSONObject("Res"), User.class);
										} catch (Exception e) {
											e.printStackTrace();
										}
									} else {
										CommonUtility.toast(activity, "保存失败");
									}
								}
							}
						}), params);
					}
				} 
			});
			
			break;
		case R.id.text_minzu:
			intent = new Intent(activity, CommonDataChooseActivity.class);
			// Instead of an inline array, the first element is a data file path and the fourth is
			// "url".
			datas = new String[] {"configservice_test/mf/data/Nation.txt", "修改民族",
					"Nation", "url",
					"singlechoose", ""};
			intent.putExtra("identity_key", datas);
			intent.putExtra("identity_key_bingli", true);
			startActivity(intent);
			break;
		case R.id.text_address:
			intent = new Intent(activity, MulitLevelDataChooseActivity.class);
			// The address uses the multi-level chooser. Its third element joins Province, City and
			// County with "@@", the same three fields onResume concatenates.
			datas = new String[] {
					"configservice_test/mf/data/Area.txt",
					"选择省份",
					"Province@@City@@County"};
			intent.putExtra("identity_key", datas);
			intent.putExtra("identity_key_bingli", true);
			startActivity(intent);
			break;
		case R.id.text_job:
			intent = new Intent(activity, MulitLevelDataChooseActivity.class);
			datas = new String[] {
					"configservice_test/mf/data/Jobs.txt", 
					"选择行业",
					"Job"
					};
			intent.putExtra("identity_key", datas);
			// Only the job editor adds the "identity_key_level_2" extra.
			intent.putExtra("identity_key_level_2", "identity_key_level_2");
			intent.putExtra("identity_key_bingli", true);
			startActivity(intent);
			break;
		case R.id.text_marry:
			intent = new Intent(activity, CommonDataChooseActivity.class);
			datas = new String[] {"[\"未婚\",\"已婚\"]", "修改婚姻状况",
					"Marital_Status", "fixation",
					"singlechoose", CommonDataChooseActivity.DATA_TYPE_MARRY};
			intent.putExtra("identity_key", datas);
			intent.putExtra("identity_key_bingli", true);
			startActivity(intent);
			break;
		case R.id.text_huaiyun:
			intent = new Intent(activity, CommonDataChooseActivity.class);
			datas = new String[] {"[\"未孕\",\"怀孕\"]", "修改怀孕状况",
					"Pregnant_Status", "fixation",
					"singlechoose", CommonDataChooseActivity.DATA_TYPE_HUAIYUN};
			intent.putExtra("identity_key", datas);
			intent.putExtra("identity_key_bingli", true);
			startActivity(intent);
			break;
		case R.id.text_bingshi:
			intent = new Intent(activity, CommonDataChooseActivity.class);
			// The list fields use "mulitchoose"; onResume shows these fields as comma-joined
			// arrays.
			datas = new String[] {"configservice_test/mf/data/MedicalHistory.txt", "修改病史",
					"MedicalHistory", "url",
					"mulitchoose", ""};
			intent.putExtra("identity_key", datas);
			intent.putExtra("identity_key_bingli", true);
			startActivity(intent);
			break;
		case R.id.text_yaowuguomin:
			intent = new Intent(activity, CommonDataChooseActivity.class);
			datas = new String[] {"configservice_test/mf/data/DrugAllergen.txt", "修改药物过敏",
					"DrugAllergen", "url",
					"mulitchoose", ""};
			intent.putExtra("identity_key", datas);
			intent.putExtra("identity_key_bingli", true);
			startActivity(intent);
			break;
		case R.id.text_putongguominyuan:
			intent = new Intent(activity, CommonDataChooseActivity.class);
			datas = new String[] {"configservice_test/mf/data/Allergen.txt", "修改普通过敏源",
					"Allergen", "url",
					"mulitchoose", ""};
			intent.putExtra("identity_key", datas);
			intent.putExtra("identity_key_bingli", true);
			startActivity(intent);
			break;
		case R.id.text_jiarenpifubing:
			intent = new Intent(activity, CommonDataChooseActivity.class);
			datas = new String[] {"configservice_test/mf/data/Disease.txt", "修改家人皮肤病情况",
					"FamilyMedicalHistory", "url",
					"mulitchoose", ""};
			intent.putExtra("identity_key", datas);
			intent.putExtra("identity_key_bingli", true);
			startActivity(intent);
			break;
		case R.id.btn_left:
			// Result 20 is set only when a record exists. Otherwise the caller gets the activity's
			// default result.
			if (!CommonUtility.isNull(GlobalSettings.sBingLi)) {
				setResult(20);
			}
			finish();
			break;
		default:
			break;
		}
	}
	
}
