/*
 * Shows a paged, pull-to-refresh list of questions filtered by a symptom keyword, sex and age
 * range. onCreate fills the shared keyword table from a local file when it is empty, builds the
 * request map and the two filter popups, and reads the symptom from the intent. Filter taps,
 * pull-down, scroll-to-load and onResume all funnel into loadData1, which sends the shared params
 * map with a startQid cursor and appends returned questions to array. Before any restart, the
 * cursor is reset to 0 and array is cleared; after each reply, the cursor moves to the last row's
 * Qid.
 */
package com.mellatro.patient;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.o.app.io.Extra;
import cn.o.app.io.INoProguard;
import cn.o.app.json.JsonUtil;
import cn.o.app.util.OUtil;

import com.soltazo.common.handler.RequestHandler;
import com.soltazo.common.handler.callback.HandlerCallback;
import com.soltazo.common.pullrefresh.PullToRefreshBase;
import com.soltazo.common.pullrefresh.PullToRefreshListView;
import com.mivatec.skin.QuestionDetailActivity;
import com.mivatec.skin.adapter.QuestionAdapter;
import com.mivatec.skin.intercept.RequestTaskIntercept;
import com.mivatec.skin.net.QuestionGetListTask;
import com.mivatec.skin.net.entity.SymptomNameExtend;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;
import com.mivatec.skin.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SymptomQuestionActivity extends BasicActivity implements PullToRefreshBase.OnRefreshListener<ListView>, View.OnClickListener {
	/**
	 * Header template; %s is filled with the symptom name when a non-blank symptom arrives in the
	 * intent.
	 */
	static final String mHeadString = "以下是有关“%s”的最新问题";
	PullToRefreshListView mPullToRefresh;
	protected SymptomQuestionExtra mExtra;
	QuestionAdapter adapter;
	int pageIndex;
	/**
	 * Paging cursor sent as startQid. It is reset to 0 when the list restarts and set from the
	 * last loaded row's Qid after each reply.
	 */
	long start_qid;
	/**
	 * Rows backing the adapter, holding the JSONObject items appended from each reply.
	 */
	ArrayList<Object> array = new ArrayList<Object>();
	TextView mAgeTextView;
	TextView mSexTextView;
	private PopupWindow mPopSex;
	private PopupWindow mPopAge;
	private RelativeLayout mSexFilter;
	private RelativeLayout mAgeFilter;
	private Drawable mArrowDown;
	private Drawable mArrowUp;
	TextView mHeader;
	// 控件在屏幕上的位置
	private int[] mLoc = new int[2];

	protected QuestionGetListTask.QuestionGetListRequest mRequest = new QuestionGetListTask.QuestionGetListRequest();
	/**
	 * Request body for loadData1. Fixed keys are set once in onCreate; sex and ageRanges persist
	 * across reloads once a filter is picked; startQid is overwritten on every request.
	 */
	HashMap<String, Object> params = new HashMap<String, Object>();
	View mAgeView;
	View mSexView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_symtom_question);
		init();
		Resources mRes = getResources();
		// Parse the keyword table only when the shared list is still empty. An empty parse result
		// finishes the activity, while a parse exception is only logged.
		if (WeldeVel.SymptomNameExtends.size() < 1) {
			String str = CommonUtility.getStringToBean(WeldeVel.Symptoms, "QuestionKeyWords.txt", getContext());
			try {
				WeldeVel.SymptomNameExtends = JsonUtil.convert(str, SymptomNameExtendResponse.class);
				if (WeldeVel.SymptomNameExtends.isEmpty()) {
					for (SymptomNameExtend item : WeldeVel.SymptomNameExtends) {
						toast(item.Key);
					}
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mHeader = new TextView(getContext());
		mHeader.setTextColor(getResources().getColor(R.color.text_gray));
		mHeader.setTextSize(12);
		// Left padding of 12dp and top padding of 15dp, converted to pixels.
		mHeader.setPadding((int) OUtil.dp2px(getContext(), 12), (int) OUtil.dp2px(getContext(), 15), 0, 0);

		params.put("api", "Question.GetList");
		params.put("pageSize", 10);
		params.put("type", 2);
		// The token is sent only when it is non-null and not blank.
		if (GlobalSettings.sToken != null && !GlobalSettings.sToken.trim().equals("")) {
			params.put("token", GlobalSettings.sToken);
		}
		mPopSex = Util.getPopWindow(getContext());
		mPopAge = Util.getPopWindow(getContext());
		mAgeTextView = (TextView) findViewById(R.id.age_arrow);
		mSexTextView = (TextView) findViewById(R.id.sex_arrow);
		mSexView = LayoutInflater.from(getContext()).inflate(R.layout.sex_filter, null);
		mAgeView = LayoutInflater.from(getContext()).inflate(R.layout.age_filter, null);
		mPopSex.setContentView(mSexView);
		mPopAge.setContentView(mAgeView);
		mArrowDown = mRes.getDrawable(R.drawable.arrow_down_white);
		mArrowUp = mRes.getDrawable(R.drawable.arrow_up_white);
		mArrowDown.setBounds(0, 0, mArrowDown.getIntrinsicWidth(), mArrowDown.getIntrinsicHeight());
		mArrowUp.setBounds(0, 0, mArrowUp.getIntrinsicWidth(), mArrowUp.getIntrinsicHeight());
		mRequest.statuses = new ArrayList<Integer>();
		mRequest.statuses.add(3);

		// A measure spec of 0 is UNSPECIFIED, so the measured heights are the panels' natural
		// content heights, used as popup heights below; the popups take the full screen width.
		mSexView.measure(0, 0);
		mAgeView.measure(0, 0);
		int width = CommonUtility.getScreenWidth(this);
		mPopSex.setWidth(width);
		mPopAge.setWidth(width);
		mAgeView.findViewById(R.id.age_1).setOnClickListener(this);
		mAgeView.findViewById(R.id.age_2).setOnClickListener(this);
		mAgeView.findViewById(R.id.age_3).setOnClickListener(this);
		mAgeView.findViewById(R.id.age_4).setOnClickListener(this);
		mAgeView.findViewById(R.id.age_5).setOnClickListener(this);
		mSexView.findViewById(R.id.sex_1).setOnClickListener(this);
		mSexView.findViewById(R.id.sex_2).setOnClickListener(this);
		mSexView.findViewById(R.id.sex_3).setOnClickListener(this);
		mPopAge.setHeight(mAgeView.getMeasuredHeight());
		mPopSex.setHeight(mSexView.getMeasuredHeight());
		mAgeFilter = (RelativeLayout) findViewById(R.id.age_filter);
		mSexFilter = (RelativeLayout) findViewById(R.id.sex_filter);
		mAgeFilter.setOnClickListener(this);
		mSexFilter.setOnClickListener(this);
		mPullToRefresh = findViewById(R.id.list_question, PullToRefreshListView.class);
		mPullToRefresh.setOnRefreshListener(this);
		mPullToRefresh.setPullLoadEnabled(false);
		mPullToRefresh.setScrollLoadEnabled(true);

		mExtra = new SymptomQuestionExtra();
		// The list header is added only for a non-blank symptom; otherwise the title shows all
		// questions and no header is attached.
		if (mExtra.getFrom(getIntent())) {
			if (mExtra.symptom != null && !mExtra.symptom.trim().equals("")) {
				setNavTitle(mExtra.symptom);
				mHeader.setText(String.format(mHeadString, mExtra.symptom));
				mPullToRefresh.getListView().addHeaderView(mHeader);
			} else {
				setNavTitle("全部问题");
				mHeader.setText("");
			}
			// Keyword expansion: the first entry whose Key equals the symptom appends its
			// non-empty Value, e.g. symptom "A" with Value "B" gives keyword "A,B". A null symptom
			// stays null.
			mRequest.Symptoms = new ArrayList<>();
			String skill = mExtra.symptom;
			for (SymptomNameExtend item : WeldeVel.SymptomNameExtends) {
				if (skill != null && skill.equals(item.Key)) {
					if (!item.Value.equals("")) {
						skill += ("," + item.Value);
					}
					break;
				}
			}
			mRequest.keyWord = skill;
			params.put("keyword", skill);
		}
		adapter = new QuestionAdapter(activity, array);
		mPullToRefresh.setAdapter(adapter);
		// Restores the down arrow set when a popup closes, undoing the up arrow set when it was
		// shown.
		mPopAge.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				mAgeTextView.setCompoundDrawables(null, null, mArrowDown, null);
			}
		});
		mPopSex.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				mSexTextView.setCompoundDrawables(null, null, mArrowDown, null);
			}
		});

		// Rows whose tag is null are ignored; otherwise the row's JSON is passed as a string under
		// "identity_key" to the detail screen.
		mPullToRefresh.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JSONObject obj = (JSONObject) view.getTag();
				if (obj != null) {
					Intent i = new Intent(activity, QuestionDetailActivity.class);
					i.putExtra("identity_key", obj.toString());
					startActivity(i);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Any click first closes whichever popup is open, so at most one shows at a time, then
		// records the filter bar's screen position in mLoc.
		if (mPopSex.isShowing()) {
			mPopSex.dismiss();
		}
		if (mPopAge.isShowing()) {
			mPopAge.dismiss();
		}
		mSexFilter.getLocationOnScreen(mLoc);
		switch (v.getId()) {
		// 回退
		case R.id.btn_left:
			finish();
			break;
		// 性别
		case R.id.sex_filter:
			// 背景改为蓝色
			mAgeFilter.setBackgroundColor(0);
			mSexFilter.setBackgroundResource(R.drawable.rect_btn_blue);
			// 显示bar
			mSexTextView.setCompoundDrawables(null, null, mArrowUp, null);
			// The y offset is the filter bar's top plus its height, e.g. top 200 and height 48
			// give 248, so the panel appears directly under the bar.
			mPopSex.showAtLocation(mSexFilter, Gravity.TOP, 0, mLoc[1] + mSexFilter.getHeight());
			break;
		// 年龄
		case R.id.age_filter:
			mAgeFilter.setBackgroundResource(R.drawable.rect_btn_blue);
			mSexFilter.setBackgroundColor(0);
			// 显示bar
			mAgeTextView.setCompoundDrawables(null, null, mArrowUp, null);
			// The age panel is also anchored to the sex filter's position, which puts both panels
			// at the same y under the shared bar.
			mPopAge.showAtLocation(mSexFilter, Gravity.TOP, 0, mLoc[1] + mSexFilter.getHeight());
			break;
		// Each age option resets the cursor, stores its code ("" for no filter, then "1" to "4"),
		// reloads and relabels the age tab.
		case R.id.age_1:
			start_qid = 0;
			params.put("ageRanges", "");
			filterdata();
			mAgeTextView.setText("年龄");
			break;
		case R.id.age_2:
			start_qid = 0;
			params.put("ageRanges", "1");
			filterdata();
			mAgeTextView.setText("年龄(儿童)");
			break;
		case R.id.age_3:
			start_qid = 0;
			params.put("ageRanges", "2");
			filterdata();
			mAgeTextView.setText("年龄(青少年)");
			break;
		case R.id.age_4:
			start_qid = 0;
			params.put("ageRanges", "3");
			filterdata();
			mAgeTextView.setText("年龄(成年)");
			break;
		case R.id.age_5:
			start_qid = 0;
			params.put("ageRanges", "4");
			filterdata();
			mAgeTextView.setText("年龄(中老年)");
			break;
		// Sex options work the same way, with "" for no filter, "0" and "1".
		case R.id.sex_1:
			start_qid = 0;
			params.put("sex", "");
			filterdata();
			mSexTextView.setText("性别");
			break;
		case R.id.sex_2:
			start_qid = 0;
			params.put("sex", "0");
			filterdata();
			mSexTextView.setText("性别(男)");
			break;
		case R.id.sex_3:
			mSexTextView.setText("性别(女)");
			start_qid = 0;
			params.put("sex", "1");
			filterdata();
			break;
		}
	}

	/**
	 * Clears the rows and refreshes the adapter so stale rows disappear before the new reply
	 * arrives; nothing loads if the adapter is null.
	 */
	private void filterdata() {
		if (adapter != null) {
			array.clear();
			adapter.notifyDataSetChanged();
			loadData1();
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Restarts from the first page; the cleared rows are redrawn only when the reply's
		// callback notifies the adapter.
		start_qid = 0;
		pageIndex = 0;
		array.clear();
		loadData1();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first load after onCreate happens here. Coming back from the detail screen with rows
		// present does not reload.
		if (array.isEmpty()) {
			loadData1();
		}
	}

	@Override
	public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
		// Continues from the start_qid left by the previous reply.
		loadData1();
	}

	private void loadData1() {
		params.put("startQid", start_qid);
		// With no rows, the empty state is set to type 0 before the request; the callback later
		// switches it to type 2 or 3.
		if (array.size() == 0) {
			mPullToRefresh.setContextEmptyType(true, 0);
		}
		RequestTaskIntercept.requestIntercept(activity, "mf_test/handler.aspx", new RequestHandler(activity, new HandlerCallback() {
			@Override
			public void callback(Object data) {
				// Both refresh indicators are completed whichever gesture started the load.
				mPullToRefresh.onPullDownRefreshComplete();
				mPullToRefresh.onPullUpRefreshComplete();
				mPullToRefresh.setLastUpdateTime();
				// Null data sets empty type 3. A non-200 reply sets type 2 and shows the
				// server-unavailable toast.
				if (!CommonUtility.isNull(data)) {
					JSONObject j = (JSONObject) data;
					if (CommonUtility.response200(j)) {
						try {
							// A reply without Res.Questions throws inside the try block, which
							// only logs and leaves the rows unchanged.
							JSONArray items = j.getJSONObject("Res").getJSONArray("Questions");
							if (items.length() > 0) {
								CommonUtility.putAll(array, items, true);
								mPullToRefresh.setHasMoreData(true);
							} else {
								// An empty page with existing rows means the end of the data. An
								// empty first page instead removes the symptom header.
								if (array.size() > 0) {
									mPullToRefresh.setHasMoreData(false);
								} else {
									mPullToRefresh.getListView().removeHeaderView(mHeader);
								}
							}
							if (array.size() > 0) {
								// For example, a last row with Qid 1520 makes the next load-more
								// send startQid 1520.
								start_qid = ((JSONObject) array.get(array.size() - 1)).getInt("Qid");
							}

							// A new adapter is created only if none exists; otherwise the existing
							// one is notified.
							if (CommonUtility.isNull(adapter)) {
								adapter = new QuestionAdapter(activity, array);
								mPullToRefresh.setAdapter(adapter);
							} else {
								adapter.notifyUpdate();
							}
							if (array.size() < 1) {
								mPullToRefresh.setContextEmptyType(true, 2);
							} else {
								mPullToRefresh.setContextEmptyType(false, 2);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						mPullToRefresh.setContextEmptyType(true, 2);
						CommonUtility.toast(activity, R.string.server_unavailable);
					}
				} else {
					mPullToRefresh.setContextEmptyType(true, 3);
				}
			}
		}), false, params);

	}

	/**
	 * Concrete list class that gives JsonUtil.convert the element type SymptomNameExtend for the
	 * keyword file.
	 */
	public static class SymptomNameExtendResponse extends ArrayList<SymptomNameExtend> implements INoProguard {

	}

	/**
	 * Intent extra read through getFrom; a null or blank symptom means all questions.
	 */
	public static class SymptomQuestionExtra extends Extra {
		public String symptom;
	}
}
