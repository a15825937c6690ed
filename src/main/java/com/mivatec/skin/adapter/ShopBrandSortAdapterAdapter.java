/*
 * Backs a brand list grouped by letter. getView shows the letter header only on a group's first
 * row. It finds that row by taking the row's section, the first char of its sort letters, and
 * asking getPositionForSection for the first row in that section. setShowTitle moves the highlight
 * and redraws.
 */
package com.mivatec.skin.adapter;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.weldevel.R;

import com.mivatec.skin.net.RecAreaGetTask;

/**
 * The A-Z brand list of the shop filter: each brand (its City, or Province when that is empty)
 * under its letter where a letter's group begins; the chosen brand is shown in the "on" colour.
 * None is chosen at first. The items must be sorted by their sort letters.
 */
public class ShopBrandSortAdapterAdapter extends BaseAdapter implements SectionIndexer {

	private List<RecAreaGetTask.CityItem> list;
	private LayoutInflater mInflater;
	private int mOnColor, mOffColor;
	/**
	 * -1 matches no position, so nothing is highlighted until setShowTitle is called.
	 */
	private int mShowTitle = -1;

	public ShopBrandSortAdapterAdapter(Context context, List<RecAreaGetTask.CityItem> list) {
		this.list = list;
		mInflater = LayoutInflater.from(context);
		mOnColor = context.getResources().getColor(R.color.shop_tab_on);
		mOffColor = context.getResources().getColor(R.color.shop_tab_off);
	}

	/**
	 * Marks the brand at position as chosen; -1 marks none.
	 */
	public void setShowTitle(int position) {
		mShowTitle = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public RecAreaGetTask.CityItem getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = mInflater.inflate(R.layout.item_shopbrand, null);
		}
		TextView catalog = (TextView) view.findViewById(R.id.catalog);
		TextView title = (TextView) view.findViewById(R.id.title);
		RecAreaGetTask.CityItem item = list.get(position);
		// A header shows only on the first row of its letter. With sorted letters A, A, B, rows 0
		// and 2 get headers and row 1 hides it; a reused row needs the GONE branch to drop an old
		// header.
		if (position == getPositionForSection(getSectionForPosition(position))) {
			catalog.setVisibility(View.VISIBLE);
			catalog.setText(item.getSortLetters());
		} else {
			catalog.setVisibility(View.GONE);
		}
		// A null or blank City falls back to Province.
		title.setText(item.City == null || item.City.trim().equals("") ? item.Province : item.City);
		title.setTextColor(position == mShowTitle ? mOnColor : mOffColor);
		return view;
	}

	@Override
	public int getSectionForPosition(int position) {
		// The section is the char code of the first sort letter: "B" gives 66, the value
		// getPositionForSection compares against.
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * The position of the first brand filed under the letter section, or -1 when there is none.
	 */
	@Override
	public int getPositionForSection(int section) {
		// Scans from the top on every call, so a row costs time linear in its position, and the
		// first match is the group start only while the list is sorted.
		for (int i = 0; i < getCount(); i++) {
			if (list.get(i).getSortLetters().toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		// null means the adapter offers no section labels; only the two position lookups are used.
		return null;
	}
}
