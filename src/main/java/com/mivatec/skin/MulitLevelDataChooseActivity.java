/*
 * Shows one level of a hierarchical list and hands each pick down to the next level, with the last
 * level handled by CommonDataChooseActivity. The identity_key extra holds url, title and param: a
 * url containing "[" is parsed as an inline JSON array of Key/Value items, otherwise the list is
 * read from the file param + ".txt" through CommonUtility.getStringToBean. Each tap starts this
 * activity or CommonDataChooseActivity for a result, with the picked item's Value as the new data;
 * that result then flows back up unchanged, each level finishing in turn.
 */
package com.mivatec.skin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.weldevel.R;

import com.soltazo.common.adapter.BaseAdapter;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.utils.CommonUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//多级选择，最后一级交给通用选择画面完成
public class MulitLevelDataChooseActivity extends BasicActivity implements AdapterView.OnItemClickListener
{
	private String url;
	private String title;
	private String param;
	private String dataLeve;
	/**
	 * Set when this level's data came inline as a JSON array; it makes the next tap go straight to
	 * the final chooser.
	 */
	private boolean isUpload = false;

	ListView list_common_data;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_data_choose);
		init();
		list_common_data = (ListView) findViewById(R.id.list_common_data);
		String[] datas = getIntent().getStringArrayExtra("identity_key");
		url = datas[0];
		title = datas[1];
		param = datas[2];
		dataLeve = getIntent().getStringExtra("identity_key_level_2");
		setNavTitle(title);
		// Example: a url starting with "[{" is parsed inline, while a plain name falls through to
		// the file lookup keyed by param.
		if (!CommonUtility.isNull(url) && url.contains("["))
		{
			isUpload = true;
			try
			{
				JSONArray jaData = new JSONArray(url);
				setupList(jaData);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			// 通过param去取相应的数据文件
			ArrayList<String> templeList = new ArrayList<String>();
			String strFromFile = CommonUtility.getStringToBean(templeList, param + ".txt", getContext());
			try
			{
				JSONArray jaData = new JSONArray(strFromFile);
				setupList(jaData);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	void setupList(JSONArray jaData)
	{
		MulitLevelCommonDataAdapter adapter = new MulitLevelCommonDataAdapter(activity, jaData);
		list_common_data.setAdapter(adapter);
		list_common_data.setOnItemClickListener(MulitLevelDataChooseActivity.this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		try
		{
			JSONObject tag = (JSONObject) view.getTag();
			Intent intent;
			if (isUpload || !CommonUtility.isNull(dataLeve))
			{
				// getIntent() is reused, so every extra of this level, including
				// identity_key_level_2, is passed on while identity_key is overwritten. The six
				// entries give the picked Value as data, its Key as title, the same param and
				// fixed mode strings.
				intent = getIntent().setClass(activity, CommonDataChooseActivity.class);
				String[] datas = new String[]
				{ tag.getString("Value"), tag.getString("Key"), param, "fixation", "singlechoose", "" };
				intent.putExtra("identity_key", datas);
				// When param contains "@@", the chosen path is sent as title@@Key, e.g. title A
				// and Key B give A@@B.
				if (param.contains("@@"))
				{
					intent.putExtra("identity_key_province_city_country", title + "@@" + tag.getString("Key"));
				}
				startActivityForResult(intent, 0);
			}
			else
			{
				// Going one level deeper, the child receives the picked Value as its url, so a
				// Value holding a JSON array sets isUpload there and makes its next tap the final
				// one.
				intent = getIntent().setClass(activity, MulitLevelDataChooseActivity.class);
				String[] datas = new String[]
				{ tag.getString("Value"), tag.getString("Key"), param };
				intent.putExtra("identity_key", datas);
				startActivityForResult(intent, 0);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Whatever the child returned, including a cancel, is passed up unchanged and this level
		// closes, so one pick at the bottom unwinds the whole chain.
		setResult(resultCode, data);
		finish();
	}

	public static class MulitLevelCommonDataAdapter extends BaseAdapter
	{
		public MulitLevelCommonDataAdapter(Activity context, JSONArray array)
		{
			super(context, array);
		}

		@Override
		public Object getItem(int position)
		{
			// Returns null when the position holds no JSON object; getView then tags the row with
			// null and leaves its text empty.
			JSONObject jobjData = null;
			try
			{
				jobjData = array.getJSONObject(position);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return jobjData;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A row already held in the inherited views array is returned as is; otherwise one is
			// inflated with its check box hidden and the item JSON stored as the tag that
			// onItemClick reads.
			convertView = views[position];
			if (CommonUtility.isNull(convertView))
			{
				JSONObject jobjData = (JSONObject) getItem(position);
				convertView = inflater.inflate(R.layout.item_common_data, null);
				CheckBox check_common = (CheckBox) convertView.findViewById(R.id.check_common);
				check_common.setVisibility(View.GONE);
				TextView text_name = (TextView) convertView.findViewById(R.id.text_name);
				convertView.setTag(jobjData);
				try
				{
					text_name.setText(jobjData.getString("Key"));
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			return convertView;
		}

	}

}
