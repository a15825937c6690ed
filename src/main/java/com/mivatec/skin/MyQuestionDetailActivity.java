/*
 * Shows the questions of the user in GlobalSettings.sUid in two tabs, in progress and finished, in
 * one pull-to-refresh list whose adapter switches between two in-memory lists. loadData builds a
 * paged request from the shared field statuss and that tab's cursor. Its response handler merges
 * the page into the matching list, sorts it, saves it to shared preferences and moves the cursor
 * on. Each in-progress response chains a request for the finished list from its start, so one load
 * refreshes both tabs. Screen updates from responses go through the Handler h or runOnUiThread,
 * and the tab labels show the counts the server reports.
 */
package com.mivatec.skin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.o.app.event.listener.OnSelectedChangeListener;
import cn.o.app.json.JsonUtil;
import cn.o.app.net.INetQueueOwner;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.weldevel.R;

import com.soltazo.common.pullrefresh.LoadingLayout;
import com.soltazo.common.pullrefresh.PullToRefreshBase;
import com.soltazo.common.pullrefresh.PullToRefreshListView;
import com.mivatec.skin.adapter.QuestionAdapter;
import com.mivatec.skin.net.QuestionGetListTask;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.util.QuestionComparator;
import com.mivatec.skin.utils.CommonUtility;
import com.mivatec.skin.widget.OTabItemNew;
import com.mivatec.skin.widget.OTabNew;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyQuestionDetailActivity extends BasicActivity implements
		PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener {

	private TextView text_empty;
	private PullToRefreshListView list_following_question;
	private QuestionAdapter questionAdapter;

	/**
	 * The statuses loadData asks for: status12 (in progress) on tab 0, status3 (finished) on tab 1.
	 * An answer goes into the list, cursor and cache key of the statuses it was asked for.
	 */
	ArrayList<Integer> statuss;

	/**
	 * Question rows as JSON objects, in progress (arraying) and finished (arrayed); the adapter is
	 * handed one of these list objects, so changing that list and notifying the adapter updates
	 * the screen.
	 */
	ArrayList<Object> arraying = new ArrayList<Object>();
	ArrayList<Object> arrayed = new ArrayList<Object>();
	/**
	 * start_qid is the paging cursor of tab 0 and start_qided that of tab 1; a request sends the
	 * cursor of its statuses' tab.
	 */
	long start_qid;
	long start_qided;
	int Is_Appraise;
	private LoadingLayout mLoading;
	private OTabNew mTab;
	private TextView mSolving;
	private TextView mSolved;
	QuestionComparator mSort;
	/**
	 * A count message for status 1 clears mShowSolved and one for status 3 clears mShowSolving.
	 * loadData sends counts only while either flag is true, so labels follow the server count
	 * until both kinds have arrived once.
	 */
	private boolean mShowSolving = true;
	private boolean mShowSolved = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_detail);
		init();
		setNavTitle("我的咨询");
		mTab = findViewById(R.id.tab, OTabNew.class);
		mSolving = findViewById(R.id.solving, OTabItemNew.class).getTextView();
		mSolved = findViewById(R.id.solved, OTabItemNew.class).getTextView();
		mSort = new QuestionComparator();
		mTab.setOnSelectedChangeListener(new OnSelectedChangeListener() {

			@Override
			public void onChanged(View newSelectedView, int newSelectedIndex) {
				((INetQueueOwner) getContext()).getNetQueue().clear();
				mindex = newSelectedIndex;
				// statuss is compared by reference in loadData and its handler, so it must hold
				// one of the two list objects itself, never a copy.
				statuss = newSelectedIndex == 0 ? status12 : status3;
				if (newSelectedIndex == 0) {
					Is_Appraise = 0;
					questionAdapter.set(arraying);
				} else if (newSelectedIndex == 1) {
					Is_Appraise = 1;
					questionAdapter.set(arrayed);
				}
				questionAdapter.notifyDataSetChanged();
				loadData(false);
			}
		});

		// status12 and status3 are filled once here; requests and responses tell the tabs apart by
		// which of these objects they carry.
		status12.add(1);
		status12.add(2);
		statuss = status12;

		status3.add(3);

		list_following_question = (PullToRefreshListView) findViewById(R.id.list_question_detail);
		questionAdapter = new QuestionAdapter(activity, arraying);

		// The header is a new TextView with no tag, so onItemClick ignores taps on it.
		list_following_question.getListView().addHeaderView(
				new TextView(getContext()));
		list_following_question.setAdapter(questionAdapter);
		list_following_question.setOnRefreshListener(this);
		list_following_question.setPullRefreshEnabled(true);
		list_following_question.setScrollLoadEnabled(true);
		// Kept so that messages 100 and 101 can hide or show the footer loading view.
		mLoading = list_following_question.getFooterLoadingLayout();
		text_empty = (TextView) findViewById(R.id.text_empty);
		text_empty.setText("尚无咨询的问题");
		list_following_question.setOnItemClickListener(this);
	}
	/**
	 * Shared-preference keys under which the in-progress and finished lists are saved after each
	 * nonempty page and read back by getContentFromsp.
	 */
	public String MY_CONSULTATIONING="my_consultationing";
	public String MY_CONSULTATIONed="my_consultationed";

	/**
	 * Reads both cached lists into arraying and arrayed, then sets the tab labels on the UI
	 * thread, e.g. 3 cached in-progress rows give "解答中 (3)".
	 */
	public void getContentFromsp() {
		CommonUtility.getContentFromSp(MY_CONSULTATIONING,arraying,sp);
		CommonUtility.getContentFromSp(MY_CONSULTATIONed,arrayed,sp);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mSolving.setText("解答中 (" + arraying.size() + ")");
				mSolved.setText("已完成 (" + arrayed.size() + ")");

			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Both cursors restart at 0, so the shown tab reloads from its first page; with tab 0
		// shown, its response then chains a fresh finished load too.
		start_qid = 0;
		start_qided = 0;
		loadData(false);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		start_qid = 0;
		start_qided = 0;
		loadData(false);
	}

	@Override
	public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
		// Keeps the cursors, so the request continues after the last Qid of the previous page.
		loadData(false);
	}

	public void loadData(boolean isShowDialog) {
		QuestionGetListTask.QuestionGetListRequest req = new QuestionGetListTask.QuestionGetListRequest();
		// Pages of 10 questions; startQid is the last Qid received for these statuses, or 0 for
		// the first page.
		req.pageSize = 10;
		req.token = GlobalSettings.sToken;
		// req holds the list object itself, so the handler can pick the target list by comparing
		// req.statuses with status12 even after statuss has changed.
		req.statuses = statuss;
		req.uid = GlobalSettings.sUid;
		req.startQid = statuss == status12 ? start_qid : start_qided;
		text_empty.setVisibility(View.GONE);
		if (questionAdapter != null && questionAdapter.getList() != null
				&& questionAdapter.getList().size() == 0) {
			list_following_question.setContextEmptyType(true, 0);
		} else {
			list_following_question.setContextEmptyType(false, 0);
		}
		QuestionGetListTask http = new QuestionGetListTask();
		http.setRequest(req);
		http.addListener(new NetTaskListener<QuestionGetListTask.QuestionGetListRequest, QuestionGetListTask.QuestionGetListResponse>() {

			@Override
			public void onComplete(
					INetTask<QuestionGetListTask.QuestionGetListRequest, QuestionGetListTask.QuestionGetListResponse> task,
					QuestionGetListTask.QuestionGetListResponse response) {
				list_following_question.doComplete();
				// Only a 200 result changes lists and labels; for other codes the pull refresh is
				// just completed above.
				if (response.ResultCode == 200) {
					// The list of the statuses asked for. New rows are merged into it in place.
					final ArrayList<Object> array = req.statuses == status12 ? arraying : arrayed;
					if (!CommonUtility.isNull(response)) {
						h.sendEmptyMessage(101);
						JSONArray user_array;
						try {
							user_array = JsonUtil
									.convertToArray(response.Res.Questions);
							// The last row's Qid becomes the tab's cursor for the next pull-up. An
							// empty first in-progress page (cursor still 0) clears the old
							// in-progress rows; an empty finished page leaves arrayed as it is.
							if (user_array.length() > 0) {
								if (array == arraying) {
									start_qid = user_array.getJSONObject(
											user_array.length() - 1).getLong(
											"Qid");
								} else {
									start_qided = user_array.getJSONObject(
											user_array.length() - 1).getLong(
											"Qid");
								}

							} else if (array == arraying && start_qid == 0) {
								array.clear();
							}
							try {
								// msg.what is the first requested status, 1 or 3, which h turns
								// into that tab's label using response.Res.Count.
								if (mShowSolved || mShowSolving) {
									Message msg = new Message();
									msg.what = req.statuses.get(0);
									msg.arg1 = response.Res.Count;
									h.sendMessage(msg);
								}
								if (user_array.length() > 0) {

									// Merges the page into the list, re-sorts it with
									// QuestionComparator and saves the whole merged list, not just
									// this page, under the tab's key.
									CommonUtility.putAllAlong(array, user_array);
									Collections.sort(array, mSort);
									questionAdapter.notifyDataSetChanged();
									String key = "";
									if (array == arraying) {
										key = MY_CONSULTATIONING;
									} else {
										key = MY_CONSULTATIONed;
									}
									CommonUtility.saveToSharePreference(key,array,mEditor);
									if (CommonUtility.isNull(questionAdapter)) {
										questionAdapter = new QuestionAdapter(
												activity, array);
										list_following_question
												.setAdapter(questionAdapter);
									} else {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												questionAdapter
														.notifyUpdate();
											}
										});
									}

								} else {
									// An empty page turns off loading more and sets the empty
									// state from the rows the adapter currently shows.
									if (questionAdapter.getList().size() == 0) {
										list_following_question
												.setContextEmptyType(true, 2);
									} else {
										list_following_question
												.setContextEmptyType(false, 2);
									}
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (questionAdapter != null) {
												list_following_question
														.setHasMoreData(false);
												questionAdapter.notifyUpdate();
											}
										}
									});
								}
								// after the in-progress list, load the finished ones
								if (array == arraying) {
									statuss = status3;
									start_qided = 0;
									loadData(false);
									statuss = status12;
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
							// Shows the empty text while the shown list is still empty. Otherwise it
							// re-enables loading more.
							if (questionAdapter.getList().size() < 1) {
								h.sendEmptyMessage(100);
							} else {
								h.sendEmptyMessage(101);
								list_following_question.setHasMoreData(true);
							}

						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}

				}

			}

			@Override
			public void onException(
					INetTask<QuestionGetListTask.QuestionGetListRequest, QuestionGetListTask.QuestionGetListResponse> task,
					Exception e) {
				list_following_question.doComplete();
				// After a failed request the empty state is shown only when the selected tab's
				// list (mindex) has no rows.
				if ((mindex == 0 && arraying.size() == 0)
						|| (mindex == 1 && arrayed.size() == 0)) {
					list_following_question.setContextEmptyType(true, 3);
				}
			}

		});
		add(http);
	}

	private ArrayList<Integer> status12 = new ArrayList<Integer>();
	private ArrayList<Integer> status3 = new ArrayList<Integer>();
	int mindex = 0;

	/**
	 * Bound to the looper of the thread that constructs the activity. Codes 1 and 3 update the tab
	 * labels with arg1; 100 shows the empty text and hides the footer, 101 does the reverse. Every
	 * message then clears the list's empty state.
	 */
	private Handler h = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				mShowSolved = false;
				mSolving.setText("解答中 (" + msg.arg1 + ")");
			} else if (msg.what == 3) {
				mShowSolving = false;
				mSolved.setText("已完成 (" + msg.arg1 + ")");
			} else if (msg.what == 100) {
				text_empty.setVisibility(View.VISIBLE);
				mLoading.setVisibility(View.INVISIBLE);
			} else if (msg.what == 101) {
				text_empty.setVisibility(View.GONE);
				mLoading.setVisibility(View.VISIBLE);
			}
			list_following_question.setContextEmptyType(false, 0);
		}
	};

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int arg2,
			long arg3) {
		// Rows carry their question JSON as the view tag; it is passed as a string under
		// "identity_key" to QuestionDetailActivity.
		JSONObject object = (JSONObject) view.getTag();
		if (object != null) {
			Intent intent = new Intent(activity,
					QuestionDetailActivity.class);
			intent.putExtra("identity_key", object.toString());
			startActivity(intent);
		}
	}
}
