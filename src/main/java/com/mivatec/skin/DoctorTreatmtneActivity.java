/*
 * Shows the treatment projects of one doctor and opens TreatmentDetailActivity for a tapped
 * project. The doctor arrives as a JSON User under identity_key_1, with the project count under
 * identity_key_2. loadTreatment fetches the doctor's projects with DoctorTreatmentProjectListTask,
 * and put merges them into mTreatmentArray, which backs the adapter. The list carries a header
 * view, so list positions run one ahead of array indices.
 */
package com.mivatec.skin;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.o.app.json.JsonUtil;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.weldevel.R;

import com.soltazo.common.pullrefresh.PullToRefreshBase;
import com.soltazo.common.pullrefresh.PullToRefreshListView;
import com.mellatro.adapter.TreatmentProjectListAdapter;
import com.mivatec.skin.extra.TreatmentProjectItemExtra;
import com.mivatec.skin.net.DoctorTreatmentProjectListTask;
import com.mivatec.skin.net.entity.User;
import com.mivatec.skin.ui.BasicActivity;

import java.util.ArrayList;

public class DoctorTreatmtneActivity extends BasicActivity implements PullToRefreshBase.OnRefreshListener<ListView> ,AdapterView.OnItemClickListener{
	User mUser;
	PullToRefreshListView mListView;
	TreatmentProjectListAdapter mTreatmentAdapter;
	/**
	 * Backing list of the adapter; it only grows, and put deduplicates its items by id.
	 */
	ArrayList<DoctorTreatmentProjectListTask.DoctorTreatmentProjectItem> mTreatmentArray;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String tmp = getIntent().getStringExtra("identity_key_1");
		int count = getIntent().getIntExtra("identity_key_2", 0);
		// A missing, blank or unparseable user ends the activity before any layout is set, so
		// mUser is non-null in all later code.
		if (tmp == null || tmp.trim().equals("")) {
			finish();
			return;
		}

		try {
			mUser = JsonUtil.convert(tmp, User.class);
		} catch (Exception e) {
			e.printStackTrace();
			finish();
			return;
		}
		setContentView(R.layout.activity_comment);
		init();
		setNavTitle(mUser.Name);
		
		View view = LayoutInflater.from(getContext()).inflate(R.layout.header, null);
		TextView mhead = (TextView) view.findViewById(R.id.text_header);
		// The header text uses the passed count, which defaults to 0 when the extra is absent, not
		// the number of loaded items.
		mhead.setText(mUser.Name+"的"+count+"个治疗项目");
		mListView = findViewById(R.id.list_comment, PullToRefreshListView.class);
		mListView.getListView().addHeaderView(view);
		mTreatmentAdapter = new TreatmentProjectListAdapter();
		mTreatmentArray = new ArrayList<DoctorTreatmentProjectListTask.DoctorTreatmentProjectItem>();
		mTreatmentAdapter.setDataProvider(mTreatmentArray);
		mListView.setAdapter(mTreatmentAdapter);
		mListView.setOnRefreshListener(this);
		mListView.setPullLoadEnabled(true);
		mListView.setPullRefreshEnabled(true);
		mListView.setOnItemClickListener(this);
		mListView.getListView().setSelector(new BitmapDrawable());
		loadTreatment();
	}
	private void loadTreatment() {
		DoctorTreatmentProjectListTask task = new DoctorTreatmentProjectListTask();
		DoctorTreatmentProjectListTask.DoctorTreatmentProjectListRequest req = new DoctorTreatmentProjectListTask.DoctorTreatmentProjectListRequest();
		// The request carries only the doctor id and no paging fields, so every pull-up asks for
		// the whole list again and relies on put to drop repeats.
		req.doctorid = mUser.Uid;
		if (mTreatmentArray.size() == 0){
			mListView.setContextEmptyType(true, 0);
		}else{
			mListView.setContextEmptyType(false, 0);
		}
		task.addListener(new NetTaskListener<DoctorTreatmentProjectListTask.DoctorTreatmentProjectListRequest, DoctorTreatmentProjectListTask.DoctorTreatmentProjectListResponse>() {
			@Override
			public void onComplete(INetTask<DoctorTreatmentProjectListTask.DoctorTreatmentProjectListRequest, DoctorTreatmentProjectListTask.DoctorTreatmentProjectListResponse> task,
                                   DoctorTreatmentProjectListTask.DoctorTreatmentProjectListResponse response) {
				mListView.doComplete();
				// The response is itself a list of items; a null or empty one leaves the array
				// unchanged.
				if (response != null && response.size() > 0){
					put(response);
					mTreatmentAdapter.setDataProvider(mTreatmentArray);
					mTreatmentAdapter.notifyDataSetChanged();
				}
				if (mTreatmentArray.size() == 0)
					mListView.setContextEmptyType(true, 2);
				else
					mListView.setContextEmptyType(false, 2);
			}

			@Override
			public void onException(INetTask<DoctorTreatmentProjectListTask.DoctorTreatmentProjectListRequest, DoctorTreatmentProjectListTask.DoctorTreatmentProjectListResponse> task,
									Exception e) {
				// An error sets code 3 when nothing has loaded, while a non-empty list keeps code
				// 2.
				mListView.doComplete();
				if (mTreatmentArray.size() == 0){
					mListView.setContextEmptyType(true, 3);
				}
				else{
					mListView.setContextEmptyType(false, 2);
				}
			}
		});
		task.setRequest(req);
		add(task);
	}
	/**
	 * Appends each item whose id is not already in mTreatmentArray and keeps the existing order;
	 * e.g. existing ids 1, 2 with incoming 2, 3 leave 1, 2, 3.
	 */
	private void put(ArrayList<DoctorTreatmentProjectListTask.DoctorTreatmentProjectItem> array){
		for (DoctorTreatmentProjectListTask.DoctorTreatmentProjectItem item : array) {
			boolean has = false;
			for (DoctorTreatmentProjectListTask.DoctorTreatmentProjectItem tmp : mTreatmentArray) {
				if (tmp.id == item.id){
					has = true;
					break;
				}
			}
			if (!has)
			{
				mTreatmentArray.add(item);
			}
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position 0 is the header view
		if (position == 0)
			return;
		Intent intent = new Intent(getContext(),TreatmentDetailActivity.class);
		TreatmentProjectItemExtra extra = new TreatmentProjectItemExtra();
		// Subtracts one for the header: list position 1 is array index 0.
		extra.setUser(mTreatmentArray.get(position-1));
		if (extra.putTo(intent)) {
			startActivity(intent);
		}
	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down only ends the refresh state and does not reload.
		mListView.doComplete();
	}
	@Override
	public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
		loadTreatment();
	}
}
