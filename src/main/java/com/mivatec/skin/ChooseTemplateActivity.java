/*
 * Shows a paged list of answer templates loaded from the server. The int extra "identity_key"
 * picks the mode. In selection mode (0), tapping a row toggles a single checkbox, and the right
 * nav button returns the chosen template as the result. In browse mode (8, the default), tapping a
 * row opens CreateZhiliaofanganActivity filled with that template, and the right button opens it
 * empty. The shared array backs the adapter, so loadData changes it in place and notifies the
 * adapter. A local broadcast triggers a refresh, and a long press deletes a template after the
 * user confirms.
 */
package com.mivatec.skin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.o.app.json.JsonUtil;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.o.app.ui.OAlert;
import cn.weldevel.R;

import com.soltazo.common.adapter.BaseListAdapter;
import com.soltazo.common.pullrefresh.PullToRefreshBase;
import com.soltazo.common.pullrefresh.PullToRefreshListView;
import com.mivatec.skin.net.TempleAnswerDelTask;
import com.mivatec.skin.net.TempleAnswerGetListTask;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.util.StringArrayUtil;
import com.mivatec.skin.utils.CommonUtility;
import com.mivatec.skin.vo.TwoBeanVo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * (解答模板列表)
 */
public class ChooseTemplateActivity extends BasicActivity implements PullToRefreshBase.OnRefreshListener<ListView> , AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{

