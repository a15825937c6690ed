/*
 * Shows the doctor's questions in two paged lists, one for status 2 and one for status 3, switched
 * by an OTab, or a single status-3 list with a header when opened to view another doctor's
 * finished answers. onCreate validates the user extra, prepares the shared request params and
 * picks whose uid to query. loadData sends the request that onResume, tab switches and load-more
 * all trigger, and its callback appends each page to the array of the tab that was active when the
 * request was made. Each list keeps its own Qid cursor, so paging continues from the last loaded
 * item.
 */
package com.mivatec.skin;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.o.app.event.listener.OnSelectedChangeListener;
import cn.o.app.json.JsonUtil;
import cn.o.app.ui.OTab;
import cn.o.app.util.OUtil;
import cn.weldevel.R;

import com.soltazo.common.handler.RequestHandler;
import com.soltazo.common.handler.callback.HandlerCallback;
import com.soltazo.common.pullrefresh.PullToRefreshBase;
import com.soltazo.common.pullrefresh.PullToRefreshListView;
import com.mivatec.skin.adapter.QuestionAdapter;
import com.mivatec.skin.intercept.RequestTaskIntercept;
import com.mivatec.skin.net.entity.User;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DoctorAnswerActivity extends BasicActivity implements PullToRefreshBase.OnRefreshListener<ListView>,
		AdapterView.OnItemClickListener {

	private OTab mTab;

	/**
	 * These values match both the tab index and the `type` field, selecting which list, array and
	 * cursor a request uses.
	 */
	private final int TYPE_JIEDAZHONG = 0;
	private final int TYPE_YIWANCHENG = 1;

	private int type = 0;

	private QuestionAdapter jiedazhongAdapter;
	private QuestionAdapter yiwanchengAdapter;

	/**
	 * A single map reused by every request; loadData overwrites statuses and startQid each time,
	 * while api, pageSize and doctor_uid stay as set in onCreate.
	 */
	HashMap<String, Object> params = new HashMap<String, Object>();

	/**
	 * Cursors hold the Qid of the last question loaded into each list; they start at 0 and are
	 * sent as startQid.
	 */
	int start_qid_jiedazhong;
	int start_qid_yiwancheng;
	int start_qid;

	TextView text_empty;

	User mUser;

	ArrayList<Object> array_jiedazhong = new ArrayList<Object>();
	ArrayList<Object> array_yiwancheng = new ArrayList<Object>();
	private PullToRefreshListView list_jiedazhong;
	private PullToRefreshListView list_yiwancheng;
	PullToRefreshListView currentList;
	// 为了查看当前用户问题列表，添加的标识
	boolean isFinishAnswer = false;
	private Button current_btn;

	private LinearLayout ll_btns;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 先判断接收的数据是否正确
		String tmp = getIntent().getStringExtra("identity_key");

		// A missing, blank or unparseable user extra closes the screen before any layout is set.
		if (tmp == null || tmp.trim().equals("")) {
			finish();
			return;
		}

		try {
			mUser = JsonUtil.convert(tmp, User.class);
		} catch (Exception e) {
			finish();
			return;
		}

		setContentView(R.layout.activity_doctor_my_answer);

		int count = getIntent().getIntExtra("identity_key_2", 0);

		init();

		setNavTitle("我的解答");

		ll_btns = findViewById(R.id.ll_btns, LinearLayout.class);
		mTab = findViewById(R.id.tab, OTab.class);

		mTab.setOnSelectedChangeListener(mListener);
		mTab.setSelectedIndex(0);

		text_empty = (TextView) findViewById(R.id.text_empty);
		text_empty.setText("您还未接单");

		isFinishAnswer = getIntent().getBooleanExtra("identity_key_1", false);

		params.put("api", "Question.GetList");
		params.put("pageSize", 10);
		params.put("is_user_del_question", -1);

		list_jiedazhong = (PullToRefreshListView) findViewById(R.id.list_question_jiedazhong);
		list_jiedazhong.setOnRefreshListener(this);
		list_jiedazhong.setScrollLoadEnabled(true);
		list_jiedazhong.setPullRefreshEnabled(false);
		list_jiedazhong.setPullLoadEnabled(false);
		list_jiedazhong.setOnItemClickListener(this);

		list_yiwancheng = (PullToRefreshListView) findViewById(R.id.list_question_yiwancheng);
		list_yiwancheng.setOnRefreshListener(this);
		list_yiwancheng.setScrollLoadEnabled(true);
		list_yiwancheng.setPullRefreshEnabled(false);
		list_yiwancheng.setPullLoadEnabled(false);
		list_yiwancheng.setOnItemClickListener(this);

		currentList = list_jiedazhong;

		// In this mode the tab and buttons are hidden, type stays 0, and results go to
		// list_jiedazhong with status 3. doctor_uid comes from the extra's Uid rather than the
		// logged-in uid.
		if (isFinishAnswer) {
			mTab.setVisibility(View.GONE);
			JSONObject doctorInfo;
			try {
				doctorInfo = new JSONObject(getIntent().getStringExtra("identity_key"));
				params.put("doctor_uid", doctorInfo.getString("Uid"));
				setNavTitle(doctorInfo.getString("Name"));
				ll_btns.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			loadData(false);
			// mhead表示列表头部文字
			View view = LayoutInflater.from(getContext()).inflate(R.layout.header, null);
			view.setPadding((int) OUtil.dp2px(getContext(), 12), 0, 0, 0);
			TextView mhead = (TextView) view.findViewById(R.id.text_header);
			mhead.setText(mUser.Name + "大夫解答的" + count + "个问题");
			list_jiedazhong.getListView().addHeaderView(view);
		} else {
			params.put("doctor_uid", GlobalSettings.sUid);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadData(false);
	}

	/**
	 * For example, if the last loaded question has Qid 57, the next call sends startQid 57 and the
	 * matching status.
	 */
	public void loadData(boolean isShowDialog) {
		if (isFinishAnswer) {
			// 已经完成的回答，3表示已完成
			params.put("statuses", 3);
			start_qid = start_qid_jiedazhong;
		} else if (type == TYPE_JIEDAZHONG) {
			start_qid = start_qid_jiedazhong;
			params.put("statuses", 2);
		} else {
			params.put("statuses", 3);
			start_qid = start_qid_yiwancheng;
		}
		params.put("startQid", start_qid);
		// Captured so a response arriving after a tab switch still lands in the list it was
		// requested for.
		final int reqType = type;

		RequestHandler handler = new RequestHandler(activity, new HandlerCallback() {

			@Override
			public void callback(Object result) {
				// Both lists are completed on every response, since only one request path exists
				// for them.
				list_jiedazhong.doComplete();
				list_yiwancheng.doComplete();
				if (!CommonUtility.isNull(result)) {
					try {
						JSONObject object = (JSONObject) result;
						if (CommonUtility.response200(object)) {
							object = object.getJSONObject("Res");
							// json解析完毕
							// 更新数据
							if (reqType == TYPE_JIEDAZHONG) {
								JSONArray arr = object.getJSONArray("Questions");
								// A non-empty page marks more data available. An empty page marks
								// the end only when items already exist, so a first empty page
								// leaves the flag unchanged.
								if (arr.length() > 0) {
									CommonUtility.putAllAlong(array_jiedazhong, arr);
									list_jiedazhong.setHasMoreData(true);
								} else if (array_jiedazhong.size() > 0) {
									list_jiedazhong.setHasMoreData(false);
								}
								if (array_jiedazhong.size() > 0) {
									JSONObject last = (JSONObject) array_jiedazhong.get(array_jiedazhong.size() - 1);
									start_qid_jiedazhong = last.getInt("Qid");
									text_empty.setVisibility(View.GONE);
								} else {
									text_empty.setVisibility(View.VISIBLE);
								}
								// The adapter is created on the first successful response and
								// wraps the array itself, so later pages only need a notifyUpdate.
								if (CommonUtility.isNull(jiedazhongAdapter)) {
									jiedazhongAdapter = new QuestionAdapter(activity, array_jiedazhong);
									list_jiedazhong.setAdapter(jiedazhongAdapter);
								} else {
									jiedazhongAdapter.notifyUpdate();
								}
							} else if (reqType == TYPE_YIWANCHENG) {
								JSONArray arr = object.getJSONArray("Questions");
								if (arr.length() > 0) {
									CommonUtility.putAllAlong(array_yiwancheng, arr);
									list_yiwancheng.setHasMoreData(true);
								} else if (array_yiwancheng.size() > 0) {
									list_yiwancheng.setHasMoreData(false);
								}

								if (array_yiwancheng.size() > 0) {
									JSONObject last = (JSONObject) array_yiwancheng.get(array_yiwancheng.size() - 1);
									start_qid_yiwancheng = last.getInt("Qid");
									text_empty.setVisibility(View.GONE);
								} else {
									text_empty.setVisibility(View.VISIBLE);
								}
								if (CommonUtility.isNull(yiwanchengAdapter)) {
									yiwanchengAdapter = new QuestionAdapter(activity, array_yiwancheng);
									list_yiwancheng.setAdapter(yiwanchengAdapter);
								} else {
									yiwanchengAdapter.notifyUpdate();
								}
							}
						} else {
							// Any non-200 response shows a generic server-unavailable message and
							// leaves the list unchanged.
							CommonUtility.toast(activity, R.string.server_unavailable);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		});

		RequestTaskIntercept.requestIntercept(activity, "mf_test/handler.aspx", handler, isShowDialog, params);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	@Override
	public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
		// Loads the next page using the cursor of the current tab.
		loadData(false);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The row's tag carries its question JSON; rows without a tag, such as the header view
		// added in onCreate, are ignored.
		Object object = view.getTag();
		if (object != null) {
			JSONObject item = (JSONObject) object;
			Intent intent = new Intent(activity, QuestionDetailActivity.class);
			intent.putExtra("identity_key", item.toString());
			startActivity(intent);
		}

	}

	private OnSelectedChangeListener mListener = new OnSelectedChangeListener() {

		@Override
		public void onChanged(View v, int index) {
			// Switching tabs hides the previously shown list and shows the one for the new index.
			if (index == 0) {
				if (!CommonUtility.isNull(currentList)) {
					currentList.setVisibility(View.GONE);
				}

				currentList = list_jiedazhong;
				currentList.setVisibility(View.VISIBLE);
				type = 0;

				text_empty.setText("您还未接单");
			} else if (index == 1) {
				if (!CommonUtility.isNull(currentList)) {
					currentList.setVisibility(View.GONE);
				}
				currentList = list_yiwancheng;
				currentList.setVisibility(View.VISIBLE);
				type = 1;
				text_empty.setText("您还未有完成的问题");
			}

			// A tab loads only when its adapter has never been created, and the second tab shows a
			// dialog while it does. Otherwise the empty text is shown or hidden from that tab's
			// existing array.
			if (type == 0 && CommonUtility.isNull(jiedazhongAdapter)) {
				loadData(false);
			} else if (type == 1 && CommonUtility.isNull(yiwanchengAdapter)) {
				loadData(true);
			} else {
				if (type == 0) {
					if (!CommonUtility.isNull(array_jiedazhong) && array_jiedazhong.size() > 0) {
						text_empty.setVisibility(View.GONE);
					} else {
						text_empty.setVisibility(View.VISIBLE);
					}
				} else if (type == 1) {
					if (!CommonUtility.isNull(array_yiwancheng) && array_yiwancheng.size() > 0) {
						text_empty.setVisibility(View.GONE);
					} else {
						text_empty.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	};
}
