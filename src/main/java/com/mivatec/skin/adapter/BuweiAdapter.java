/*
 * Fills a pinned-section list of body-part choices in which each SectionRow is either a header
 * (type 1) or a plain entry. Header rows use their own layout with a body-part picture; other rows
 * use the entry layout. Each row's check box carries its SectionRow as a tag, and the row view
 * carries the check box, so a click handler can reach the row data. The pinned list asks
 * isItemViewTypePinned which view types stay stuck to the top while scrolling.
 */
package com.mivatec.skin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.weldevel.R;

import com.soltazo.common.widget.PinnedSectionListView;
import com.lidroid.xutils.BitmapUtils;
import com.mivatec.skin.utils.CommonUtility;
import com.mivatec.skin.vo.SectionRow;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class BuweiAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
	/** 缓存的View */
	View[] views;
	/** 数据源 */
	private ArrayList<SectionRow> items;
	/** 布局填充器 */
	LayoutInflater inflater;
	protected BitmapUtils mBitmapUtils;

	/**
	 * 构造器
	 * 
	 * @param context
	 * @param items
	 */
	public BuweiAdapter(Context context, ArrayList<SectionRow> items) {
		this.items = items;
		views = new View[items.size()];
		inflater = LayoutInflater.from(context);
		mBitmapUtils = new BitmapUtils(context);
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		// A row is built only if its slot in views is empty; building uses the row's type to pick
		// the layout.
		View view = views[position];
		if (CommonUtility.isNull(view)) {
			SectionRow row = (SectionRow) getItem(position);

			if (row.type == 1) {
				view = inflater.inflate(R.layout.item_listview_head, null);
				ImageView img = (ImageView) view.findViewById(R.id.head_img);
				initHeadImage(row.text, img);
			} else {
				view = inflater.inflate(R.layout.item_buwei, null);
			}
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.check_buwei);
			// The tag gives listeners the SectionRow behind this check box.
			checkBox.setTag(row);
			// The box is only checked here, never unchecked, so a freshly inflated row stays
			// unchecked unless its row says otherwise.
			if (row.isChecked) {
				checkBox.setChecked(row.isChecked);
			}
			// The row view's tag is the check box itself, not a holder, so code reading the tag
			// must cast it to CheckBox.
			view.setTag(checkBox);
			TextView text = (TextView) view.findViewById(R.id.text_content);
			text.setText(row.text);
		}
		return view;

	}

	/**
	 * Picks the header picture by matching the section text against six fixed body-part names and
	 * reading the matching R.drawable field through reflection. If the text matches no name, resID
	 * stays 0 and setImageResource receives 0. A missing field name is caught and printed, and the
	 * image is then left unchanged.
	 */
	private void initHeadImage(String text, ImageView img) {
		int resID = 0;
		try {

			if (text.equals("全身")) {
				Field field = R.drawable.class.getField("chose_buwei_all");
				resID = field.getInt(new R.drawable());
			} else if (text.equals("头")) {
				Field field = R.drawable.class.getField("chose_buwei_toubu");
				resID = field.getInt(new R.drawable());
			} else if (text.equals("劲项")) {
				Field field = R.drawable.class.getField("chose_buwei_jing");
				resID = field.getInt(new R.drawable());
			} else if (text.equals("躯干")) {
				Field field = R.drawable.class.getField("chose_buwei_qugan");
				resID = field.getInt(new R.drawable());
			} else if (text.equals("上肢")) {
				Field field = R.drawable.class.getField("chose_buwei_shagnzhi");
				resID = field.getInt(new R.drawable());
			} else if (text.equals("下肢")) {
				Field field = R.drawable.class.getField("chose_buwei_xiazhi");
				resID = field.getInt(new R.drawable());
			}
			img.setImageResource(resID);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 返回ViewType的数量
	 */
	@Override
	public int getViewTypeCount() {
		// Two types: header (1) and entry; getItemViewType must return a value below this count.
		return 2;
	}

	/** 返回当前ViewType */
	@Override
	public int getItemViewType(int position) {
		return ((SectionRow) getItem(position)).type;
	}

	/** 是否将Item包含的SectionItem Pin住 */
	@Override
	public boolean isItemViewTypePinned(int viewType) {
		// Only header rows (type 1) stay pinned at the top.
		return viewType == 1;
	}

	/** 数据源的总长度 */
	@Override
	public int getCount() {
		return items.size();
	}

	/** 数据源中的Item */
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	/** 数据源中Item的ID */
	@Override
	public long getItemId(int position) {
		return position;
	}
}
