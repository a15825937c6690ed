/*
 * Lets the user pick one or more strings from a list, then either returns them to the caller or
 * saves them to the server as a user field. onCreate reads a positional six-entry string array and
 * several flags from the intent. List data comes from the local cache, from a network request that
 * is then cached, or from inline JSON text. A search box filters the rows, and item clicks keep
 * the values map in step with the checkboxes. The right navigation button joins values into the
 * result that is returned or saved.
 */
package com.mivatec.skin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.o.app.json.JsonUtil;
import cn.weldevel.R;

import com.soltazo.common.adapter.BaseAdapter;
import com.soltazo.common.handler.RequestHandler;
import com.soltazo.common.handler.callback.HandlerCallback;
import com.soltazo.common.task.RequestTask;
import com.soltazo.common.utils.CacheCommon;
import com.mivatec.skin.intercept.RequestTaskIntercept;
import com.mivatec.skin.net.entity.User;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonDataChooseActivity extends BasicActivity implements
		AdapterView.OnItemClickListener {

	ListView list_common_data;

	/**
	 * Only SINGLECHOOSE is tested in onItemClick; any other value lets several rows stay checked.
	 */
	public static final String SINGLECHOOSE = "singlechoose";
	public static final String MULITCHOOSE = "mulitchoose";
	public static final String TYPE_URL = "url";
	public static final String TYPE_FIXATION = "fixation";
	PatientCommonDataAdapter adapter;

	/**
	 * When data_type equals one of these, the chosen text is turned into an index through
	 * CommonUtility before it is saved.
	 */
	public static String DATA_TYPE_SEX = "SEX";
	public static String DATA_TYPE_MARRY = "MARRY";
	public static String DATA_TYPE_HUAIYUN = "HUAIYUN";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_data_choose);
		init();
		list_common_data = (ListView) findViewById(R.id.list_common_data);
		// When true the selection is returned with setResult; when false it is sent to the server.
		isChoose = getIntent().getBooleanExtra("identity_key_1", false);
		mSelectText = getIntent().getStringExtra("identity_key_2");
		if (mSelectText != null) {
			// The preselected text is seeded into values, so confirming without touching anything
			// still returns it.
			values.put(mSelectText, mSelectText);
		}
		isBingli = getIntent().getBooleanExtra("identity_key_bingli", false);
		province_city_country = getIntent().getStringExtra(
				"identity_key_province_city_country");
		// onClick refuses to finish while more than this many values are selected; without the
		// extra the limit is 1000.
		maxSize = getIntent().getIntExtra("identity_key_item_size", 1000);
		// url, title, param, type, choose, data_type
		String[] datas = getIntent().getStringArrayExtra("identity_key");
		// The array is read by position below, so it must hold at least six entries.
		if (datas == null) {
			finish();
			return;
		}

		url = datas[0];
		title = datas[1];
		param = datas[2];
		type = datas[3];
		choose = datas[4];
		data_type = datas[5];
		if (!isChoose) {
			setNavRightBtn("保存");
		} else {
			setNavRightBtn("确定");
		}
		setNavTitle(title);
		View headView = LayoutInflater.from(activity).inflate(
				R.layout.view_search, null);
		edit_search = (EditText) headView.findViewById(R.id.edit_search);
		// Sex and Hospital lists get no search header, but edit_search is still inflated and given
		// its watcher below.
		if (!(param.equals("Sex") || param.equals("Hospital"))) {
			list_common_data.addHeaderView(headView);
		}

		if (!CommonUtility.isNull(type)) {
			if (type.equals(TYPE_URL)) {
				// The cache is keyed by param, and only the first entry found is used.
				ArrayList<CacheCommon> caches = dbUtil.queryCache(param);
				if (caches.size() > 0) {
					String data = caches.get(0).data;
					try {
						array = new JSONArray(data);

						// These lists arrive as objects, and each is reduced to its Name string
						// because the adapter and the filter read every entry with getString.
						if (param.equals("Skilled")
								|| param.equals("Bank")) {
							JSONArray symptoms = new JSONArray();
							for (int i = 0; i < array.length(); i++) {
								symptoms.put(array.getJSONObject(i).getString(
										"Name"));
							}
							array = symptoms;

						}

						setAdapterData();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					new RequestTask(activity, url, new RequestHandler(activity,
							new HandlerCallback() {

								@Override
								public void callback(Object result) {
									if (!CommonUtility.isNull(result)) {
										try {
											array = new JSONArray(
													result.toString());
											// The network path picks the lists to flatten by url,
											// not by param. The raw result is cached, so the cache
											// path above flattens it again by param.
											if (url
													.equals("configservice_test/mf/data/Symptom.txt")
													|| url
															.equals("configservice_test/mf/data/Bank.txt")) {
												JSONArray symptoms = new JSONArray();
												for (int i = 0; i < array
														.length(); i++) {
													symptoms.put(array
															.getJSONObject(i)
															.getString("Name"));
												}
												array = symptoms;
											}
											setAdapterData();
											// The cache is written only after parsing and setting
											// the adapter succeed, so a reply that fails to parse
											// is not stored.
											dbUtil.saveOrUpdate(param, result);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

								}
							}), 2).execute();
				}
			} else if (type.equals(TYPE_FIXATION)) {
				try {
					// For fixation data the url slot carries the JSON array text itself.
					array = new JSONArray(url);
					setAdapterData();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		edit_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence edit, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable edit) {
				// Filtering is a case-sensitive substring test. Typing "北" keeps only entries
				// containing it, and an empty box keeps every entry because indexOf("") is 0.
				if (!CommonUtility.isNull(array)) {
					if (array.length() > 0) {
						JSONArray filterArray = new JSONArray();
						for (int i = 0; i < array.length(); i++) {
							try {
								String value = array.getString(i);
								if (!CommonUtility.isNull(value)) {
									if (value.indexOf(edit.toString()) != -1) {
										filterArray.put(value);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						// The filter always reads from the full array, so deleting text widens the
						// results again.
						adapter.notifyUpdate(filterArray);
					}
				}

			}
		});

	}

	private String title;
	private String param;
	private String choose;
	private String type;
	private String url;
	private String data_type;
	JSONArray array;

	/**
	 * A new adapter is created on each call, and it replaces the previous one.
	 */
	void setAdapterData() {
		adapter = new PatientCommonDataAdapter(activity, array);
		list_common_data.setAdapter(adapter);
		list_common_data.setOnItemClickListener(this);
	}

	/**
	 * Each selected text is both key and value, so a text is held once. Because it is a HashMap,
	 * the joined result is not in the order of selection.
	 */
	private HashMap<String, String> values = new HashMap<String, String>();
	private boolean isChoose = false;
	String mSex;
	private String mSelectText;
	private int maxSize;
	private boolean isBingli = false;
	private String province_city_country;

	private EditText edit_search;
	CheckBox preCheckBox;

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.text_right) {
			if (values.size() <= maxSize) {
				StringBuilder sb = new StringBuilder();
				for (String value : values.values()) {
					sb.append(value).append(",");
				}
				String content;
				// This strips the trailing comma from the joined text; for values A and B, "A,B,"
				// becomes "A,B".
				if (CommonUtility.isNull(sb)) {
					content = sb.toString();
				} else {
					content = sb.substring(0, sb.lastIndexOf(","));
				}
				if (isChoose) {
					Intent data = new Intent();
					// Hospital entries are JSON object text, so FullName is taken from them. If
					// the text does not parse, for example when two hospitals were joined, content
					// is returned as it is.
					if (param.equals("Hospital")) {
						try {
							JSONObject obj = new JSONObject(content);
							content = obj.getString("FullName");
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
					data.putExtra("identity_key", content);
					data.putExtra("identity_key_1", param);
					// The caller receives the text under identity_key and the field name under
					// identity_key_1, with result code 0.
					setResult(0, data);
					finish();
				} else {

					HashMap<String, Object> params = new HashMap<String, Object>();
					if (!CommonUtility.isNull(data_type)) {
						if (data_type.equals(DATA_TYPE_SEX)) {
							content = ""
									+ CommonUtility.convertString2Index(content,
											CommonUtility.sex);
						} else if (data_type.equals(DATA_TYPE_MARRY)) {
							content = ""
									+ CommonUtility.convertString2Index(content,
											CommonUtility.marry);
						} else if (data_type.equals(DATA_TYPE_HUAIYUN)) {
							content = ""
									+ CommonUtility.convertString2Index(content,
											CommonUtility.huaiyun);
						}
					}
					// param and province_city_country hold "@@"-separated keys and values
					if (!CommonUtility.isNull(province_city_country)) {
						// Here param holds three "@@"-separated keys and province_city_country two
						// values. For "a@@b@@c" with "x@@y" the request gets a=x, b=y and
						// c=content.
						String[] ps = param.split("@@");
						String[] values = province_city_country.split("@@");
						params.put(ps[0], values[0]);
						params.put(ps[1], values[1]);
						params.put(ps[2], content);
					} else {
						params.put(param, content);
					}
					if (isBingli) {
						// A medical record edit uses the MR.User.Set api and adds MRUID from the
						// stored record, while a plain edit uses User.Set.
						params.put("api", "MR.User.Set");
						if (!CommonUtility.isNull(GlobalSettings.sBingLi)) {
							try {
								params.put("MRUID", GlobalSettings.sBingLi.Uid);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						params.put("api", "User.Set");
					}
					params.put("token", GlobalSettings.sToken);
					RequestTaskIntercept.requestIntercept(activity,
							"mf_test/handler.aspx", new RequestHandler(
									activity, new HandlerCallback() {
										@Override
										public void callback(Object result) {
											if (!CommonUtility.isNull(result)) {
												JSONObject object = (JSONObject) result;
												try {
													int resultCode = object
															.getInt("ResultCode");
													// On success the returned Res replaces the stored
													// record or user and the screen closes. Code -2005
													// and all other failures only show a tip and keep
													// the screen open.
													if (CommonUtility.response200(object)) {
														CommonUtility.toast(activity, "保存成功");
														try {

															if (isBingli) {
																GlobalSettings.sBingLi = JsonUtil
																		.convertFromObject(
																				object.getJSONObject("Res"),
																				User.class);
															} else {
																GlobalSettings.sUser = JsonUtil
																		.convertFromObject(
																				object.getJSONObject("Res"),
																				User.class);
															}

															finish();
														} catch (Exception e) {
															e.printStackTrace();
														}
													} else if (resultCode == -2005) {
														CommonUtility.tip(activity,
																"您已经认证或者正在等待审核认证中，不可修改数据。");
													} else {
														CommonUtility.tip(activity,
																"修改失败，请稍后再试。");
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										}
									}), params);
				}

			} else {
				// Nothing is returned or saved while the limit is exceeded.
				CommonUtility.tip(activity, "选择项不能超过" + maxSize + "个");
			}

		} else if (id == R.id.btn_clear) {
			// Clearing the box triggers the watcher, which lists every entry again.
			edit_search.setText(null);
		}
	}

	/**
	 * Rows are built from the outer activity's array field; getItem reads that field by position,
	 * not data held by the base class.
	 */
	public class PatientCommonDataAdapter extends BaseAdapter {


		public PatientCommonDataAdapter(Activity activity, JSONArray array) {
			super(activity, array);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each position's row is built once and kept in views, so a checkbox keeps its state
			// when the list scrolls. The row's tag holds its checkbox and the checkbox's tag holds
			// the row text, which is what onItemClick relies on.
			View itemView = views[position];
			if (CommonUtility.isNull(itemView)) {
				String text = (String) getItem(position);
				itemView = inflater.inflate(R.layout.item_common_data, null);
				CheckBox checkBox = (CheckBox) itemView
						.findViewById(R.id.check_common);
				checkBox.setTag(text);
				itemView.setTag(checkBox);
				TextView name = (TextView) itemView
						.findViewById(R.id.text_name);
				// Hospital rows show only the FullName and are never preselected.
				if (param.equals("Hospital")) {
					try {
						JSONObject obj = new JSONObject(text);
						name.setText(obj.getString("FullName"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					if (mSelectText != null
							&& !mSelectText.trim().equals("")) {

						// The preselected row starts checked and becomes preCheckBox, so single
						// choice can uncheck it later.
						if (text.equals(mSelectText)) {
							checkBox.setChecked(true);
							preCheckBox = checkBox;
						}
					}
					name.setText(text);
				}
			}

			return itemView;
		}

		@Override
		public Object getItem(int position) {
			String string = null;
			try {
				string = array.getString(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return string;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Toggles the row's checkbox and adds or removes its text from values to match the new
		// state.
		CheckBox checkBox = (CheckBox) view.getTag();
		if (!CommonUtility.isNull(checkBox)) {
			String text = (String) checkBox.getTag();
			boolean isCheck = checkBox.isChecked();
			checkBox.setChecked(!isCheck);
			if (!isCheck) {
				values.put(text, text);
			} else {
				values.remove(text);
			}
		}
		// in single choice mode, unselect the previously checked item
		if (!CommonUtility.isNull(choose)) {
			if (choose.equals(SINGLECHOOSE)) {
				// In single choice the preselected text is dropped once another row is clicked,
				// even if its row was never built.
				if (mSelectText != null && checkBox != null
						&& !mSelectText.equals(checkBox.getTag())) {
					values.remove(mSelectText);
				}
				if (!CommonUtility.isNull(preCheckBox) && preCheckBox != checkBox) {
					preCheckBox.setChecked(false);
					values.remove((String) preCheckBox.getTag());
				}
			}
		}

		// This is recorded even when the click unchecked the row, so clicking the same row twice
		// leaves nothing checked and that row stays as preCheckBox.
		preCheckBox = checkBox;

	}

}
