/*
 * Lists users matching a keyword passed in the launching intent and opens a detail screen for the
 * tapped row. onCreate reads the identity_key_1 flag, which selects user type 2 when true and 1
 * when false, and then calls loadData once with a progress dialog. The response's Users array
 * fills UserAdapter, and the empty text shows when the array is empty. Tapping a row hands JSON
 * from the row's tag to either DoctorDetailActivity or QuestionDetailActivity, depending on the
 * same flag.
 */
package com.mivatec.skin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.weldevel.R;

import com.soltazo.common.handler.RequestHandler;
import com.soltazo.common.handler.callback.HandlerCallback;
import com.mivatec.skin.adapter.UserAdapter;
import com.mivatec.skin.intercept.RequestTaskIntercept;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.utils.CommonUtility;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultActivity extends BasicActivity implements
		AdapterView.OnItemClickListener {
	private ListView list_search_doctor_result;
	private TextView text_empty_content;

	private UserAdapter doctorAdapter;
	private boolean isDoctor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_doctor_result);
		// When the extra is missing, the flag defaults to true, so the doctor branch and user type
		// 2 apply.
		isDoctor = getIntent().getBooleanExtra("identity_key_1", true);
		init();
		setNavTitle("检索商品");
		text_empty_content = (TextView) findViewById(R.id.text_empty_content);
		list_search_doctor_result = (ListView) findViewById(R.id.list_search_doctor_result);
		list_search_doctor_result.setOnItemClickListener(this);
		loadData(true);
	}

	@Override
	public void onItemClick(AdapterView<?> adapteView, View view, int pos,
							long id) {
		// The row tag is read as a JSONObject and used as set by UserAdapter.
		JSONObject jsonObject = (JSONObject) view.getTag();
		// The doctor branch passes the nested User object as JSON text and opens nothing if it is
		// missing.
		if (isDoctor) {
			Intent intent = new Intent(activity, DoctorDetailActivity.class);
			try {
				intent.putExtra("identity_key", jsonObject.getJSONObject("User")
						.toString());
				startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Intent intent = new Intent(activity, QuestionDetailActivity.class);
			try {
				// If reading User fails, QuestionDetailActivity still starts, with identity_key_1
				// set but without identity_key.
				intent.putExtra("identity_key", jsonObject.getString("User"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			intent.putExtra("identity_key_1", true);
			startActivity(intent);
		}
	}

	/**
	 * The dialog flag is forwarded to the request call.
	 */
	public void loadData(boolean dialog) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("api", "User.GetList");
		params.put("User_Type", isDoctor ? 2 : 1);
		params.put("Default", 0);
		// The search keyword comes from the identity_key extra of the launching intent.
		params.put("KeyWord", getIntent().getStringExtra("identity_key"));
		RequestTaskIntercept.requestIntercept(activity,
				"mf_test/handler.aspx", new RequestHandler(activity,
						new HandlerCallback() {

							@Override
							public void callback(Object object) {
								// A null response is ignored and leaves the list and empty text
								// unchanged.
								boolean b = CommonUtility.isNull(object);
								try {
									if (!b) {
										JSONObject o = (JSONObject) object;
										if (CommonUtility.response200(o)) {
											JSONArray users = o
													.getJSONObject("Res")
													.getJSONArray("Users");
											if (users.length() > 0)
												text_empty_content
														.setVisibility(View.GONE);
											else
												text_empty_content
														.setVisibility(View.VISIBLE);
											// On the first successful response a new list is
											// filled from Users and handed to a newly created
											// adapter; later responses only notify the existing
											// adapter.
											ArrayList<Object> array = new ArrayList<Object>();
											CommonUtility.putAll(array, users,
													true);
											if (CommonUtility
													.isNull(doctorAdapter)) {
												doctorAdapter = new UserAdapter(
														activity, array,
														isDoctor);
												list_search_doctor_result
														.setAdapter(doctorAdapter);
											} else {
												doctorAdapter.notifyUpdate();
											}
										} else {
											// A non-200 response only shows a server-unavailable
											// toast.
											CommonUtility
													.toast(activity,
															R.string.server_unavailable);
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}), dialog, params);
	}
}
