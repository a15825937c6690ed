/*
 * Shows the consultation questions held in SymptomQuestionView.array for the symptom in
 * GlobalSettings.symptomItemInfo. Tapping a row opens that question's detail screen. Both static
 * values must be set before this screen starts. The list is filled once in onCreate, and the click
 * listener is set in onStart.
 */
package com.mellatro.patient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.soltazo.common.pullrefresh.PullToRefreshBase;
import com.soltazo.common.pullrefresh.PullToRefreshBase.OnRefreshListener;
import com.mellatro.patient.ui.SymptomQuestionView;
import com.mivatec.skin.QuestionDetailActivity;
import com.mivatec.skin.adapter.QuestionAdapter;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;

import org.json.JSONObject;

public class KepuXiangguanzixunActivitiy extends BasicActivity implements OnRefreshListener<ListView>,OnItemClickListener{
	private ListView list_more_zixun;
	private TextView zixun_title;
	
	QuestionAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_xiangguan_zixun_view);
		
		init();
		this.setNavTitle("咨询相关");
		
		list_more_zixun = findViewById(R.id.list_more_zixun, ListView.class);
		zixun_title = findViewById(R.id.zixun_title, TextView.class);
		zixun_title.setText("以下是有关 \" "+GlobalSettings.symptomItemInfo.Patient_Name+"\"的咨询项目");
		// QuestionAdapter takes an Activity, so getContext is cast to one. The adapter is built
		// over the shared static array itself.
		adapter = new QuestionAdapter((Activity) getContext(),SymptomQuestionView.array);
		list_more_zixun.setAdapter(adapter);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// This anonymous listener handles row taps. The activity's own onItemClick below is never
		// registered on this list.
		list_more_zixun.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// QuestionAdapter tags each row view with its JSONObject. It is passed on as a
				// string under "identity_key".
				JSONObject obj = (JSONObject) view.getTag();
				Intent intent = new Intent(getContext(),QuestionDetailActivity.class);
				intent.putExtra("identity_key", obj.toString());
				startActivity(intent);
			}
		});
	}

	/**
	 * Pulling does nothing here, and the list is not reloaded.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	@Override
	public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
}
