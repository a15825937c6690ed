// Stand-in for the cn.o.app framework's list adapter (not served by any registry).
package cn.o.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a list of items; each row is an IItemView from getItemView(). The adapter learns
 * its container (and so its context) when the container first asks it for a row.
 */
public abstract class OAdapter<T> extends BaseAdapter {

	protected List<T> mDataProvider = new ArrayList<T>();
	protected ViewGroup mContainer;

	public abstract IItemView<T> getItemView();

	/** Runs when the adapter is shown in another container; getContext() is that container's. */
	protected void onContainerChanged() {
	}

	public ViewGroup getContainer() {
		return mContainer;
	}

	public Context getContext() {
		return mContainer == null ? null : mContainer.getContext();
	}

	public void setDataProvider(List<T> dataProvider) {
		mDataProvider = dataProvider;
	}

	public List<T> getDataProvider() {
		return mDataProvider;
	}

	@Override
	public int getCount() {
		return mDataProvider == null ? 0 : mDataProvider.size();
	}

	@Override
	public T getItem(int position) {
		return mDataProvider.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (parent != mContainer) {
			mContainer = parent;
			onContainerChanged();
		}
		IItemView<T> itemView;
		if (convertView instanceof IItemView) {
			itemView = (IItemView<T>) convertView;
		} else {
			itemView = getItemView();
			itemView.onCreate();
		}
		itemView.setDataProvider(getItem(position));
		itemView.onResume();
		return (View) itemView;
	}
}
