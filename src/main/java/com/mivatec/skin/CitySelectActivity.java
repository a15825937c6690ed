/*
 * Lets the user pick a city or region and returns it to the caller. It loads the area document
 * cached in preferences into GlobalSettings.mDoc and builds a pinyin-sorted city list. The list's
 * header shows the located city, a set of recommended areas, and a "全国" entry. A search box
 * filters keyword suggestions as the user types. Handler messages with what 0 and 1 rebuild the
 * list and the header. Tapping any entry reads the tapped view's tag and returns it with a city
 * flag through setResult, then finishes.
 */
package com.mivatec.skin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.o.app.json.JsonUtil;
import cn.o.app.ui.FlowLayout;
import cn.weldevel.R;

import com.mivatec.skin.citylist.CityPinyinComparator;
import com.mivatec.skin.citylist.SideBar;
import com.mivatec.skin.citylist.SortAdapter;
import com.mivatec.skin.net.RecAreaGetTask;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.CharacterParser;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;
import com.mivatec.skin.vo.Keyword;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 城市选择
 */
@SuppressLint("HandlerLeak")
public class CitySelectActivity extends BasicActivity {

	EditText edit_search;
	InputMethodManager imm;

	private TextView text_right;

	/** 检索关键字的集合 */
	ArrayList<Keyword> keywords;
	/** 该文本域下面的悬浮框 */
	LinearLayout ll_keywords;
	/** 检索关键字的适配器 */
	KeywordsAdapter keywordsAdapter;
	/** 过滤之后的设别集合 */
	ArrayList<Keyword> mFilterKeyWords;
	/** 存放该文本域下面的悬浮框的列表视图 */
	ListView list_keywords;
	TextView text_empty;

	private ListView sortListView;
	private SideBar sideBar;
	private TextView dialog;
	private SortAdapter adapter;
	private CharacterParser characterParser;
	/**
	 * UserArea items plus one added entry per province whose name is not already some entry's
	 * City; sorted and handed to SortAdapter.
	 */
	private ArrayList<RecAreaGetTask.CityItem> SourceDateList = new ArrayList<>();
	private CityPinyinComparator pinyinComparator;

	RelativeLayout mSearchParent;
	TextView mSearchText;
	FrameLayout mSearchClick;

	int mGray;
	int mBlack;
	Drawable mLocation;
	Drawable mLocationUn;
	TextView mEmpty;
	LinearLayout mCityParent;

	/**
	 * Scratch reference to the most recently inflated frame view; updateListHead and updateList
	 * both reassign it, so it never points to one fixed view.
	 */
	TextView mAddedView;
	View mHead;
	TextView mLocTitle;
	TextView mLocHint;
	FlowLayout mLocParent;

