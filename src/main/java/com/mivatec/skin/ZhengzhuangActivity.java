/*
 * Shows a list of symptoms, each with a name and a description, and returns the chosen name to the
 * calling screen. The data comes from the "Skilled" cache entry if there is one. Otherwise it is
 * fetched from a remote text file and then cached. showSymptoms turns it into Zhengzhuang items
 * for ZhengzhuangAdapter. Row clicks toggle checkboxes, and onItemClick keeps at most one checked,
 * recording it in zhengzhuangMap. Confirm joins the map's values and returns them under
 * identity_key with result code 260.
 */
package com.mivatec.skin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.weldevel.R;

import com.soltazo.common.handler.RequestHandler;
import com.soltazo.common.handler.callback.HandlerCallback;
import com.soltazo.common.task.RequestTask;
import com.soltazo.common.utils.CacheCommon;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.utils.CommonUtility;
import com.mivatec.skin.vo.Zhengzhuang;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZhengzhuangActivity extends BasicActivity implements AdapterView.OnItemClickListener
{
	/**
	 * Chosen symptom names, stored as both key and value, so a name added twice takes one entry.
	 */
	private HashMap<String, String> zhengzhuangMap = new HashMap<String, String>();
	ListView list_zhengzhuang;
	/**
	 * Items built by showSymptoms; each adapter holds a reference to this same list.
	 */
	private ArrayList<Zhengzhuang> list = new ArrayList<Zhengzhuang>();
	/**
	 * Checkbox of the last clicked row, used to clear the previous choice.
	 */
	CheckBox preCheckBox;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_zhengzhuang);
		init();
		setNavLeftBtnNoDrawable();
		setNavRightBtn("确认");
		setNavTitle("选择症状");

		list_zhengzhuang = (ListView) findViewById(R.id.list_zhengzhuang);
		// The first cached entry under "Skilled" is used as it is; no freshness check is made
		// here.
		ArrayList<CacheCommon> caches = dbUtil.queryCache("Skilled");
		if (caches.size() > 0)
		{
			String result = caches.get(0).data;
			try
			{
				JSONArray jsonArray = new JSONArray(result);
				showSymptoms(jsonArray);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		} else
		{
			// web data
			new RequestTask(activity, "configservice_test/mf/data/Symptom.txt", new RequestHandler(activity, new HandlerCallback()
			{
				@Override
				public void callback(Object result)
				{
					if (!CommonUtility.isNull(result))
					{
						try
						{
							JSONArray jsonArray = new JSONArray(result.toString());
							// The raw reply is cached only after it parses as a JSON array, so
							// later opens skip the request.
							dbUtil.saveOrUpdate("Skilled", result);
							showSymptoms(jsonArray);
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
			}), 2).execute();
		}
	}

	/**
	 * Each object needs "Name" and "desc"; a missing key stops the loop, and items already added
	 * remain in the list.
	 */
	void showSymptoms(JSONArray jsonArray)
	{
		try
		{
			for (int i = 0; i < jsonArray.length(); i++)
			{
				JSONObject symptom = jsonArray.getJSONObject(i);
				Zhengzhuang vo = new Zhengzhuang();
				vo.name = symptom.getString("Name");
				vo.summary = symptom.getString("desc");
				list.add(vo);
				// A new adapter is set on each pass; the last one, built once all items are in,
				// sizes its view cache to the full count.
				ZhengzhuangAdapter adapter = new ZhengzhuangAdapter(activity, list);
				list_zhengzhuang.setAdapter(adapter);
				list_zhengzhuang.setOnItemClickListener(this);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		int id = v.getId();
		switch (id)
		{
		case R.id.text_right:
			if (zhengzhuangMap.size() > 0)
			{
				Intent intent = new Intent();
				StringBuilder sb = new StringBuilder();
				Collection<String> collection = zhengzhuangMap.values();
				Iterator<String> iterator = collection.iterator();
				for (; iterator.hasNext();)
				{
					// Each value gets a trailing comma, which the substring below removes; values
					// A and B give "A,B," and are passed on as "A,B", in HashMap order.
					sb.append(iterator.next() + ",");
				}
				if (sb.length() > 0 && sb.lastIndexOf(",") != -1)
				{
					intent.putExtra("identity_key", sb.substring(0, sb.lastIndexOf(",")));
				}
				setResult(260, intent);
				finish();
			} else
			{
				CommonUtility.tip(activity, "请选择症状");
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The row's tag is its checkbox and the checkbox's tag is its Zhengzhuang, both set in
		// getView; this cast runs before the null check below.
		CheckBox checkBox = (CheckBox) view.getTag();
		Zhengzhuang zhengzhuang = (Zhengzhuang) checkBox.getTag();

		if (!CommonUtility.isNull(checkBox))
		{
			boolean isCheck = checkBox.isChecked();
			// isCheck is the state before the toggle, so false means the row has just become
			// checked and its name is added.
			checkBox.setChecked(!isCheck);
			if (!isCheck)
			{
				zhengzhuangMap.put(zhengzhuang.name, zhengzhuang.name);
			} else
			{
				zhengzhuangMap.remove(zhengzhuang.name);
			}
		}
		// A different previous row is unchecked and its name removed, leaving at most one
		// selection.
		if (!CommonUtility.isNull(preCheckBox) && preCheckBox != checkBox)
		{
			preCheckBox.setChecked(false);
			Zhengzhuang pre = (Zhengzhuang) preCheckBox.getTag();
			zhengzhuangMap.remove(pre.name);
		}
		preCheckBox = checkBox;
	}

	public static class ZhengzhuangAdapter extends BaseAdapter
	{
		LayoutInflater inflater;
		private ArrayList<Zhengzhuang> items;
		/**
		 * One stored view per position, sized when the adapter is built; getView ignores
		 * convertView.
		 */
		View[] views;

		public ZhengzhuangAdapter(Context context, ArrayList<Zhengzhuang> items)
		{
			this.items = items;
			views = new View[items.size()];
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount()
		{
			return items.size();
		}

		@Override
		public Object getItem(int position)
		{
			return items.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A stored view is returned as it is, so the tags set below stay with the same row.
			View view = views[position];
			if ( CommonUtility.isNull(view))
			{
				Zhengzhuang zhengzhuang = (Zhengzhuang) getItem(position);
				view = inflater.inflate(R.layout.item_zhengzhuang, null);
				CheckBox checkBox = (CheckBox) view.findViewById(R.id.check_zhengzhuang);
				checkBox.setTag(zhengzhuang);
				view.setTag(checkBox);
				TextView name = (TextView) view.findViewById(R.id.text_name);
				TextView summary = (TextView) view.findViewById(R.id.text_summary);
				name.setText(zhengzhuang.name);
				summary.setText(zhengzhuang.summary);
				// keep one view per row so the check state survives scrolling
				views[position] = view;
			}
			return view;
		}
	}
}
