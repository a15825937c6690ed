/*
 * Searches questions by keyword while keeping a local keyword history in the database. Typing
 * filters the stored keywords into a list; picking one, pressing Enter or tapping the right-hand
 * button calls search, which saves a new keyword, shows the question list and starts a refresh.
 * onPullDownToRefresh resets paging, and loadData then requests pages through the shared params
 * map. Each response is appended to array, which QuestionAdapter also reads, and the Qid of the
 * last row becomes the cursor for the next page.
 */
package com.mivatec.skin;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.o.app.util.OUtil;
import cn.weldevel.R;

import com.soltazo.common.handler.RequestHandler;
import com.soltazo.common.handler.callback.HandlerCallback;
import com.soltazo.common.pullrefresh.PullToRefreshBase;
import com.soltazo.common.pullrefresh.PullToRefreshListView;
import com.mivatec.skin.adapter.QuestionAdapter;
import com.mivatec.skin.intercept.RequestTaskIntercept;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.utils.CommonUtility;
import com.mivatec.skin.utils.DBUtil;
import com.mivatec.skin.vo.Keyword;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchQuestionActivity extends BasicActivity implements
		PullToRefreshBase.OnRefreshListener<ListView> {

	private EditText edit_search;
	private LinearLayout ll_keywords;
	DBUtil dbUtil;
	private TextView text_right;
	ListView list_keywords;
	PullToRefreshListView list_questions;
	private TextView text_empty, mHeader;
	ArrayList<Keyword> keywords;
	KeywordsAdapter keywordsAdapter;
	/**
	 * Reused for every request: keyword, statuses and startQid are overwritten in place, so a
	 * later page request still carries the last searched keyword.
	 */
	HashMap<String, Object> params = new HashMap<String, Object>();
	QuestionAdapter adapter;
	/**
	 * Filled with the current text on every keystroke, so the list header names the typed words
	 * even before a search runs.
	 */
	private static final String mHeadString = "以下是有关“%s”的问题";
	/**
	 * Paging cursor: 0 means the first page, otherwise the Qid of the last loaded question.
	 */
	int start_qid;
	/**
	 * The adapter holds this same list, so clearing or appending here changes what the list shows
	 * after notifyUpdate.
	 */
	ArrayList<Object> array = new ArrayList<Object>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_question);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		params.put("api", "Question.GetList");
		params.put("pageSize", 10);

		edit_search = (EditText) findViewById(R.id.edit_search);
		text_right = (TextView) findViewById(R.id.text_right);
		list_keywords = (ListView) findViewById(R.id.list_keywords);
		list_questions = (PullToRefreshListView) findViewById(R.id.list_questions);
		ll_keywords = ((LinearLayout) findViewById(R.id.ll_keywords));
		text_empty = (TextView) findViewById(R.id.text_empty);
		list_questions.setOnRefreshListener(this);
		mHeader = new TextView(getContext());
		mHeader.setTextColor(getResources().getColor(R.color.text_gray));
		mHeader.setTextSize(12);
		mHeader.setPadding((int) OUtil.dp2px(getContext(), 12), (int) OUtil.dp2px(getContext(), 15), 0, 0);
		// Pull-up is off and scroll loading is on, so further pages load by scrolling to the end
		// of the list.
		list_questions.setPullLoadEnabled(false);
		list_questions.setScrollLoadEnabled(true);
		list_questions.getListView().addHeaderView(mHeader);
		list_questions.hideDivider();
		dbUtil = DBUtil.getInstance(activity);
		keywords = dbUtil.query(Keyword.class, null, null, null, "id desc");
		keywordsAdapter = new KeywordsAdapter(activity, keywords);
		list_keywords.setAdapter(keywordsAdapter);
		edit_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Non-empty text turns the button into a search action and swaps the results back
				// to the keyword list; empty text only restores the cancel label and leaves the
				// visible list as it was.
				if (!CommonUtility.isNull(s)) {
					text_right.setText("搜索");
					list_questions.setVisibility(View.GONE);
					ll_keywords.setVisibility(View.VISIBLE);
				} else {
					text_right.setText("取消");
				}
				// The text is wrapped in % on both sides, so empty input matches every stored
				// keyword, newest first by id.
				keywords = DBUtil.getInstance(activity).query(Keyword.class,
						null, "keyword like ?",
						new String[] { "%" + s.toString() + "%" }, "id desc");
				keywordsAdapter.notifyUpdate(keywords);
				mHeader.setText(String.format(mHeadString, s));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		list_keywords
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int pos, long id) {
						// The tag is the keyword string set in KeywordsAdapter.getView.
						String keyword = (String) view.getTag();
						search(keyword);
					}
				});
		list_questions
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int po, long id) {
						// The header row has no tag, so tapping it yields null and is skipped.
						JSONObject jsonObject = (JSONObject) view.getTag();
						if (jsonObject != null) {
							Intent intent = new Intent(activity,
									QuestionDetailActivity.class);
							intent.putExtra("identity_key",
									jsonObject.toString());
							startActivity(intent);
						}
					}
				});
		edit_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
				// Only IME_NULL, the plain Enter key, triggers a search; returning false leaves
				// the event to the default handling.
				if (arg1 == EditorInfo.IME_NULL) {
					String keyword = edit_search.getText().toString();
					search(keyword);
					CommonUtility.hideKeyboard(activity, text_right);
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_right:
			// The button's current label decides its action: the cancel label closes the screen,
			// any other label searches.
			if (text_right.getText().toString().equals("取消")) {
				finish();
			} else {
				String keyword = edit_search.getText().toString();
				search(keyword);
				CommonUtility.hideKeyboard(activity, v);
			}
			break;
		}
	}

	void search(String keyword) {
		// Empty input shows a prompt toast and changes nothing else.
		if (!CommonUtility.isNull(keyword)) {
			params.put("keyword", keyword);
			list_questions.setVisibility(View.VISIBLE);
			ll_keywords.setVisibility(View.GONE);
			// Inserts only when no row holds exactly this keyword, so repeated searches add no
			// duplicate history.
			int count = dbUtil.getCount(Keyword.class.getSimpleName(),
					"where keyword = ?", new String[] { keyword });
			if (count < 1) {
				ContentValues contentValues = new ContentValues();
				contentValues.put("keyword", keyword);
				dbUtil.insert(Keyword.class.getSimpleName(), contentValues);
			}
			// search does not call loadData itself; it starts the list's refresh, and paging is
			// reset in onPullDownToRefresh.
			list_questions.doPullRefreshing(true);
			text_right.setText("取消");
		} else {
			CommonUtility.toast(activity, "请输入关键字");
		}

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Resets the cursor and empties the shared list before requesting, and notifies the
		// adapter so old rows vanish while the first page loads.
		start_qid = 0;
		array.clear();
		if (!CommonUtility.isNull(adapter)) {
			adapter.notifyUpdate();
		}
		loadData();
	}

	@Override
	public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
		loadData();
	}

	private void loadData() {
		// statuses is always 3 and startQid carries the cursor; for example, after a page ending
		// at Qid 57, the next request sends startQid 57.
		params.put("statuses", 3);
		params.put("startQid", start_qid);
		RequestTaskIntercept.requestIntercept(activity,
				"mf_test/handler.aspx",
				new RequestHandler(activity, new HandlerCallback() {

					@Override
					public void callback(Object object) {
						// Both refresh indicators are closed on every response; a null response
						// does nothing further.
						list_questions.onPullDownRefreshComplete();
						list_questions.onPullUpRefreshComplete();
						list_questions.setLastUpdateTime();
						if (!CommonUtility.isNull(object)) {
							JSONObject o = (JSONObject) object;
							if (CommonUtility.response200(o)) {
								try {
									JSONArray Questions = o.getJSONObject(
											"Res").getJSONArray("Questions");
									// A non-empty page is appended and more data is allowed; an
									// empty page stops further loading only when rows already
									// exist, while an empty first page leaves that state
									// unchanged.
									if (Questions.length() > 0) {
										CommonUtility.putAll(array, Questions,
												true);
										list_questions.setHasMoreData(true);
									} else if (array.size() > 0) {
										list_questions.setHasMoreData(false);
									}
									// The cursor moves to the last row's Qid, and the empty text
									// hides as soon as any rows exist.
									if (array.size() > 0) {
										JSONObject lastJSONObject = (JSONObject) array
												.get(array.size() - 1);
										start_qid = lastJSONObject
												.getInt("Qid");
										text_empty.setVisibility(View.GONE);
									} else {
										text_empty.setVisibility(View.VISIBLE);
									}
									// The adapter is created on the first successful response with
									// the shared list; later responses only notify it.
									if (CommonUtility.isNull(adapter)) {
										adapter = new QuestionAdapter(activity,
												array);
										list_questions.setAdapter(adapter);
									} else {
										adapter.notifyUpdate();
									}
									if (array.size() < 1) {
										list_questions.setContextEmptyType(
												true, 2);
									} else {
										list_questions.setContextEmptyType(
												false, 2);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								// A non-200 result shows the empty state and a server-unavailable
								// toast.
								list_questions.setContextEmptyType(true, 2);
								CommonUtility.toast(activity,
										R.string.server_unavailable);
							}
						}
					}
					
				}), true, params);
		
	}

	/**
	 * Caches one inflated row per position in views and never uses the recycled view passed to
	 * getView; the cache is sized to the current list and is rebuilt whenever notifyUpdate swaps
	 * the list.
	 */
	public static class KeywordsAdapter extends BaseAdapter {

		private ArrayList<Keyword> items;
		View[] views;
		LayoutInflater inflater;

		public KeywordsAdapter(Context context, ArrayList<Keyword> objects) {
			items = objects;
			views = new View[objects.size()];
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int arg0) {
			return items.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int pos, View v, ViewGroup vg) {
			// A cached row is returned unchanged, so each position is inflated and bound only once
			// per list.
			View view = views[pos];
			if (CommonUtility.isNull(view)) {
				Keyword keyword = (Keyword) getItem(pos);
				view = inflater.inflate(R.layout.item_keyword, null);
				TextView text_keyword = (TextView) view
						.findViewById(R.id.text_keyword);
				text_keyword.setText(keyword.keyword);
				// The keyword string is stored as the tag for the keyword click listener to read.
				view.setTag(keyword.keyword);
			}
			return view;
		}

		/**
		 * Replaces the list and allocates a fresh cache of the new size, so stale rows from the
		 * old positions are never reused.
		 */
		public void notifyUpdate(ArrayList<Keyword> objects) {
			items = objects;
			views = null;
			views = new View[objects.size()];
			notifyDataSetChanged();
		}

	}
}
