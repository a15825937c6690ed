/*
 * Lets the user pick up to three body parts from a sectioned list and returns them, joined with
 * commas, to the caller. onCreate seeds buweiMap from the "data" extra. It then builds the list
 * from the cached JSON stored under this class's simple name, or fetches it with PartTask, caches
 * it and builds from the response. buildList turns each object's "Key" into a header row and its
 * "Value" strings into item rows, pre-checking rows that match the incoming picks. onItemClick
 * keeps buweiMap in step with checked rows, and confirm in onClick returns the map's values with
 * result code 259.
 */
package com.mivatec.skin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import cn.o.app.json.JsonUtil;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.weldevel.R;

import com.soltazo.common.utils.CacheCommon;
import com.mivatec.skin.adapter.BuweiAdapter;
import com.mivatec.skin.net.PartTask;
import com.mivatec.skin.net.PartTask.PartRequest;
import com.mivatec.skin.net.PartTask.PartResponse;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.utils.CommonUtility;
import com.mivatec.skin.vo.SectionRow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuweiActivity extends BasicActivity implements AdapterView.OnItemClickListener{

    /**
     * Pre-selected names split from the "data" extra; it stays null when that extra is missing or
     * empty, and buildList then checks no rows.
     */
    String[] chosedData;

	/**
	 * Current picks, keyed and valued by the same text, so a repeated name is stored once;
	 * onItemClick caps its size at three and onClick requires it to be non-empty.
	 */
	private HashMap<String,String> buweiMap = new HashMap<String,String>();
	ListView list_buwei;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_buwei);
		
		init();
		setNavLeftBtn("取消");
		setNavLeftBtnNoDrawable();
		setNavRightBtn("确认");
		setNavTitle("选择部位");
		
        Intent intent = getIntent();
        String data = intent.getStringExtra("data");
        if(data != null && !data.isEmpty()){
        	chosedData = new String[0];
        	chosedData = data.split(",");
        	for(int i = 0; i < chosedData.length; i++){
        		buweiMap.put(chosedData[i],chosedData[i]);
        	}
        }
		
		list_buwei = (ListView)findViewById(R.id.list_buwei);
		
		// The cache is keyed by the class's simple name, so once a fetch has been stored, later
		// opens build from the cache and skip the network.
		ArrayList<CacheCommon> queryCache = dbUtil.queryCache(getClass().getSimpleName());
		if(queryCache.size()>0){
			String dataJson = queryCache.get(0).data;
			try {
				JSONArray jsonData = new JSONArray(dataJson);
				buildList(jsonData);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			PartRequest req = new PartRequest();
			PartTask task = new PartTask();
			task.setRequest(req);
			
			task.addListener(new NetTaskListener<PartRequest, PartResponse>() {
				
				// A failed fetch is ignored, leaving the list without an adapter.
				@Override
				public void onException(INetTask<PartRequest, PartResponse> task,
						Exception e) {
				}
				
				@Override
				public void onComplete(INetTask<PartRequest, PartResponse> task,
						PartResponse res) {
					try {
						String json = JsonUtil.convert(res);
						
						JSONArray jsonArray = new JSONArray(json);
						// The response is parsed before it is saved, so text that is not a JSON
						// array throws here and is never cached.
						dbUtil.saveOrUpdate(BuweiActivity.this.getClass().getSimpleName(), json);
						
						buildList(jsonArray);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			add(task);
		}
	}
	
	/**
	 * Works in two passes: first copies each entry's Key and its Value array into parallel arrays,
	 * then flattens them into a header row built with 1 followed by item rows built with 0. For
	 * [{Key:"A",Value:["x","y"]}] this yields A, x, y, all with sectionPosition 0. Any JSON error
	 * aborts the whole build, so no adapter is set.
	 */
	void buildList(JSONArray tempArray){
		try {
			ArrayList<SectionRow> index_rows = new ArrayList<SectionRow>();
			
			String[] buwei_head = new String[tempArray.length()];
			String[][] buwei_content = new String[tempArray.length()][];
			for (int i = 0; i < tempArray.length(); i++) {
				JSONObject jsonObject = tempArray.getJSONObject(i);
				
				buwei_head[i] = jsonObject.getString("Key");
				
				JSONArray items = jsonObject.getJSONArray("Value");
				String[] contents = new String[items.length()];
				for (int j = 0; j < items.length(); j++) {
					contents[j] = items.getString(j);
				}
				
				buwei_content[i] = contents;
			}
			int sectionPosition = 0, listPosition = 0;
			for(int k=0;k<buwei_head.length;k++){
				SectionRow sectionRow = new SectionRow(1, buwei_head[k]);
				
				// A header counts as checked when its text equals any incoming pick.
				if(chosedData != null && chosedData.length>0){
					for(int i=0;i<chosedData.length;i++){
						if(sectionRow.text.equals(chosedData[i])){
							sectionRow.isChecked = true;
						}						
					}					
				}
				
				sectionRow.sectionPosition = sectionPosition;
				sectionRow.listPosition = listPosition++;
				index_rows.add(sectionRow);
			
				//内容
				for(String content : buwei_content[k]){
					SectionRow sectionRow_item = new SectionRow(0, content);
					
					if(chosedData != null && chosedData.length>0){
						for(int i=0;i<chosedData.length;i++){
							if(content.equals(chosedData[i])){
								sectionRow_item.isChecked = true;						
							}						
						}					
					
						sectionRow_item.sectionPosition = sectionPosition;
						sectionRow_item.listPosition = listPosition++;
					}
					
					index_rows.add(sectionRow_item);
				}
				// sectionPosition advances once per header, so every item shares its header's
				// index.
				sectionPosition++;
			}			
			
			BuweiAdapter adapter = new BuweiAdapter(this,index_rows);
			list_buwei.setAdapter(adapter);
			list_buwei.setOnItemClickListener(this);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * On confirm, each pick is appended with a trailing comma and the last comma is cut off, so
	 * picks a and b give "a,b" under "identity_key". The order follows the HashMap, not the list.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.btn_left){
			finish();
		}else if(id == R.id.text_right){
			if(buweiMap.size()>0){
				Intent intent = new Intent();
				Collection<String> values = buweiMap.values();
				StringBuilder builder = new StringBuilder();
				for (String str:values) {
					builder.append(str+",");
				}
				if (builder.length()>0) {
					if (builder.lastIndexOf(",")!=-1)
						intent.putExtra("identity_key", builder.substring(0, builder.lastIndexOf(",")));
				}
				setResult(259, intent);
				finish();
			}else{
				CommonUtility.tip(BuweiActivity.this, "请选择部位");						
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// The row view's tag holds the CheckBox, and the CheckBox's tag holds the SectionRow; rows
		// whose view has no CheckBox tag are ignored.
		CheckBox checkBox = (CheckBox)view.getTag();
		if (CommonUtility.isNull(checkBox)) {
			return;
		}
		SectionRow sectionRow = (SectionRow)checkBox.getTag();
											
		//插入或移除数据
		if(!sectionRow.isChecked){ //改变状态为选中
			// A fourth pick is refused: the tip is shown and the row stays unchecked.
			if(buweiMap.size()>=3){
				CommonUtility.tip(BuweiActivity.this, "部位选择个数不能超过3个");				
				checkBox.setChecked(false);
				buweiMap.remove(sectionRow.text);
				sectionRow.isChecked = false;
			}else{
				sectionRow.isChecked = !sectionRow.isChecked; //改变状态为选中
				checkBox.setChecked(sectionRow.isChecked?true:false); //改变状态为选中
				buweiMap.put(sectionRow.text, sectionRow.text);				
			}
		}else{ //改变状态为不选中
			// Unchecking removes the text key from buweiMap, so a name shown on two rows leaves
			// the map for both.
			sectionRow.isChecked = false;
			checkBox.setChecked(sectionRow.isChecked?true:false);
			buweiMap.remove(sectionRow.text);
		}
	}


}
