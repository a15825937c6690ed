/*
 * Supplies the count, item and id parts of an Android list adapter from a JSONArray and leaves row
 * views to subclasses. setArray keeps views sized to the array, so a subclass can cache one row
 * view per position. notifyUpdate replaces both and then asks the list to redraw.
 */
package com.soltazo.common.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import org.json.JSONArray;

/**
 * An adapter over a JSONArray; subclasses make the rows in getView. views has a slot per row for
 * subclasses that keep the rows they made.
 */
public abstract class BaseAdapter extends android.widget.BaseAdapter {

	protected Activity activity;
	protected LayoutInflater inflater;
	protected JSONArray array;
	protected View[] views;

	public BaseAdapter(Activity activity, JSONArray array) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
		setArray(array);
	}

	private void setArray(JSONArray array) {
		this.array = array;
		// A null array gives an empty views array, matching the count of 0 that getCount reports.
		this.views = new View[array == null ? 0 : array.length()];
	}

	@Override
	public int getCount() {
		return array == null ? 0 : array.length();
	}

	@Override
	public Object getItem(int position) {
		return array.opt(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so an id follows the place and not the row's content.
		return position;
	}

	/** Shows these rows instead (the rows made before are dropped). */
	public void notifyUpdate(JSONArray array) {
		setArray(array);
		notifyDataSetChanged();
	}
}
