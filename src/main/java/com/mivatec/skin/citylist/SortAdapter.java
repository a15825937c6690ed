/*
 * Backs the city list grouped by letter. updateListView swaps in another list and redraws. getView
 * builds each row and shows a letter header on the first row of each group. The header test pairs
 * getSectionForPosition, which takes a row's first sort char, with getPositionForSection, which
 * scans from the top for the first row with that char, so it depends on the list being sorted.
 */
package com.mivatec.skin.citylist;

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
 * The A-Z city list: each row shows the city (or the province, when the city is empty) without
 * its "市" suffix, under its letter where a letter's group begins. The row's tag is the full
 * name, which the screen returns when the row is picked. The items must be sorted by their sort
 * letters.
 */
public class SortAdapter extends BaseAdapter implements SectionIndexer {

	private List<RecAreaGetTask.CityItem> list;
	private Context mContext;

	public SortAdapter(Context context, List<RecAreaGetTask.CityItem> list) {
		this.mContext = context;
		this.list = list;
	}

	/**
	 * Shows list instead of the current items.
	 */
	public void updateListView(List<RecAreaGetTask.CityItem> list) {
		// The list is kept by reference, not copied, so the caller's later changes to it show once
		// the list redraws.
		this.list = list;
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
			// Inflated without a parent and reused when recycled. Header, text and tag are all set
			// again below, because a reused row holds an earlier city's values.
			view = LayoutInflater.from(mContext).inflate(R.layout.item, null);
		}
		TextView catalog = (TextView) view.findViewById(R.id.catalog);
		TextView title = (TextView) view.findViewById(R.id.title);
		RecAreaGetTask.CityItem item = list.get(position);
		if (position == getPositionForSection(getSectionForPosition(position))) {
			catalog.setVisibility(View.VISIBLE);
			catalog.setText(item.getSortLetters());
		} else {
			catalog.setVisibility(View.GONE);
		}
		// A null or blank City falls back to Province. The full name, e.g. "杭州市", goes into the
		// tag, while the title drops every "市" and shows "杭州".
		String name = item.City == null || item.City.trim().equals("") ? item.Province : item.City;
		title.setText(name.replace("市", ""));
		view.setTag(name);
		return view;
	}

	/**
	 * The first letter of the sort letters of the item at position.
	 */
	@Override
	public int getSectionForPosition(int position) {
		// A char code: "H" gives 72, the value compared against in the upper-cased scan below.
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * The position of the first item filed under the letter section, or -1 when there is none.
	 */
	@Override
	public int getPositionForSection(int section) {
		// Scans from the top on every call, so showing a row costs time linear in its position.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			if (sortStr.toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		// null means no section labels are offered.
		return null;
	}
}
