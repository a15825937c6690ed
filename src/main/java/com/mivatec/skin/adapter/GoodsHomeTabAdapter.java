/*
 * Backs a list of text labels in which one index is highlighted. The caller passes the labels and
 * later moves the highlight with setShowTitle, which redraws the list. getView colours each label
 * by comparing its position with mShowTitle.
 */
package com.mivatec.skin.adapter;

import java.util.ArrayList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.weldevel.R;

/**
 * The labels of a shop filter pop-up (category, effect, ...). The chosen label is shown in the
 * "on" colour, the others in the "off" colour; the first label ("全部...") starts chosen.
 */
public class GoodsHomeTabAdapter extends BaseAdapter {

	private ArrayList<String> mItems;
	private LayoutInflater mInflater;
	private int mOnColor, mOffColor;
	/**
	 * Index of the highlighted label; it starts at 0, so the first label is chosen before any
	 * call.
	 */
	private int mShowTitle = 0;

	public GoodsHomeTabAdapter(Context context, ArrayList<String> items) {
		mItems = items;
		mInflater = LayoutInflater.from(context);
		mOnColor = context.getResources().getColor(R.color.shop_tab_on);
		mOffColor = context.getResources().getColor(R.color.shop_tab_off);
	}

	/**
	 * Marks the label at position as chosen; -1 marks none.
	 */
	public void setShowTitle(int position) {
		mShowTitle = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public String getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			// Rows are inflated without a parent and reused when the list passes one back. Text
			// and colour are set on every call, since a reused row still holds an earlier label's
			// values.
			view = mInflater.inflate(R.layout.goods_category_item, null);
		}
		TextView item = (TextView) view.findViewById(R.id.item);
		item.setText(mItems.get(position));
		item.setTextColor(position == mShowTitle ? mOnColor : mOffColor);
		return view;
	}
}
