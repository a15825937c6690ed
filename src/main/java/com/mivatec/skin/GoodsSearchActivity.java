/*
 * Lets the user search goods by keyword, offering the keywords stored in a local database while
 * typing and a two-column, paged grid of results after a search. Each text change filters the
 * stored keywords with a LIKE query and swaps the grid out for the keyword list. Picking a
 * keyword, pressing the editor action or tapping the right button calls search, which stores new
 * keywords, puts the keyword on the shared request and asks the grid to refresh.
 * onPullDownToRefresh resets the cursor and results, and loadDataGridview fetches ten items after
 * start_qid and appends them to mGoods, which the grid adapter reads directly.
 */
package com.mivatec.skin;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.o.app.util.OUtil;
import cn.weldevel.R;

import com.soltazo.common.pullrefresh.PullToRefreshBase;
import com.soltazo.common.pullrefresh.PullToRefreshGridView;
import com.mivatec.skin.adapter.GoodsListAdapter;
import com.mivatec.skin.adapter.QuestionAdapter;
import com.mivatec.skin.extra.GoodsExtra;
import com.mivatec.skin.net.GoodsGetListTask;
import com.mivatec.skin.net.entity.GoodItem;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.utils.CommonUtility;
import com.mivatec.skin.utils.DBUtil;
import com.mivatec.skin.vo.Keyword;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class GoodsSearchActivity extends BasicActivity implements
		PullToRefreshBase.OnRefreshListener<GridView>, View.OnClickListener {

	QuestionAdapter adapter;
	private PullToRefreshGridView gridview_shop;
	private EditText edit_search;
	private TextView text_right;
	private TextView clear_search;
	private LinearLayout linearlayout_shop;
	private TextView text_empty;
	private RelativeLayout ll_keywords;
	private GoodsListAdapter goodsListAdapter;
	DBUtil dbUtil;
	/**
	 * Result of the latest keyword query, newest id first; the same list object is handed to
	 * keywordsAdapter, so clearing it empties the list shown.
	 */
	ArrayList<Keyword> keywords;
	// 关键词
	ListView list_keywords;
	KeywordsAdapter keywordsAdapter;
	private TextView mHeader;
	GoodItem mItem;
	/**
	 * Filled with the current search text on every text change.
	 */
	private static final String mHeadString = "以下是有关“%s”的商品";
	/**
	 * One request object reused for every page: search sets its keywords, and loadDataGridview
	 * sets pageSize and startMGID before each send.
	 */
	protected GoodsGetListTask.GoodsGetListRequest mRequest1 = new GoodsGetListTask.GoodsGetListRequest();

	/**
	 * Paging cursor: 0 asks for the first page; otherwise it holds the id of the last item
	 * received.
	 */
	long start_qid;
	/**
	 * Passed to goodsListAdapter as its data, so appending here and calling notifyDataSetChanged
	 * is how new results reach the grid.
	 */
	ArrayList<GoodItem> mGoods = new ArrayList<GoodItem>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_goods);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		edit_search = (EditText) findViewById(R.id.edit_search);
		text_right = (TextView) findViewById(R.id.text_right);
		clear_search = (TextView) findViewById(R.id.clear_search);
		clear_search.setOnClickListener(this);
		list_keywords = (ListView) findViewById(R.id.list_keywords);
		// 创建GridView元数据装载器
		goodsListAdapter = new GoodsListAdapter();
		goodsListAdapter.setDataProvider(mGoods);

		gridview_shop = (PullToRefreshGridView) findViewById(
				R.id.gridviedw_shop, PullToRefreshGridView.class);
		linearlayout_shop = (LinearLayout) findViewById(R.id.linearlayout_shop,
				LinearLayout.class);
		GridView gridview = gridview_shop.getGridView();
		gridview.setNumColumns(2);
		gridview.setHorizontalSpacing(30);
		gridview.setVerticalSpacing(30);
		gridview.setAdapter(goodsListAdapter);

		gridview_shop.setOnRefreshListener(this);
		// Pull-down refresh is off here, so a new result set is requested only through search.
		gridview_shop.setPullRefreshEnabled(false);
		gridview_shop.setPullLoadEnabled(true);
		gridview_shop.setScrollLoadEnabled(true);

		ll_keywords = (RelativeLayout) findViewById(R.id.ll_keywords);
		text_empty = (TextView) findViewById(R.id.text_empty);
		
		
		mHeader = new TextView(getContext());
		mHeader.setTextColor(getResources().getColor(R.color.text_gray));
		mHeader.setTextSize(12);
		mHeader.setPadding((int) OUtil.dp2px(getContext(), 12),
				(int) OUtil.dp2px(getContext(), 15), 0, 0);
		
		
		// These later calls leave scroll-to-end as the way more pages are requested, with pull-up
		// loading turned off.
		gridview_shop.setPullLoadEnabled(false);
		gridview_shop.setScrollLoadEnabled(true);
		dbUtil = DBUtil.getInstance(activity);
		// All stored keywords, newest first; passing null for selection and arguments means no
		// filter.
		keywords = dbUtil.query(Keyword.class, null, null, null, "id desc");

		keywordsAdapter = new KeywordsAdapter(activity, keywords);
		list_keywords.setAdapter(keywordsAdapter);

		edit_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Non-empty text switches to keyword mode, hiding results; empty text only turns
				// the label back to cancel and leaves the panels as they are.
				if (!CommonUtility.isNull(s)) {
					text_right.setText("搜索");
					linearlayout_shop.setVisibility(View.GONE);
					gridview_shop.setVisibility(View.GONE);
					ll_keywords.setVisibility(View.VISIBLE);
				} else {
					text_right.setText("取消");
				}
				// Substring match on every keystroke: typing "ab" queries with "%ab%", so a stored
				// "crab" appears.
				keywords = DBUtil.getInstance(GoodsSearchActivity.this.activity).query(
						Keyword.class, null, "keyword like ?",
						new String[] { "%" + s.toString() + "%" }, "id desc");
				keywordsAdapter.notifyUpdate(keywords);
				mHeader.setText(String.format(mHeadString, s));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
 
	 
		list_keywords.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3) {
				// The row's tag holds its keyword string, set by KeywordsAdapter.getView.
				String mKeyword = (String) view.getTag();
				search(mKeyword);
			} 
		});
		
		gridview_shop.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long arg3) {
				JSONObject o = (JSONObject) v.getTag();
				// The clicked position indexes mGoods directly, since that list is the grid
				// adapter's data.
				GoodItem mItem = mGoods.get(pos);
				Intent i = new Intent(getContext(), GoodsDetailActivity.class);
				GoodsExtra mExtra = new GoodsExtra();
				mExtra.setUser(mItem);
				// The detail screen opens only if the item could be written into the intent.
				if (mExtra.putTo(i))
					startActivity(i);
			}

		});
		
		edit_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			    // Only IME_NULL triggers a search; returning false leaves default handling of the
			    // action in place.
			    if (actionId == EditorInfo.IME_NULL) {
			    	String keyword = edit_search.getText().toString();

		 	    	search(keyword);
			    	CommonUtility.hideKeyboard(activity, text_right);
			}
			return false;
			}

		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.text_right) {

			// The label text is the state: cancel closes the screen, any other label runs a search
			// with the current text.
			if (text_right.getText().toString().equals("取消")) {
				finish();
			  
			} else {
				String keyword = edit_search.getText().toString();

		 	    	search(keyword);
		 	    	mGoods.clear();
			    	CommonUtility.hideKeyboard(activity, v);
			}
		}else if (id == R.id.clear_search) {
			// Null selection deletes every stored keyword; the in-memory list is then cleared and
			// the adapter reset to match.
			dbUtil.delete(Keyword.class, null, null);
			keywords.clear();
			keywordsAdapter.notifyUpdate(keywords);
		}

	}
	
	void search(String keyword){
		// Null or empty input only shows a prompt toast; nothing is stored or requested.
		if (!CommonUtility.isNull(keyword)) {
		   	mRequest1.keywords = keyword;
			params.put("keyword", keyword);
			linearlayout_shop.setVisibility(View.VISIBLE);
			gridview_shop.setVisibility(View.VISIBLE);
			ll_keywords.setVisibility(View.GONE);
	 	    	// Inserts the keyword only when no row already has exactly this text, so repeating
	 	    	// a search adds no duplicate.
	 	    	int count = dbUtil.getCount(Keyword.class.getSimpleName(),"where keyword = ?", new String[]{keyword});
	 	    	if(count < 1){
	 	    		ContentValues values = new ContentValues();
	 	    		values.put("keyword", keyword);
	 	    		dbUtil.insert(Keyword.class.getSimpleName(), values);
	 	    	}
	 	    	gridview_shop.doPullRefreshing(true);
 	    	// After a search the label reads cancel, so the next tap closes the screen unless the
 	    	// text changes first.
 	    	text_right.setText("取消");
		} else {
			CommonUtility.toast(activity, "请输入关键字");
		}
		
	}

	/**
	 * Caches one inflated row per position and ignores convertView; the cache is sized from the
	 * list, so the list may only be replaced through notifyUpdate, which resizes it.
	 */
	public static class KeywordsAdapter extends BaseAdapter {

		private ArrayList<Keyword> items;
		View[] views;
		LayoutInflater inflater;

		public KeywordsAdapter(Context mContext, ArrayList<Keyword> items) {
			this.items = items;
			this.views = new View[items.size()];
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = views[position];
			// A cached row is returned as is; only a missing one is inflated and filled.
			if (CommonUtility.isNull(v)) {
				Keyword u = (Keyword) getItem(position);
				v = inflater.inflate(R.layout.item_keyword, null);

				TextView text_keyword = (TextView) v
						.findViewById(R.id.text_keyword);
				text_keyword.setText(u.keyword);
				// The tag carries the keyword to the list's item click handler.
				v.setTag(u.keyword);
			}
			return v;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Takes the new list and drops every cached row, so stale rows are never reused for
		 * different positions.
		 */
		public void notifyUpdate(ArrayList<Keyword> keywords) {
			items = keywords;
			views = null;
			views = new View[items.size()];
			this.notifyDataSetChanged();
		}
	}
	 

	// 下拉刷新
	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<GridView> refreshView) {
		// A refresh starts from the first page with an empty result list, so old results are not
		// mixed with new ones.
		start_qid = 0;

		array.clear();

		mGoods.clear();

		loadDataGridview();

	}

	// 上拉加载更多
	@Override
	public void onPullUpToLoadMore(PullToRefreshBase<GridView> refreshView) {

		// Continues from the current start_qid without clearing results.
		loadDataGridview();
	}
	/**
	 * 网络请求参数
	 */
	HashMap<String, Object> params = new HashMap<String, Object>();
	ArrayList<Object> array = new ArrayList<Object>();

	public void loadDataGridview() {
		GoodsGetListTask mTask = new GoodsGetListTask();
		// Page size 10 matches the short-page check in the callback.
		mRequest1.pageSize = 10;
		mRequest1.startMGID = start_qid;
		mTask.setRequest(mRequest1);

		// Reports whether the grid has no data yet, with code 0 before sending; the callbacks
		// report again with codes 2 and 3.
		if (goodsListAdapter.getDataProvider() == null
				|| goodsListAdapter.getDataProvider().size() == 0) {
			gridview_shop.setContextEmptyType(true, 0);
		} else
			gridview_shop.setContextEmptyType(false, 0);

		mTask.addListener(new NetTaskListener<GoodsGetListTask.GoodsGetListRequest, GoodsGetListTask.GoodsGetListResponse>() {

			@Override
			public void onComplete(
					INetTask<GoodsGetListTask.GoodsGetListRequest, GoodsGetListTask.GoodsGetListResponse> task,
					GoodsGetListTask.GoodsGetListResponse response) {

				// Ends the loading state first, whatever the result code.
				gridview_shop.doComplete();
				// Any code other than 200 keeps the current results and shows the
				// server-unavailable message.
				if (response.ResultCode == 200) {
					int retSize = response.Res.Goods.size();
					if (retSize > 0) {

						List<GoodItem> tmp = goodsListAdapter
								.getDataProvider();
						putplateAll(tmp, response.Res.Goods);

						// 将元数据分享给adapter
						goodsListAdapter
								.notifyDataSetChanged();

						// A short page ends paging: 7 items means no more data. A full page of 10
						// keeps it on, and if the next page then returns 0 items, the empty branch
						// turns it off.
						if (response.Res.Goods.size() < 10) {
							// init 无更多数据 状态
							gridview_shop.setHasMoreData(false);
							gridview_shop.setPullLoadEnabled(false);
							gridview_shop.setScrollLoadEnabled(true);
						} else
							gridview_shop.setHasMoreData(true);
						// The next page starts after the id of the last item received.
						start_qid = response.Res.Goods.get(retSize - 1).id;

					} else
						gridview_shop.setHasMoreData(false);

					try {
						if (start_qid == 0) {
							response.Res.Goods.toString().isEmpty();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else
					toast(R.string.server_unavailable);
				// Rechecks the emptiness after merging, so an empty first page shows the empty
				// state.
				if (((goodsListAdapter
						.getDataProvider() == null || goodsListAdapter
						.getDataProvider().size() <= 0)))
					gridview_shop.setContextEmptyType(true, 2);
				else
					gridview_shop.setContextEmptyType(false, 2);

			}

			@Override
			public void onException(
					INetTask<GoodsGetListTask.GoodsGetListRequest, GoodsGetListTask.GoodsGetListResponse> task,
					Exception e) {
 				gridview_shop.doComplete();
				// With no data the grid shows its empty state; with data the results stay and a
				// retry toast appears.
				if (goodsListAdapter.getDataProvider() == null
						|| goodsListAdapter.getDataProvider().size() <= 0) {
					gridview_shop.setContextEmptyType(true, 3);
				} else {
					gridview_shop.setContextEmptyType(false, 2);
					toast("加载失败，点击重试");
				}

			}
		});
		add(mTask);
	}

	// 合并插入，即1,2,3 合并到4,5,6的后面
	private void putplateAll(List<GoodItem> tmp, ArrayList<GoodItem> data) {
		// Appends in server order; items already present are not filtered out.
		for (GoodItem system : data) {
			tmp.add(system);
		}
	}
}
