/*
 * Shows the current user's treatment reservations in a list, filtered by a status tab. Every load
 * sends a DoctorReserveListTask built around the one shared req, and its listener replaces the
 * adapter's whole data with the response. A tab change first drops queued tasks, resets
 * req.status, empties the adapter and then reloads. onCreate starts the first load through
 * doPullRefreshing. Tapping a row passes that reservation to MyTreatmentProjectActivity.
 */
package com.mivatec.skin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import cn.o.app.event.listener.OnSelectedChangeListener;
import cn.o.app.net.INetQueueOwner;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.weldevel.R;

import com.soltazo.common.pullrefresh.PullToRefreshBase;
import com.soltazo.common.pullrefresh.PullToRefreshBase.OnRefreshListener;
import com.soltazo.common.pullrefresh.PullToRefreshListView;
import com.mellatro.adapter.TreatmentMyProjectListAdapter;
import com.mivatec.skin.extra.TreatementProjectExtra;
import com.mivatec.skin.net.DoctorReserveListTask;
import com.mivatec.skin.net.DoctorReserveListTask.DoctorReserveItem;
import com.mivatec.skin.net.DoctorReserveListTask.DoctorReserveListRequest;
import com.mivatec.skin.net.DoctorReserveListTask.DoctorReserveListResponse;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.widget.OTabNew;

/**
 * 我的项目
 */
public class MyTreatmentProjectListActivity extends BasicActivity implements OnRefreshListener<ListView>,OnItemClickListener {

	PullToRefreshListView mListView;
	TreatmentMyProjectListAdapter mAdapter;
	DoctorReserveListResponse mresponse;

	/**
	 * Shared by every load. The tab listener sets status and loadData refreshes userid, so each
	 * request keeps the last chosen filter.
	 */
	DoctorReserveListRequest req = new DoctorReserveListRequest();
	OTabNew mTab;
	
	/**
	 * Last selected tab index; 0 means no status filter.
	 */
	int mIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_my_treatment);
		init();
		setNavTitle("我的项目");
		mTab = findViewById(R.id.tab, OTabNew.class);

		mListView = findViewById(R.id.my_treatment, PullToRefreshListView.class);

		mListView.setOnRefreshListener(this);
		// Pull and scroll loading are all disabled, so data arrives only from the initial refresh
		// and from tab changes.
		mListView.setPullLoadEnabled(false);
		mListView.setPullRefreshEnabled(false);
		mListView.setScrollLoadEnabled(false);
		mListView.setOnItemClickListener(this);
		mAdapter = new TreatmentMyProjectListAdapter();
		mListView.setAdapter(mAdapter);
		mTab.setOnSelectedChangeListener(new OnSelectedChangeListener() {
			
			@Override
			public void onChanged(View v, int index) {
				((INetQueueOwner)getContext()).getNetQueue().clear();
				mIndex = index;
				// Index 0 sends a null status, meaning no filter, and 1 to 4 each choose a fixed
				// status string. Any other index leaves the previous status in req.
				if (mIndex == 0) {
					req.status=null;
				} else if (index == 1) {
					req.status="待确认";
				} else if (index == 2) {
					req.status="已确认";
				} else if (index == 3) {
					req.status="已消费";
				} else if (index == 4) {
					req.status="取消";
				}
				// Emptying the adapter first makes loadData see no rows and switch the list to
				// empty-state type 0 instead of showing the old tab's rows.
				mAdapter.setDataProvider(null);
				mAdapter.notifyDataSetChanged();
				loadData();
			}
		});

		mListView.doPullRefreshing(true);
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadData();
	}

	@Override
	public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
		loadData();
	}

	void loadData() {

		// A fresh task is built on each call. The empty state is only switched when no rows are
		// shown, so a reload with data keeps those rows visible.
		DoctorReserveListTask task = new DoctorReserveListTask();
		task.setRequest(req);
		req.userid = GlobalSettings.sUid;
		if (mAdapter.getDataProvider() == null
				|| mAdapter.getDataProvider().size() == 0) {
			mListView.setContextEmptyType(true, 0);
		}
		task.addListener(new NetTaskListener<DoctorReserveListRequest, DoctorReserveListResponse>() {

			@Override
			public void onException(INetTask<DoctorReserveListRequest, DoctorReserveListResponse> task, Exception e) {
				mListView.doComplete();
				if (mAdapter == null || mAdapter.getDataProvider() == null
						|| mAdapter.getDataProvider().size() == 0) {
					// On failure, type 3 is shown only if there is nothing to display.
					mListView.setContextEmptyType(true, 3);
				}
			}

			@Override
			public void onComplete(INetTask<DoctorReserveListRequest, DoctorReserveListResponse> task,
					DoctorReserveListResponse response) {
				mListView.doComplete();
				// A non-empty response replaces the adapter data outright and turns off further
				// loading. A null or empty response shows empty-state type 2.
				if (response != null && response.size() > 0) {
					mAdapter.setDataProvider(response);
					mAdapter.notifyDataSetChanged();
					mListView.setHasMoreData(false);
					if (response.size() < 0) {
						mListView.setContextEmptyType(true, 2);
					} else {
						mListView.setContextEmptyType(false, 2);
					}
				} else {
					mListView.setContextEmptyType(true, 2);
				}
			}
		});
		task.setRequest(req);
		add(task);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes the adapter data directly. The detail screen starts only if putTo
		// reports that it wrote the extra into the intent.
		DoctorReserveItem item =(DoctorReserveItem) mAdapter.getDataProvider().get(position);
		TreatementProjectExtra pex = new TreatementProjectExtra();
		pex.setUser(item);
		Intent i = new Intent(this,MyTreatmentProjectActivity.class);
		if(pex.putTo(i)){
			startActivity(i);
		}
	}

}
