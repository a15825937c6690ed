/*
 * Shows the comments for a treatment project passed in through TreatmentProjectItemExtra, fetched
 * in windows of five by start and end offsets. A refresh resets the window to 0–5 and each
 * load-more slides it forward by five. loadData sends the current window, and the listener appends
 * a page to mArray only when that page starts at or past what mArray already holds.
 */
package com.mivatec.skin;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.o.app.util.OUtil;
import cn.weldevel.R;

import com.soltazo.common.pullrefresh.PullToRefreshBase;
import com.soltazo.common.pullrefresh.PullToRefreshListView;
import com.mellatro.adapter.TreatmentCommentsAdapter;
import com.mivatec.skin.extra.TreatmentProjectItemExtra;
import com.mivatec.skin.net.DoctorTreatmentProjectListTask;
import com.mivatec.skin.net.TreatmentajaxProjectCommentsListTask;
import com.mivatec.skin.net.entity.Comment;
import com.mivatec.skin.ui.BasicActivity;

import java.util.ArrayList;

public class CommentListActivity extends BasicActivity implements
		PullToRefreshBase.OnRefreshListener<ListView> {
	/**
	 * Only ever appended to; a refresh does not clear it, so rows already loaded stay.
	 */
	ArrayList<Comment> mArray = new ArrayList<Comment>();
	TreatmentProjectItemExtra extra = new TreatmentProjectItemExtra();
	/**
	 * When the extra holds no item this stays null, and loadData then sends nothing and never
	 * calls doComplete.
	 */
	DoctorTreatmentProjectListTask.DoctorTreatmentProjectItem item;
	PullToRefreshListView mListView;
	TreatmentCommentsAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comments_list);
		init();
		extra.getFrom(getIntent());
		item = extra.getUser();
		setNavTitle("更多评价");
		// The header is built in code with 12dp of padding above and below and added before the
		// adapter is set.
		TextView head = new TextView(getContext());
		head.setBackgroundResource(R.drawable.bg_bottom_border_normal_app_bg);
		head.setPadding(0, (int) OUtil.dp2px(getContext(), 12), 0,
				(int) OUtil.dp2px(getContext(), 12));
		head.setText("用户评价");
		head.setTextSize(14);
		head.setTextColor(Color.BLACK);

		mListView = findViewById(R.id.list_comments, PullToRefreshListView.class);
		mListView.setOnRefreshListener(this);
		mListView.setPullRefreshEnabled(true);
		ListView list = mListView.getListView();
		list.addHeaderView(head);

		mListView.setScrollLoadEnabled(true);
		mListView.doPullRefreshing(true);
		// The adapter gets mArray as its data only on the first page that is appended.
		mAdapter = new TreatmentCommentsAdapter();
		mListView.setAdapter(mAdapter);

	}

	/**
	 * The window sent to the server, with end always start + 5.
	 */
	int start = 0;
	int end = 0;

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		start = 0;
		end = start + 5;
		loadData();

	}

	@Override
	public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
		// After a refresh (0–5) the next load-more asks for 5–10, then 10–15. start moves on
		// whether or not the previous window arrived.
		start = end;
		end = start + 5;
		loadData();
	}

	private void loadData() {

		if (item != null) {
			TreatmentajaxProjectCommentsListTask task = new TreatmentajaxProjectCommentsListTask();

			TreatmentajaxProjectCommentsListTask.TreatmentajaxProjectCommentsListRequest req = new TreatmentajaxProjectCommentsListTask.TreatmentajaxProjectCommentsListRequest();
			req.treatmentprojectid = item.id;
			req.start = start;
			req.end = end;
			task.setRequest(req);
			task.addListener(new NetTaskListener<TreatmentajaxProjectCommentsListTask.TreatmentajaxProjectCommentsListRequest, TreatmentajaxProjectCommentsListTask.TreatmentajaxProjectCommentsListResponse>() {

				@Override
				public void onException(
						INetTask<TreatmentajaxProjectCommentsListTask.TreatmentajaxProjectCommentsListRequest, TreatmentajaxProjectCommentsListTask.TreatmentajaxProjectCommentsListResponse> task,
						Exception e) {
					// This shows the empty state however many comments are already loaded.
					mListView.doComplete();
					mListView.setContextEmptyType(true, 2);
				}

				@Override
				public void onComplete(
						INetTask<TreatmentajaxProjectCommentsListTask.TreatmentajaxProjectCommentsListRequest, TreatmentajaxProjectCommentsListTask.TreatmentajaxProjectCommentsListResponse> task,
						TreatmentajaxProjectCommentsListTask.TreatmentajaxProjectCommentsListResponse response) {
					mListView.doComplete();
					if (response != null && response.size() > 0) {
						// append only when this page lies beyond what is already loaded
						int size = task.getRequest().start;
						// With five comments loaded, a page starting at 5 is appended. A refresh
						// starting at 0 is dropped, so the first page is not added twice.
						if (size >= mArray.size()) {
							mArray.addAll(response);
							mAdapter.setDataProvider(mArray);
							mAdapter.notifyDataSetChanged();
						}
					}
					if (mArray.size() < 1) {
						mListView.setContextEmptyType(true, 2);
					} else {
						mListView.setContextEmptyType(false, 2);
					}

				}
			});

			add(task);
		}

	}
}