	FlowLayout mRecParent;
	Drawable mGrayBg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_city_select);
		// init comes from BasicActivity and runs before any view lookup here.
		init();

		mSearchClick = (FrameLayout) findViewById(R.id.seacher_dd);
		mSearchParent = (RelativeLayout) findViewById(R.id.search_parent);
		mSearchText = (TextView) findViewById(R.id.test_text);
		mSearchText.setText("检索城市");

		Resources mRes = getResources();
		mGray = mRes.getColor(R.color.text_gray);
		mBlack = mRes.getColor(R.color.text_black);
		mLocation = mRes.getDrawable(R.drawable.loction);
		mLocationUn = mRes.getDrawable(R.drawable.loction_un);
		mGrayBg = mRes.getDrawable(R.drawable.bg_border_frame_normal);

		mEmpty = (TextView) findViewById(R.id.empty);
		// When the empty view is tapped, city data is requested again, with results delivered
		// through mHandler.
		mEmpty.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				getCity(mHandler);
			}
		});

		mCityParent = (LinearLayout) findViewById(R.id.city_parent);

		// Must run after mEmpty and mCityParent are assigned, because initViews may call
		// updateList, which toggles both.
		initViews();

		// Opens search mode: clears old text, swaps the placeholder for the search bar, and keeps
		// the suggestion dropdown hidden until text is typed.
		mSearchClick.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				edit_search.setText("");
				mSearchClick.setVisibility(View.GONE);
				mSearchParent.setVisibility(View.VISIBLE);
				ll_keywords.setVisibility(View.GONE);
			}
		});
	}

	private void initViews() {
		edit_search = (EditText) findViewById(R.id.edit_search);
		text_right = (TextView) findViewById(R.id.text_cancel);
		list_keywords = (ListView) findViewById(R.id.list_keywords);
		ll_keywords = (LinearLayout) findViewById(R.id.ll_keywords);
		text_empty = (TextView) findViewById(R.id.text_empty);
		list_keywords.setEmptyView(text_empty);
		keywords = new ArrayList<Keyword>();
		mFilterKeyWords = new ArrayList<>();

		keywordsAdapter = new KeywordsAdapter(activity, mFilterKeyWords);
		list_keywords.setAdapter(keywordsAdapter);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		// Rebuilds mFilterKeyWords on every edit with a substring match. For example, keywords
		// "广州市" and "杭州市" both match "州".
		edit_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence str, int start, int before, int count) {
				mFilterKeyWords.clear();
				if (!CommonUtility.isNull(str)) {
					for (Keyword key : keywords) {
						if (key.keyword.contains(str)) {
							mFilterKeyWords.add(key);
						}
					}

					// The dropdown is shown whenever the text is non-empty, even with no matches,
					// so list_keywords shows its empty view text_empty.
					ll_keywords.setVisibility(View.VISIBLE);
				}

				// Hides the dropdown only when the box has been cleared.
				if (mFilterKeyWords.size() < 1 && str.length() < 1) {
					ll_keywords.setVisibility(View.GONE);
				}

				// Passes the same list instance the adapter already holds; the call resizes the
				// adapter's per-row view cache to the new count.
				keywordsAdapter.notifyUpdate(mFilterKeyWords);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Leaves search mode: restores the placeholder and hides the soft keyboard.
		text_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				edit_search.setText("");
				mSearchClick.setVisibility(View.VISIBLE);
				mSearchParent.setVisibility(View.GONE);
				ll_keywords.setVisibility(View.GONE);
				imm.hideSoftInputFromWindow(edit_search.getWindowToken(), 0);
			}
		});

		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new CityPinyinComparator();

		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				// A position of -1 means no entry carries that letter, so the list does not jump.
				if (position != -1) {
					// Adds 1 because the header view mHead occupies list position 0.
					sortListView.setSelection(position + 1);
				}
			}
		});

		// Inflated without a parent; it holds both FlowLayouts that updateListHead and updateList
		// fill.
		mHead = LayoutInflater.from(getContext()).inflate(R.layout.city_select_head, null);
		mLocTitle = (TextView) mHead.findViewById(R.id.loc_title);
		mLocHint = (TextView) mHead.findViewById(R.id.loc_title_hint);
		mLocParent = (FlowLayout) mHead.findViewById(R.id.loc_layout);

		mRecParent = (FlowLayout) mHead.findViewById(R.id.rec_loc_layout);

		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		TextView text = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.include_no_data, null);
		sortListView.setEmptyView(text);
		text.setText("网络异常，请检查网络");
		// The header is added here, before updateList sets any adapter on sortListView.
		sortListView.addHeaderView(mHead);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long arg3) {
				// 第0项是列表头
				if (position != 0) {
					// Subtracts 1 to skip the header row when indexing the adapter.
					String city = CitySelectActivity.this.adapter.getItem(position - 1).City;
					onclick(view);
				}

			}
		});

		list_keywords.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long arg3) {

				// The search panel is hidden before onclick runs, because finish only closes the
				// panel while it is visible and would not end the activity.
				mSearchClick.setVisibility(View.VISIBLE);
				mSearchParent.setVisibility(View.GONE);

				ll_keywords.setVisibility(View.GONE);
				onclick(view);
				edit_search.setText("");
			}
		});

		// The cached document is stored as JSON under CITY_SELECT. On a parse failure the trace is
		// printed and GlobalSettings.mDoc keeps its previous value.
		String tmp = mDefaultSp.getString(CITY_SELECT, "");
		if (!tmp.trim().equals("")) {
			try {
				GlobalSettings.mDoc = JsonUtil.convert(tmp, RecAreaGetTask.AllDoc.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The list is built from the cache only when it has at least one UserArea; getCity then
		// requests fresh data through mHandler.
		if (GlobalSettings.mDoc != null) {
			if (GlobalSettings.mDoc.UserArea != null && GlobalSettings.mDoc.UserArea.size() > 0) {
				updateList();
			}
		}

		getCity(mHandler);
		updateListHead();
	}

	private void updateListHead() {
		// Starts with one plain frame; the branches below either fill it or replace it.
		mLocParent.removeAllViews();

		mAddedView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_city_frame, null);
		mLocParent.addView(mAddedView);

		mLocHint.setVisibility(View.GONE);

		// Location counts as known when either the city or the province is non-blank.
		if ((GlobalSettings.mCity != null && !GlobalSettings.mCity.trim().equals(""))
				|| (GlobalSettings.mProvince != null && !GlobalSettings.mProvince.trim().equals(""))) {

			if (GlobalSettings.mCity != null && !GlobalSettings.mCity.trim().equals("")) {
				// With no document loaded, the frame added above stays without text or a click
				// handler.
				if (GlobalSettings.mDoc != null) {
					boolean isCity = false;
					for (RecAreaGetTask.CityItem its : GlobalSettings.mDoc.UserArea) {
						if (GlobalSettings.mCity.equals(its.City)) {
							isCity = true;
							break;
						}
					}
					// The located name also counts as a city when it matches a province, so a
					// located province name still gets the enabled frame.
					for (RecAreaGetTask.CityItem its : GlobalSettings.mDoc.UserArea) {// 也按省查找
						if (its.Province.equals(GlobalSettings.mCity)) {
							isCity = true;
							break;
						}
					}
					if (isCity) {
						// "市" is removed only from the label, while the tag keeps the full name
						// for onclick. For example, "杭州市" shows as "杭州" and is tagged "杭州市".
						mAddedView.setText(GlobalSettings.mCity.replace("市", ""));
						mAddedView.setTag(GlobalSettings.mCity);
						mAddedView.setCompoundDrawablesWithIntrinsicBounds(mLocation, null, null, null);
						mAddedView.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								onclick(v);
							}
						});
					} else {
						boolean unEnable = false;
						// unEnable is set when the located province appears as a City in UserArea,
						// so that province can be offered instead of "全国".
						for (RecAreaGetTask.CityItem its : GlobalSettings.mDoc.UserArea) {
							if (its.City != null && its.City.equals(GlobalSettings.mProvince)) {
								unEnable = true;
								break;
							}
						}

						// Replaces the plain frame with a disabled frame for the unsupported city,
						// then adds a second, clickable frame after it.
						mAddedView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_city_frame_unenable, null);
						mLocParent.removeAllViews();
						mLocParent.addView(mAddedView);
						mAddedView.setText(GlobalSettings.mCity.replace("市", ""));
						mAddedView.setTag(GlobalSettings.mCity);
						mAddedView.setCompoundDrawablesWithIntrinsicBounds(mLocationUn, null, null, null);
						mAddedView.setEnabled(false);
						mAddedView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_city_frame, null);
						mLocParent.addView(mAddedView);
						mLocHint.setVisibility(View.VISIBLE);
						mLocHint.setText("(当前城市暂无医生入驻，为您推荐相关地区)");
						if (unEnable) {
							mAddedView.setText(GlobalSettings.mProvince.replace("市", ""));
							mAddedView.setTag(GlobalSettings.mProvince);
						} else {
							mAddedView.setText("全国");
							mAddedView.setTag("全国");
						}
						mAddedView.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								onclick(v);
							}
						});
					}
				}
			} else {
				mAddedView.setText("全国");
				mAddedView.setTag("全国");
				mAddedView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						onclick(v);
					}
				});
			}
		} else {
			// Neither city nor province is known, so tapping the frame retries location through
			// startGetLocation instead of returning a result.
			mAddedView.setText("定位失败，请检查网络或者是否允许定位，点击重试");
			mAddedView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					startGetLocation(mHandler);
				}
			});
		}

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private void updateList() {
		if (GlobalSettings.mDoc != null && GlobalSettings.mDoc.UserArea != null) {
			List<RecAreaGetTask.CityItem> tmpDoc = GlobalSettings.mDoc.UserArea;
			// Clears first so that repeated handler updates do not duplicate entries.
			SourceDateList.clear();
			SourceDateList.addAll(tmpDoc);
			// For example, items 浙江省/杭州市 and 浙江省/宁波市 add one entry 浙江省/浙江省. A province is skipped
			// if some entry already has that name as its City.
			for (RecAreaGetTask.CityItem its : tmpDoc) {// 添加省
				RecAreaGetTask.CityItem t = new RecAreaGetTask.CityItem();
				t.Province = its.Province;
				t.City = its.Province;
				// 判断是否已经存在来判断是否添加
				boolean isAdd = false;
				for (RecAreaGetTask.CityItem t2 : SourceDateList) {
					if (t2.City != null && t2.City.equals(t.City)) {// 如果已经添加，则不用添加
						isAdd = true;
						break;
					}
				}
				if (!isAdd) {
					SourceDateList.add(t);
				}

			}

			// Reveals the list as soon as at least one entry exists; otherwise the current
			// visibility is left as it is.
			if (SourceDateList != null && SourceDateList.size() != 0) {
				mEmpty.setVisibility(View.GONE);
				mCityParent.setVisibility(View.VISIBLE);
			}

			// Sort letters must be set before the pinyin sort and before the adapter is built.
			filledData(SourceDateList);

			mRecParent.removeAllViews();

			// "全国" is always the first recommended frame, ahead of RecArea.
			mAddedView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_city_frame, null);
			mRecParent.addView(mAddedView);
			mAddedView.setText("全国");
			mAddedView.setTag("全国");
			mAddedView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					onclick(v);
				}
			});

			if (GlobalSettings.mDoc != null) {
				if (GlobalSettings.mDoc.RecArea != null) {
					for (RecAreaGetTask.CityItem its : GlobalSettings.mDoc.RecArea) {
						mAddedView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_city_frame, null);
						mRecParent.addView(mAddedView);

						// When City is blank or "市辖区", the province name is shown and tagged
						// instead.
						if (its.City == null || its.City.trim().equals("") || its.City.equals("市辖区")) {
							mAddedView.setText(its.Province.replace("市", ""));
							mAddedView.setTag(its.Province);
						} else {
							mAddedView.setText(its.City.replace("市", ""));
							mAddedView.setTag(its.City);
						}

						mAddedView.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								onclick(v);
							}
						});
					}
				}
			}

			// 关键字
			keywords.clear();
			if (GlobalSettings.mDoc != null) {
				if (GlobalSettings.mDoc.UserArea != null) {
					for (RecAreaGetTask.CityItem its : GlobalSettings.mDoc.UserArea) {
						Keyword k = new Keyword();
						if (its.City == null || its.City.trim().equals("")) {
							continue;
						} else {
							k.keyword = its.City;
							keywords.add(k);
						}
					}

					for (RecAreaGetTask.CityItem its : GlobalSettings.mDoc.UserArea) {// 添加省
						// 判断是否已经存在来判断是否添加
						boolean isAdd = false;
						for (Keyword t2 : keywords) {
							if (t2.keyword.equals(its.Province)) {// 如果已经添加，则不用添加
								isAdd = true;
								break;
							}
						}
						if (!isAdd) {
							Keyword k = new Keyword();
							k.keyword = its.Province;
							keywords.add(k);
						}
					}
				}
			}

			// 根据a-z进行排序源数据
			Collections.sort(SourceDateList, pinyinComparator);

			adapter = new SortAdapter(this, SourceDateList);
			sortListView.setAdapter(adapter);
		} else {
			// Reached when no document or no UserArea is loaded; mEmpty offers a retry tap.
			mEmpty.setVisibility(View.VISIBLE);
			mCityParent.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns the tapped view's tag. The flag is true only when the tag equals a UserArea City, so
	 * "全国" and added province entries return false. This method reads
	 * GlobalSettings.mDoc.UserArea, so it expects the document to be loaded.
	 */
	private void onclick(View view) {
		String temp = (String) view.getTag();

		// 判断是否为城市
		boolean isCity = false;

		for (RecAreaGetTask.CityItem its : GlobalSettings.mDoc.UserArea) {
			if (its.City != null && its.City.equals(temp)) {
				isCity = true;
				break;
			}
		}

		Intent i = new Intent();
		i.putExtra("identity_key_1", temp);
		i.putExtra("identity_key_2", isCity);

		setResult(Activity.RESULT_OK, i);
		// This call goes through the overridden finish below.
		finish();
	}

	@Override
	public void finish() {

		// While search mode is open, a call to finish only closes the search panel; a second call
		// actually finishes the activity.
		if (mSearchParent.getVisibility() == View.VISIBLE) {
			mSearchClick.setVisibility(View.VISIBLE);
			mSearchParent.setVisibility(View.GONE);
		} else {
			super.finish();
			// 添加一个窗口关闭动画
			overridePendingTransition(R.anim.push_current, R.anim.push_out);
		}
	}

	/**
	 * Created on the thread that builds the activity, so updates run on that thread. what 0
	 * rebuilds the city list and what 1 rebuilds the header; other values are ignored.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {// 更新城市
				updateList();
			} else if (msg.what == 1) {// 更新标头状态
				updateListHead();
			}
		}
	};

	/**
	 * 为ListView填充数据
	 * 
	 * @param date
	 */
	private void filledData(ArrayList<RecAreaGetTask.CityItem> date) {
		// Sets each item's sort letter in place: uppercase first pinyin letter of City, or of
		// Province when City is blank. Any letter outside A–Z becomes "#".
		for (int i = 0; i < date.size(); i++) {
			RecAreaGetTask.CityItem sortModel = date.get(i);
			String str;
			if (sortModel.City == null || sortModel.City.trim().equals("")) {
				str = sortModel.Province;
			} else {
				str = sortModel.City;
			}

			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(str);
			String sortString;
			// "重庆市" is forced to "C" whatever the parser returns.
			if (str.equals("重庆市")) {
				sortString = "C";
			} else {
				sortString = pinyin.substring(0, 1).toUpperCase();
			}
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}
		}
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		List<RecAreaGetTask.CityItem> filterDateList = new ArrayList<>();

		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			for (RecAreaGetTask.CityItem sortModel : SourceDateList) {
				String name = sortModel.City;
				if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
	}

	/**
	 * Caches one row view per position in views and ignores convertView. Each row's tag is its
	 * keyword text, which onclick returns.
	 */
	public static class KeywordsAdapter extends BaseAdapter {

		private ArrayList<Keyword> items;
		LayoutInflater inflater;

		public KeywordsAdapter(Context context, ArrayList<Keyword> items) {

			this.items = items;
			// The cache is sized to the list as it is now; it must be rebuilt through notifyUpdate
			// whenever the list's size changes, or getView indexes past the array.
			views = new View[items.size()];
			inflater = LayoutInflater.from(context);
		}

		View[] views;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = views[position];
			if (CommonUtility.isNull(view)) {
				Keyword keyword = (Keyword) getItem(position);

				view = inflater.inflate(R.layout.item_city_filter, null);
				TextView text_keyword = (TextView) view.findViewById(R.id.text_keyword);

				text_keyword.setText(keyword.keyword);
				view.setTag(keyword.keyword);
			}

			return view;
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
		 * Replaces the backing list, drops every cached row so rows are rebuilt with their new
		 * text, and refreshes the ListView.
		 */
		public void notifyUpdate(ArrayList<Keyword> keywords) {

			this.items = keywords;
			this.views = null;
			views = new View[items.size()];
			this.notifyDataSetChanged();
		}

	}
}
