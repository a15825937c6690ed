// Stand-in for the cn.o.app framework's list item view contract (not served by any registry).
package cn.o.app.adapter;

/**
 * A view that shows one item of an OAdapter: made once (onCreate), then bound to an item
 * (setDataProvider + onResume) each time the list shows it.
 */
public interface IItemView<T> {

	void onCreate();

	void onResume();

	void setDataProvider(T dataProvider);
}
