// Stand-in for the cn.o.app framework's list item view base (not served by any registry).
package cn.o.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Item view of an OAdapter: subclasses build their content in onCreate() and show
 * mDataProvider in onResume().
 */
public abstract class OItemView<T> extends FrameLayout implements IItemView<T> {

	protected T mDataProvider;

	public OItemView(Context context) {
		super(context);
	}

	@Override
	public void onCreate() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void setDataProvider(T dataProvider) {
		mDataProvider = dataProvider;
	}

	public T getDataProvider() {
		return mDataProvider;
	}

	public void setContentView(int layoutResID) {
		removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResID, this, true);
	}

	public void setContentView(View view) {
		removeAllViews();
		addView(view);
	}

	public <V extends View> V findViewById(int id, Class<V> cls) {
		return cls.cast(findViewById(id));
	}
}
