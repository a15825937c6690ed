/*
 * Runs two paged lists, latest and collected, each with its own ArrayList, adapter and loaded
 * flag; load chooses the set by a boolean. A tab's first page is fetched the first time it is
 * shown. Pull-down reloads from the start, and pull-up appends the page after the last item's IID.
 * Every successful reply writes the whole list under its preference key, and readCache refills
 * both lists from those keys on create and on resume.
 */
package com.mivatec.skin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.o.app.json.JsonUtil;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.weldevel.R;

import com.soltazo.common.pullrefresh.PullToRefreshBase;
import com.soltazo.common.pullrefresh.PullToRefreshListView;
import com.mellatro.adapter.InformationAdapter;
import com.mivatec.skin.net.InformationGetListTask;
import com.mivatec.skin.net.InformationGetListTask.Information;
import com.mivatec.skin.net.InformationGetListTask.InformationGetListRequest;
import com.mivatec.skin.net.InformationGetListTask.InformationGetListResponse;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 科普资讯：最新资讯和我收藏的资讯两个列表，10 条一页。两个列表以 JSON 存在默认 SharedPreferences 的
 * LATEST_INFORMATION / COLLECTION_INFORMATION 下；资讯详情页收藏或取消收藏时改写这两份缓存，
 * 回到本页时从缓存重新显示。
 */
public class InformationActivity extends BasicActivity implements AdapterView.OnItemClickListener {
	/**
	 * Each key holds one list as a JSON array of Information objects, the same form that load
	 * writes.
	 */
	public static String LATEST_INFORMATION = "latest_information";
	public static String COLLECTION_INFORMATION = "collection_information";