	/**
	 * Created on the first successful load and reused afterwards; it wraps the same array list.
	 */
	private TemplateAdapter adapter;
	/**
	 * Mode flag that is also passed straight to View.setVisibility on each row's checkbox
	 * container, so 0 (VISIBLE) shows checkboxes and 8 (GONE) hides them.
	 */
	private int checkboxVisiable ; 
	private PullToRefreshListView mTemplateList ;
	private TextView mTextEmpty ;
	/**
	 * Last checkbox toggled in selection mode; onItemClick uses it to uncheck the previous row so
	 * that at most one template stays selected.
	 */
	private CheckBox preCheckBox ;
	/**
	 * Selected templates keyed by their JSON text; created on the first item click.
	 */
	private HashMap<String, Object> values;
	private BroadcastReceiver createReceiver;
	/**
	 * All loaded templates as JSONObjects, shared with the adapter; cleared only when a load
	 * starts from startID "0".
	 */
	ArrayList<Object> array =  new ArrayList<>() ; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_answer_template);
		mTemplateList =(PullToRefreshListView) findViewById(R.id.list_template);
		mTextEmpty =(TextView) findViewById(R.id.text_empty);
		// A missing extra defaults to 8, browse mode.
		checkboxVisiable = getIntent().getIntExtra("identity_key", 8);
		init();
		setNavTitle("解答模板");
		if(checkboxVisiable==0){ //表示可以选择
			setNavRightBtn("确定");
		}else if(checkboxVisiable == 8){  //表示不能选择
			setNavRightBtn("创建");
		}
		mTemplateList.setPullRefreshEnabled(true);
		mTemplateList.setScrollLoadEnabled(true);
		mTemplateList.setOnRefreshListener(this);
		mTemplateList.setOnItemClickListener(this);
		mTemplateList.getRefreshableView().setOnItemLongClickListener(this);
		mTemplateList.doPullRefreshing(true);
		// Registered here and unregistered in onDestroy; any broadcast with this action reloads
		// the list from the first page.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				createReceiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context content, Intent intent) {
						mTemplateList.doPullRefreshing(true);
					}
				}, new IntentFilter("com.mivatec.skin.create_template_receiver"));
	}
	/**
	 * Paging cursor: "0" for the first page, otherwise the Taid of the last loaded item; it stays
	 * null until a pull-down sets it.
	 */
	private String startID ; 
	/**
	 * Requests up to 10 templates after startID, merges them into array, then advances startID and
	 * updates the adapter and the empty state.
	 */
	private void loadData(){
		TempleAnswerGetListTask.TempleAnswerGetListRequest req = new TempleAnswerGetListTask.TempleAnswerGetListRequest();
		req.token = GlobalSettings.sToken;
		req.pageSize = 10;
		req.startID = startID ;
		TempleAnswerGetListTask task = new TempleAnswerGetListTask();
		task.setRequest(req);
		task.addListener(new NetTaskListener<TempleAnswerGetListTask.TempleAnswerGetListRequest, TempleAnswerGetListTask.TempleAnswerGetListResponse>(){

			@Override
			public void onException(INetTask<TempleAnswerGetListTask.TempleAnswerGetListRequest, TempleAnswerGetListTask.TempleAnswerGetListResponse> task, Exception e) {
				mTemplateList.doComplete();
			}

			@Override
			public void onComplete(INetTask<TempleAnswerGetListTask.TempleAnswerGetListRequest, TempleAnswerGetListTask.TempleAnswerGetListResponse> task, TempleAnswerGetListTask.TempleAnswerGetListResponse response) {
				mTemplateList.doComplete();
				// Any non-200 code shows the empty state and leaves the current list untouched.
				if (response.ResultCode!= 200) {
					mTemplateList.setContextEmptyType(true, 2);
				}else { 
					try {
						JSONArray arr = new JSONArray(JsonUtil.convert(response.Res.List));
						// Only a first-page load clears the list; a load-more appends to it.
						if("0".equals(startID)){
							array.clear();
						}
						// An empty page turns off further load-more. For example, with 23
						// templates the pages hold 10, 10 and 3 items, each of which keeps
						// hasMoreData true, and the fourth request returns 0 items and switches it
						// off.
						if(arr.length()>0){
							CommonUtility.putAll(array, arr, true); 
							mTemplateList.setHasMoreData(true); 
						}else{
							mTemplateList.setHasMoreData(false);
							mTemplateList.getLoadingLayout().setHintText(null);
						}
						if(array.size()>0){
							// The next request continues after the last item's Taid, which works
							// for both appended and refreshed lists.
							startID = ((JSONObject)array.get(array.size() -1)).getString("Taid");
						}else{
							mTemplateList.getLoadingLayout().setHintText("暂无模板记录");
						}
						if(CommonUtility.isNull(adapter)){
							adapter = new TemplateAdapter((Activity)getContext(), array, checkboxVisiable);
							mTemplateList.setAdapter(adapter);
						}else{
							adapter.notifyUpdate();
						}
						
						if(array.size()<1){
							mTemplateList.setContextEmptyType(true, 2);
						}else{
							mTemplateList.setContextEmptyType(false, 2);
						}
					} catch (Exception e) { 
						// A parse failure shows the empty state, but items already in array stay
						// there.
						mTemplateList.setContextEmptyType(true, 2); 
						e.printStackTrace();
					} 
				}
			}
			
		});
		add(task);
	}

	@Override
	public void onClick(View v) {
		// The left button closes the screen; the right button acts according to the mode.
		int id = v.getId();
		if(id == R.id.btn_left){
			finish();
		}else if(id == R.id.text_right){
			if(checkboxVisiable==0 ){  //表示可以选择
				// Only one entry is returned: the loop finishes after its first value and sends
				// that template's JSON text under "identity_key" with result code 262.
				if (!CommonUtility.isNull(values)&&values.size()>0) {
					for(Object object : values.values()){
						Intent i = new Intent();
						i.putExtra("identity_key", object.toString());
						setResult(262, i);
						finish();
						break;
					}
				}else{
					CommonUtility.tip(this, "请选择解答模板");
				}
				
			}else if(checkboxVisiable == 8){  //表示不能选择 
				Intent i = new Intent(this , CreateZhiliaofanganActivity.class);
				startActivity(i);
			}
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Relies on getView's tagging: the row view carries its CheckBox as its tag, and the
		// CheckBox carries the row's JSONObject.
		if(checkboxVisiable==0 ){  //表示可是选择
			if (CommonUtility.isNull(values)) {
				values = new HashMap<>();
			}
			CheckBox mCheckChecked = (CheckBox) view.getTag();
			JSONObject obj = (JSONObject)mCheckChecked.getTag();
			if (!CommonUtility.isNull(mCheckChecked)) {
				boolean isCheck = mCheckChecked.isChecked();
				mCheckChecked.setChecked(!isCheck);
				if (!isCheck) {
					values.put( obj.toString() , obj);
				}else {
					values.remove(obj.toString());
				}
			}
			// Tapping a different template unchecks the previous checkbox and removes its entry,
			// so values keeps at most one selection.
			if(!CommonUtility.isNull(preCheckBox)&&preCheckBox!=mCheckChecked&&!obj.toString().equals(preCheckBox.getTag().toString())){
				preCheckBox.setChecked(false);
				values.remove(preCheckBox.getTag().toString());
			}
			preCheckBox =  mCheckChecked ;
		}else{
			//跳转到新的页面
			try {
				// Unpacks the template into the editor's extras. datas holds Malady, the first
				// treatment's Drug and Advice, the joined Symptom list and Disease_Inference, in
				// that order. Drug and Advice stay empty strings when there are no treatments.
				JSONObject object = (JSONObject) view.getTag(R.id.tag_obj); 
				String bingzhengGaishu = object.getString("Malady");//病症概述
				String yongyao = "";
				String yizhu = "";
				JSONArray treatments = object.getJSONArray("Treatments"); 
				if(treatments.length()>0){
					JSONObject obj = treatments.getJSONObject(0);
					yongyao = obj.getString("Drug");
					yizhu = obj.getString("Advice");
				}
				String questionCategory=CommonUtility.convertJSONArray2String(object.getJSONArray("Symptom"), "");
				String bingZhengTuiDuan = object.getString("Disease_Inference");//病症推断
				String[] datas = {bingzhengGaishu,yongyao,yizhu,questionCategory,bingZhengTuiDuan};
				Intent intent = new Intent(this , CreateZhiliaofanganActivity.class);
				// Treatments after the first go into a TwoBeanVo as Drug/Advice pairs. For
				// example, 3 treatments give a 2-row array that holds treatments 1 and 2.
				if(treatments.length()>1){
					int cuoshiSize = treatments.length();
					String[][] cuoshiDatas = new String[cuoshiSize-1][];
					for(int i=1;i<cuoshiSize;i++){
						JSONObject obj = treatments.getJSONObject(i);
						String yongyaoCuoshi = obj.getString("Drug");
						String yizhuCuoshi = obj.getString("Advice");
						cuoshiDatas[i-1] = new String[]{yongyaoCuoshi,yizhuCuoshi};
					}
					TwoBeanVo vo = new TwoBeanVo();
					vo.datas = cuoshiDatas ;
					intent.putExtra("identity_key_1", vo);
				}
				intent.putExtra("identity_key", datas);
				intent.putExtra("identity_key_id", object.getString("Taid"));
				intent.putExtra("identity_key_title", object.getString("Title"));
				startActivity(intent);
				
			} catch (Exception e) {
				
			}
		}
	}

	/**
	 * 
	 * (模板列表的适配器)
	 */
	@SuppressLint({ "ViewHolder", "InflateParams" })
	public static class TemplateAdapter extends BaseListAdapter {
		// Visibility value for each row's checkbox container; the two-argument constructor leaves
		// it at 0, so checkboxes show.
		private int checkboxVisiable ;
		public TemplateAdapter(Activity activity, ArrayList<?> list) {
			super(activity, list);
		}

		public TemplateAdapter(Activity activity, ArrayList<?> list	,int checkboxVisiable) {
			super(activity, list);
			this.checkboxVisiable= checkboxVisiable;
		}

		// Inflates a new row on every call without reusing convertView. It sets the tags that
		// onItemClick and onItemLongClick read: the default tag holds the CheckBox, and tag_obj
		// holds the JSONObject.
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			//没有用convertView
			convertView = inflater.inflate(R.layout.item_template, null);
			TextView mTextTemplateName = (TextView) convertView.findViewById(R.id.text_template_name);
			TextView mTextCategory_name = (TextView) convertView.findViewById(R.id.text_category_name);
			TextView mTextChuliYijian = (TextView) convertView.findViewById(R.id.text_chuli_yijian);
			LinearLayout ll_choice = (LinearLayout) convertView.findViewById(R.id.ll_checkbox);
			CheckBox mCheckChecked = (CheckBox) convertView.findViewById(R.id.check_common);
			try {
				JSONObject object =(JSONObject) getItem(position);
				mCheckChecked.setTag(object);
				convertView.setTag(mCheckChecked);
				convertView.setTag(R.id.tag_obj, object);
				mTextTemplateName.setText(object.getString("Title")); 
				mTextCategory_name.setText(CommonUtility.convertJSONArray2String(object.getJSONArray("Symptom"), "")); 
				mTextChuliYijian.setText(object.getString("Malady")); 
				// Set inside the try, so a JSON error in Title, Symptom or Malady leaves the
				// checkbox container at its layout default.
				ll_choice.setVisibility(checkboxVisiable);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	@Override
	protected void onDestroy() {
		// createReceiver is assigned in onCreate; the null check covers a destroy before that
		// assignment ran.
		if (createReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(createReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Resetting the cursor makes loadData clear the list when its response arrives.
		startID = "0" ;
		loadData();
	}

	@Override
	public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
		// Keeps the current startID, so the next page follows the last loaded item.
		loadData();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) { 
		OAlert alert = new OAlert(getContext());
		alert.setOK("确认");
		alert.setCancel("取消");
		alert.setTitle("确认删除当前模板吗？");
		alert.show();
		alert.setListener(new OAlert.OAlertListener() {
			
			@Override
			public boolean onOK(OAlert alert) { 
				JSONObject object =(JSONObject) view.getTag(R.id.tag_obj);
				TempleAnswerDelTask.TempleAnswerDelRequest req = new TempleAnswerDelTask.TempleAnswerDelRequest();
				req.token = GlobalSettings.sToken;
				try {
					// The row's Taid is parsed into the id list; if reading or parsing it throws,
					// no request is sent.
					req.taids = (ArrayList) StringArrayUtil.parseLong(object.getString("Taid"));
					TempleAnswerDelTask task = new TempleAnswerDelTask();
					task.setRequest(req);
					task.addListener(new NetTaskListener<TempleAnswerDelTask.TempleAnswerDelRequest, TempleAnswerDelTask.TempleAnswerDelResponse>(){
						@Override
						public void onException(INetTask<TempleAnswerDelTask.TempleAnswerDelRequest, TempleAnswerDelTask.TempleAnswerDelResponse> task, Exception e) {
							
						}

						@Override
						public void onComplete(INetTask<TempleAnswerDelTask.TempleAnswerDelRequest, TempleAnswerDelTask.TempleAnswerDelResponse> task, TempleAnswerDelTask.TempleAnswerDelResponse response) {
							// The row at the position captured at long-press time is removed only
							// when Res is 1. Other Res values show a failure tip, and a non-200
							// code does nothing.
							if(response.ResultCode == 200){
								if(response.Res == 1){
									adapter.removeIndex(position);;
								}else{
									CommonUtility.tip(getContext(), "删除失败");
								}
							}
						}
						
					});
					add(task);
				} catch (Exception e) { 
				}
				
				return false;
			}
			
			@Override
			public boolean onCancel(OAlert alert) {
				return false;
			}
		});
		return true;
	}
}
