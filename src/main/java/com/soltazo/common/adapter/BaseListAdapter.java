/*
 * Supplies count, item and id for an Android list adapter from an ArrayList that is shared with
 * the caller. It offers ways to swap, shrink or empty that list and redraw. Changes made to the
 * list outside the adapter show only after notifyUpdate(), and set() swaps the list without
 * redrawing, so a later notify call is needed to show it.
 */
package com.soltazo.common.adapter;

import android.app.Activity;
import android.view.LayoutInflater;

import java.util.ArrayList;

/**
 * An adapter over a list; subclasses make the rows in getView.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public abstract class BaseListAdapter extends android.widget.BaseAdapter {

	protected Activity activity;
	protected LayoutInflater inflater;
	/** The rows; the list given is used as it is, not copied. */
	protected ArrayList list;

	// This constructor leaves activity and inflater null, so a subclass using it must not rely on
	// them.
	public BaseListAdapter() {
		list = new ArrayList();
	}

	public BaseListAdapter(Activity activity, ArrayList<?> list) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
		this.list = list;
	}

	@Override
	public int getCount() {
		// A list set to null counts as empty.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** Shows the rows again (after the list was changed). */
	public void notifyUpdate() {
		notifyDataSetChanged();
	}

	/** Shows these rows instead. */
	public void notifyUpdate(ArrayList<?> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/** Takes these rows instead, without showing them yet. */
	public void set(ArrayList<?> list) {
		this.list = list;
	}

	/** Removes the row at the position and shows the rest. */
	public void removeIndex(int position) {
		// position is an int, so remove(int) is chosen and removes by place, not by value.
		list.remove(position);
		notifyDataSetChanged();
	}

	/** Removes every row. */
	public void clear() {
		list.clear();
		notifyDataSetChanged();
	}
}
