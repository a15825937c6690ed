/*
 * Lists the treatment projects passed in by the calling screen and opens a detail screen for a
 * tapped project. onCreate reads the list from the "data" extra and builds a title from
 * GlobalSettings.symptomItemInfo, which must already be set. Each time the screen starts, onStart
 * builds a new adapter over that list. The pull-to-refresh callbacks do nothing, so the list shows
 * only the passed data.
 */
package com.mellatro.patient;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.soltazo.common.pullrefresh.PullToRefreshBase;
import com.soltazo.common.pullrefresh.PullToRefreshBase.OnRefreshListener;
import com.mellatro.adapter.TreatmentProjectListAdapter;
import com.mivatec.skin.TreatmentDetailActivity;
import com.mivatec.skin.extra.TreatmentProjectItemExtra;
import com.mivatec.skin.net.DoctorTreatmentProjectListTask.DoctorTreatmentProjectItem;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;

import java.util.ArrayList;

public class KepuXiangguanzhiliaoActivity extends BasicActivity implements OnRefreshListener<ListView>,OnItemClickListener{
	private ListView list_more_zhiliao;
	private TextView zhiliao_title;
	
	private TreatmentProjectListAdapter mTreatmentAdapter;
	private ArrayList<DoctorTreatmentProjectItem> myData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_xiangguan_zhiliao_view);
		
		list_more_zhiliao = findViewById(R.id.list_more_zhiliao, ListView.class);
		zhiliao_title = findViewById(R.id.zhiliao_title, TextView.class);
		
		Bundle extras = new Bundle();
		extras = this.getIntent().getExtras();
		// Without extras, myData stays null and the adapter receives null in onStart.
		if (extras != null && !extras.isEmpty()) {
			myData = (ArrayList<DoctorTreatmentProjectItem>) extras.getSerializable("data");
		}
		init();
		this.setNavTitle("治疗相关");
		zhiliao_title.setText("以下是有关 \" "+GlobalSettings.symptomItemInfo.Patient_Name+"\"的治疗项目");
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		mTreatmentAdapter = new TreatmentProjectListAdapter();
		mTreatmentAdapter.setShowDivider(false);
		list_more_zhiliao.setOnItemClickListener(this);
		list_more_zhiliao.setAdapter(mTreatmentAdapter);
		
		mTreatmentAdapter.setDataProvider(myData);
		mTreatmentAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	@Override
	public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// The row id is used as the index into the adapter's list.
		DoctorTreatmentProjectItem mItem = mTreatmentAdapter.getDataProvider().get((int)id);
		Intent i = new Intent(getContext(), TreatmentDetailActivity.class);
		TreatmentProjectItemExtra beautyTakePictureExtra = new TreatmentProjectItemExtra();
		beautyTakePictureExtra.setUser(mItem);
		// The detail screen opens only if putTo reports that the item was stored in the intent.
		boolean success = beautyTakePictureExtra.putTo(i);
		if (success) {
			startActivity(i);
		}
	}
}