	PullToRefreshListView mLatestList, mCollectionList;
	View mLatestTab, mCollectionTab;
	InformationAdapter mLatestAdapter, mCollectionAdapter;
	ArrayList<Information> mLatest = new ArrayList<Information>();
	ArrayList<Information> mCollection = new ArrayList<Information>();
	/**
	 * Set before a tab's first load, so showing the tab again never fetches again; pulls fetch
	 * regardless.
	 */
	boolean mLatestLoaded, mCollectionLoaded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information);
		init();
		setNavTitle("科普资讯");
		mLatestTab = findViewById(R.id.latest_information_parent);
		mCollectionTab = findViewById(R.id.collection_information_parent);
		mLatestList = findViewById(R.id.latest_information, PullToRefreshListView.class);
		mCollectionList = findViewById(R.id.collection_information, PullToRefreshListView.class);
		mLatestAdapter = new InformationAdapter();
		mLatestAdapter.setDataProvider(mLatest);
		mCollectionAdapter = new InformationAdapter();
		mCollectionAdapter.setDataProvider(mCollection);
		setupList(mLatestList, mLatestAdapter, false);
		setupList(mCollectionList, mCollectionAdapter, true);
		// Cached lists appear at once; showTab(false) then fetches the latest page to replace
		// them.
		readCache(LATEST_INFORMATION, mLatest);
		readCache(COLLECTION_INFORMATION, mCollection);
		showTab(false);
	}

	private void setupList(final PullToRefreshListView list, InformationAdapter adapter, final boolean collection) {
		list.setAdapter(adapter);
		list.setPullRefreshEnabled(true);
		list.setPullLoadEnabled(true);
		list.setScrollLoadEnabled(true);
		list.setOnItemClickListener(this);
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				load(collection, true);
			}

			@Override
			public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
				load(collection, false);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The detail screen may have changed the cached lists (collect / cancel).
		readCache(LATEST_INFORMATION, mLatest);
		readCache(COLLECTION_INFORMATION, mCollection);
		mLatestAdapter.notifyDataSetChanged();
		mCollectionAdapter.notifyDataSetChanged();
	}

	/** The first showing of a tab loads its first page. */
	private void showTab(boolean collection) {
		mLatestTab.setSelected(!collection);
		mCollectionTab.setSelected(collection);
		mLatestList.setVisibility(collection ? View.GONE : View.VISIBLE);
		mCollectionList.setVisibility(collection ? View.VISIBLE : View.GONE);
		// Only the tab being shown is checked, so the other tab's first page waits until that tab
		// is opened.
		if (!collection && !mLatestLoaded) {
			mLatestLoaded = true;
			load(false, true);
		} else if (collection && !mCollectionLoaded) {
			mCollectionLoaded = true;
			load(true, true);
		}
	}

	/**
	 * An empty or blank value, or any entry that fails to parse, leaves the list untouched. Items
	 * are collected in read first and swapped in only at the end, so one bad entry cannot leave a
	 * half-filled list.
	 */
	private void readCache(String key, ArrayList<Information> list) {
		String temp = mDefaultSp.getString(key, "");
		if (temp.trim().equals("")) {
			return;
		}
		ArrayList<Information> read = new ArrayList<Information>();
		try {
			JSONArray array = new JSONArray(temp);
			for (int i = 0; i < array.length(); i++) {
				read.add(JsonUtil.convert(array.getJSONObject(i).toString(), Information.class));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		list.clear();
		list.addAll(read);
	}

	/**
	 * first asks for the first page and replaces the list; otherwise the page after the last IID
	 * held is appended.
	 */
	private void load(final boolean collection, final boolean first) {
		final PullToRefreshListView list = collection ? mCollectionList : mLatestList;
		final ArrayList<Information> data = collection ? mCollection : mLatest;
		final InformationAdapter adapter = collection ? mCollectionAdapter : mLatestAdapter;
		InformationGetListTask task = new InformationGetListTask();
		task.setColltion(collection);
		InformationGetListRequest req = new InformationGetListRequest();
		req.pagesize = 10;
		req.token = GlobalSettings.sToken;
		// Paging goes by item id, not page number. For example, holding 10 items whose last IID is
		// 57 asks for startid 57, while a first load or an empty list asks for 0.
		req.startid = first || data.size() == 0 ? 0 : data.get(data.size() - 1).IID;
		task.setRequest(req);
		// The empty-view type is 0 here, 3 after a failure and 2 after a reply, each passed with
		// whether the list is empty.
		list.setContextEmptyType(data.size() == 0, 0);
		task.addListener(new NetTaskListener<InformationGetListRequest, InformationGetListResponse>() {
			@Override
			public void onException(INetTask<InformationGetListRequest, InformationGetListResponse> task, Exception e) {
				list.doComplete();
				list.setContextEmptyType(data.size() == 0, 3);
			}

			@Override
			public void onComplete(INetTask<InformationGetListRequest, InformationGetListResponse> task,
					InformationGetListResponse response) {
				list.doComplete();
				if (response != null && response.ResultCode == 200 && response.Res != null) {
					ArrayList<Information> page = response.Res.Informations;
					// The list is cleared only when a good reply arrives, so a failed refresh
					// keeps the old items.
					if (first) {
						data.clear();
					}
					if (page != null) {
						data.addAll(page);
					}
					// A page shorter than 10 ends paging; for example, 7 items set no more data,
					// while exactly 10 allow another pull, which may come back empty.
					list.setHasMoreData(page != null && page.size() >= 10);
					adapter.notifyDataSetChanged();
					try {
						// The whole in-memory list is stored, replacing the key's previous value.
						mDefaultEditor.putString(collection ? COLLECTION_INFORMATION : LATEST_INFORMATION,
								JsonUtil.convert(data)).apply();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				list.setContextEmptyType(data.size() == 0, 2);
			}
		});
		add(task);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list that is visible decides which data the position indexes.
		ArrayList<Information> data = mCollectionList.getVisibility() == View.VISIBLE ? mCollection : mLatest;
		if (position < 0 || position >= data.size()) {
			return;
		}
		Intent intent = new Intent(this, InformationDetailActivity.class);
		try {
			// The detail screen gets the item as JSON under identity_key_1.
			intent.putExtra("identity_key_1", JsonUtil.convert(data.get(position)));
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.latest_information_parent) {
			showTab(false);
		} else if (id == R.id.collection_information_parent) {
			showTab(true);
		} else {
			super.onClick(v);
		}
	}
}
