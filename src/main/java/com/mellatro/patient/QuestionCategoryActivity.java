/*
 * Shows symptoms grouped by category, each as a titled grid of names that open a symptom screen.
 * loadData first tries the list cached as JSON in GlobalSettings. Only when that cache is missing
 * or unreadable does it request the list from the server, and a successful reply then refreshes
 * both the cache and the shared WeldeVel.Symptoms. setData inflates one block per category into
 * info_parent. Tapping a name opens SymptomActivity when the item has a Url and
 * SymptomQuestionActivity otherwise.
 */
package com.mellatro.patient;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.o.app.adapter.IItemView;
import cn.o.app.adapter.OAdapter;
import cn.o.app.adapter.OItemView;
import cn.o.app.json.JsonUtil;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;

import com.lidroid.xutils.BitmapUtils;
import com.mellatro.patient.SymptomQuestionActivity.SymptomQuestionExtra;
import com.mivatec.skin.net.SymptomPatientTask;
import com.mivatec.skin.net.SymptomPatientTask.SymptomItemInfo;
import com.mivatec.skin.net.SymptomPatientTask.SymptomPatientItem;
import com.mivatec.skin.net.SymptomPatientTask.SymptomPatientRequest;
import com.mivatec.skin.net.SymptomPatientTask.SymptomPatientResponse;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionCategoryActivity extends BasicActivity {
	private LinearLayout mParent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_category);
		init();
		setNavTitle("问题分类");
		mParent = (LinearLayout) findViewById(R.id.info_parent);
		loadData();
		
	}
	
	protected void loadData() {
		// WeldeVel.Symptoms is overwritten with the cached result, even when that result is null.
		WeldeVel.Symptoms = getSymptomData();
		if (null == WeldeVel.Symptoms) {
			requestSymptomData(true);
		} else {
			setData(WeldeVel.Symptoms);
		}
	}
	
	private ArrayList<SymptomPatientItem> getSymptomData() {
		// Returns null when nothing is cached or when any element fails to parse. One bad entry
		// therefore discards the whole list and forces a network request.
		ArrayList<SymptomPatientItem> tempData = null;
		String diseaseType = GlobalSettings.getDiseaseType(getContext());
		if (diseaseType != null && !diseaseType.trim().equals("")) {
			tempData = new ArrayList<SymptomPatientTask.SymptomPatientItem>();
			try {
				JSONArray array = new JSONArray(diseaseType);
				int size = array.length();
				for (int i = 0; i < size; i++) {
					JSONObject tempJson = array.getJSONObject(i);
					SymptomPatientItem tempItem = JsonUtil.convert(tempJson.toString(),SymptomPatientItem.class);
					tempData.add(tempItem);
				}
			} catch (Exception ex) {
				tempData = null;
			}
		}
		return tempData;
	}
	
	/**
	 * bSetData decides whether a successful response is also drawn; loadData passes true.
	 */
	private void requestSymptomData(final boolean bSetData) {
		SymptomPatientTask task = new SymptomPatientTask();
		task.addListener(new NetTaskListener<SymptomPatientRequest, SymptomPatientResponse>() {

			@Override
			public void onException(
					INetTask<SymptomPatientRequest, SymptomPatientResponse> task,
					Exception e) {
			}

			@Override
			public void onComplete(
					INetTask<SymptomPatientRequest, SymptomPatientResponse> task,
					SymptomPatientResponse result) {
				// Only non-empty responses are cached, both in WeldeVel.Symptoms and in settings.
				// If saving fails, the result is still shown.
				if(null!=result&&result.size()>0){
					WeldeVel.Symptoms = result;
					try {
						GlobalSettings.setDiseaseType(getContext(), JsonUtil.convert(result));
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (bSetData)
						setData(result);
				}
			}
		});
		add(task);
	}
	
	private void setData(ArrayList<SymptomPatientItem> tempData) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Blocks are appended to mParent in list order, one for each category.
		for (SymptomPatientItem item : tempData) {
			// 分类容器
			View container = inflater.inflate(R.layout.qeustion_category_item, null);
			// 分类标题
			TextView categroyTitle = (TextView) container.findViewById(R.id.question_title);
			GridView grid = (GridView) container.findViewById(R.id.question_parent);
			
			mParent.addView(container);
			categroyTitle.setText(item.Type);
			QuestionTitleAdapter adapter = new QuestionTitleAdapter();
			int size = item.Symptoms.size();
			//凑成偶数
			if(size%2!=0){
				SymptomItemInfo info = new SymptomItemInfo();
				item.Symptoms.add(info);
			}
			adapter.setDataProvider(item.Symptoms);
			grid.setAdapter(adapter);
		}
	}
	
	class QuestionTitleAdapter extends OAdapter<SymptomItemInfo>{

		protected BitmapUtils mBitmapUtils;
		
		@Override
		protected void onContainerChanged() {
			mBitmapUtils = new BitmapUtils(getContext());
		}

		@Override
		public IItemView<SymptomItemInfo> getItemView() {
			return new CommentItem(getContext());
		}
		
		class CommentItem extends OItemView<SymptomItemInfo>{
			
			TextView mTitle;
			
			public CommentItem(Context context) {
				super(context);
			}

			@Override
			public void onCreate() {
				setContentView(R.layout.question_title_item);
				mTitle = findViewById(R.id.question_item_title,TextView.class);
			}
			
			@Override
			public void onResume() {
				mTitle.setText(mDataProvider.Patient_Name);
				// Copied to a final local variable so the click listener below can read it.
				final String url = this.mDataProvider.Url; 
				// A non-blank Url gives one title color, and a null or blank Url gives the other.
				// The same test chooses which screen opens on click.
				if(url!=null && !url.trim().equals("")){
					mTitle.setTextColor(Color.parseColor("#EA6F7E"));		
				}else{
					mTitle.setTextColor(Color.parseColor("#4A4A4A"));
				}
				// Only rows with a non-blank name get a click listener, so rows whose name is null
				// or blank do not respond to taps.
				if(this.mDataProvider.Patient_Name != null && !this.mDataProvider.Patient_Name.trim().equals("")){
					mTitle.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							if(url != null && !url.trim().equals("")){
								Intent intent = new Intent(getContext(), SymptomActivity.class);
								// SymptomActivity receives only the name, under identity_key_1.
								intent.putExtra("identity_key_1", CommentItem.this.mDataProvider.Patient_Name);
								QuestionCategoryActivity.this.startActivity(intent);
							}else{
								Intent intent = new Intent(getContext(), SymptomQuestionActivity.class);
								// Items without a Url pass the name through SymptomQuestionExtra,
								// whose putTo writes it into the intent.
								SymptomQuestionExtra symptomQuestionExtra = new SymptomQuestionExtra();
								symptomQuestionExtra.symptom = CommentItem.this.mDataProvider.Patient_Name;
								symptomQuestionExtra.putTo(intent);
								QuestionCategoryActivity.this.startActivity(intent);
							}
						}
					});
				}
			}
		}
	}
}
