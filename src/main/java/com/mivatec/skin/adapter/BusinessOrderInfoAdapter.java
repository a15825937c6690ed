/*
 * Shows the goods of one business order as list rows, each with its first picture, name, price and
 * count. Rows come from a list the adapter holds itself, which notifyUpdateBySelf can swap out for
 * a new one. getView reuses row views through a tagged ViewHolder and then fills them from
 * getItem.
 */
package com.mivatec.skin.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.o.app.ui.OImageView;
import cn.weldevel.R;

import com.soltazo.common.adapter.BaseListAdapter;
import com.lidroid.xutils.BitmapUtils;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;
import com.mivatec.skin.vo.Goods;

import java.util.ArrayList;

import org.json.JSONObject;

public class BusinessOrderInfoAdapter extends BaseListAdapter {
	/**
	 * Kept apart from the base adapter's copy of the list; getItem reads from this list.
	 */
	private Activity myContext;
	private LayoutInflater myInflater;
	private ArrayList<Goods> myList = new ArrayList<Goods>();
	protected BitmapUtils mBitmapUtils;

	/**
	 * Caches the row's child views so a recycled row does not need findViewById again.
	 */
	class ViewHolder {
		OImageView item_order_head_img;
		TextView item_order_content;
		TextView item_order_cost;
		TextView item_order_count;
	}

	public BusinessOrderInfoAdapter(Activity context, ArrayList<Goods> list) {
		super(context, list);
		this.myContext = context;
		myInflater = LayoutInflater.from(context);
		mBitmapUtils = new BitmapUtils(context);
		this.myList = list;
	}

	/**
	 * Replaces the list getItem reads from and then redraws the list; the caller should pass the
	 * full new list, not only the changed goods.
	 */
	public void notifyUpdateBySelf(ArrayList<Goods> myList) {
		this.myList = myList;
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

	@Override
	public Goods getItem(int index) {
		return myList.get(index);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == convertView) {
			convertView = myInflater.inflate(R.layout.business_order_info_item, null);
			holder = new ViewHolder();
			holder.item_order_head_img = (OImageView) convertView.findViewById(R.id.item_order_head_img);
			holder.item_order_content = (TextView) convertView.findViewById(R.id.item_order_content);
			holder.item_order_cost = (TextView) convertView.findViewById(R.id.item_order_cost);
			holder.item_order_count = (TextView) convertView.findViewById(R.id.item_order_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Goods goods = getItem(position);
		JSONObject object = new JSONObject();
		// Price is turned into text by concatenating it with an empty string, since setText needs
		// a CharSequence here.
		String content = goods.Value.Price + "";
		String num = goods.Value.Count;
		holder.item_order_cost.setText(content);
		holder.item_order_count.setText(num);
		holder.item_order_content.setText(goods.Value.Name);
		// Only the first picture is shown. With an empty picture list the image view is cleared.
		if(goods.Value.Pic.size()>0){
			// The user's sex is passed so the helper can choose a fallback head image that matches
			// it.
			CommonUtility.displayHeadImageOnly(holder.item_order_head_img, mBitmapUtils, goods.Value.Pic.get(0),null, GlobalSettings.sUser.Sex);
		} else {
			holder.item_order_head_img.setImageDrawable(null);
		}

		return convertView;
	}
}
