/*
 * Shows the user's saved items in three tabs: a two-column grid of followed mall goods (tab 0),
 * collected information entries (tab 1) and followed questions (tab 2). Tabs 1 and 2 share one
 * pull-to-refresh list, so mCurrent, set by the tab listener, decides which data its refresh,
 * load-more and click callbacks use. Each tab pages from the id of the last item it holds:
 * mGoodsStartId, mCollectionStartId and start_qid. Questions need two requests, one for the
 * followed ids and one for the questions, and are cached in shared preferences; followed goods are
 * cached through GlobalSettings.
 */
package com.mivatec.skin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ListView;

import cn.o.app.event.listener.OnSelectedChangeListener;
import cn.o.app.json.JsonUtil;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.o.app.util.OUtil;
import cn.weldevel.R;

import com.soltazo.common.handler.RequestHandler;
import com.soltazo.common.handler.callback.HandlerCallback;
import com.soltazo.common.pullrefresh.PullToRefreshBase;
import com.soltazo.common.pullrefresh.PullToRefreshBase.OnRefreshListener;
import com.soltazo.common.pullrefresh.PullToRefreshGridView;
import com.soltazo.common.pullrefresh.PullToRefreshListView;
import com.mellatro.adapter.GoodsAdapter;
import com.mellatro.adapter.InformationAdapter;
import com.mivatec.skin.adapter.QuestionAdapter;
import com.mivatec.skin.extra.GoodsExtra;
import com.mivatec.skin.intercept.RequestTaskIntercept;
import com.mivatec.skin.net.InformationGetListTask;
import com.mivatec.skin.net.InformationGetListTask.Information;
import com.mivatec.skin.net.InformationGetListTask.InformationGetListRequest;
import com.mivatec.skin.net.InformationGetListTask.InformationGetListResponse;
import com.mivatec.skin.net.MallGoodsFollowGetListTask;
import com.mivatec.skin.net.MallGoodsFollowGetListTask.MallGoodsFollowGetListRequest;
import com.mivatec.skin.net.MallGoodsFollowGetListTask.MallGoodsFollowGetListResponse;
import com.mivatec.skin.net.entity.GoodItem;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;
import com.mivatec.skin.widget.OTabNew;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyFollowingQuestionActivity extends BasicActivity implements OnRefreshListener<ListView>, OnItemClickListener {

	/**
	 * Serves both tab 1 and tab 2; the tab listener swaps its adapter between mInformationAdapter
	 * and questionAdapter.
	 */
	private PullToRefreshListView list_following_question;
	private QuestionAdapter questionAdapter;
	/**
	 * Paging cursor for questions, sent as startID; set to the last Following_Id of each page and
	 * reset to null on refresh and resume.
	 */
	String start_qid = "";
	/**
	 * Parameters for the first question request (followed ids); built once in onCreate, with
	 * startID rewritten on every loadData call.
	 */
	HashMap<String, Object> params = new HashMap<String, Object>();
	/**
	 * Parameters for the second question request; qids is filled in each time the first request
	 * returns ids.
	 */
	HashMap<String, Object> params_ = new HashMap<String, Object>();
	/**
	 * Question rows as JSON data, seeded from shared preferences in onCreate and shown by
	 * questionAdapter.
	 */
	ArrayList<Object> array = new ArrayList<Object>();
	public String MY_COLLECTION_QUESTION = "my_collection_question";
	PullToRefreshGridView mGridView;
	ArrayList<GoodItem> goods = new ArrayList<GoodItem>();
	/**
	 * MGID of the last good held; 0 means the next load is a first page and replaces the list.
	 */
	long mGoodsStartId = 0;
	GoodsAdapter mGoodsAdapter;
	/**
	 * Selected tab index (0 goods, 1 information, 2 questions), read by the shared list's
	 * callbacks.
	 */
	int mCurrent = 0;
	OTabNew mTab;
	InformationAdapter mInformationAdapter;
	ArrayList<Information> mInformations = new ArrayList<Information>();
	/**
	 * IID of the last information entry held; 0 asks for the first page.
	 */
	long mCollectionStartId = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myfollowing_doctor);
		init();
		setNavTitle("我的收藏");
		// The layout also holds a doctor tab that this screen hides.
		findViewById(R.id.tab_my_doctor, OTabNew.class).setVisibility(View.GONE);
		list_following_question = (PullToRefreshListView) findViewById(R.id.list_myfollowing);
		mGridView = (PullToRefreshGridView) findViewById(R.id.list_goods);
		// Starts from the cached followed goods so the grid has content before the first request
		// returns.
		goods = GlobalSettings.getFollowGood(this.getContext());
		mGoodsAdapter = new GoodsAdapter(this.getContext(), goods);
		
		// Tab 0 is shown first, so the grid is visible and the question list hidden.
		list_following_question.setVisibility(View.GONE);
		mGridView.setVisibility(View.VISIBLE);
		GridView g = mGridView.getGridView();
		g.setAdapter(mGoodsAdapter);
		g.setNumColumns(2);
		// Padding of 16dp and spacing of 12dp are converted to pixels because the GridView setters
		// take pixels.
		g.setPadding((int) OUtil.dp2px(this.getContext(), 16), (int) OUtil.dp2px(this.getContext(), 16), (int) OUtil.dp2px(this.getContext(), 16), (int) OUtil.dp2px(this.getContext(), 16));
		g.setVerticalSpacing((int) OUtil.dp2px(this.getContext(), 12));
		g.setHorizontalSpacing((int) OUtil.dp2px(this.getContext(), 12));
		mInformationAdapter = new InformationAdapter();
		mInformationAdapter.setDataProvider(mInformations);
		list_following_question.setOnRefreshListener(this);
		list_following_question.setPullRefreshEnabled(true);
		list_following_question.setScrollLoadEnabled(true);
		list_following_question.setPullLoadEnabled(true);
		mGridView.setPullLoadEnabled(true);
		mGridView.setOnRefreshListener(new OnRefreshListener<GridView>(){
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// Clearing the list and zeroing the cursor makes loadgoods fetch the first page
				// again.
				goods.clear();
				mGoodsStartId = 0;
				mGoodsAdapter.notifyDataSetChanged();
				loadgoods();
			}

			@Override
			public void onPullUpToLoadMore(
					PullToRefreshBase<GridView> refreshView) {
				loadgoods();
			}});
		mGridView.setPullRefreshEnabled(true);
		mGridView.setScrollLoadEnabled(true);
		// Fills array from the shared preference key so saved questions show at once on tab 2.
		CommonUtility.getContentFromSp(MY_COLLECTION_QUESTION, array, sp);
		mTab = (OTabNew) findViewById(R.id.tab_collect);
		mTab.setVisibility(View.VISIBLE);
		mTab.setOnSelectedChangeListener(new OnSelectedChangeListener() {
			@Override
			public void onChanged(View v, int curIndex) {
				// Stored before the views change so the list callbacks route to the tab now shown.
				mCurrent = curIndex;
				if(curIndex == 0) {
					list_following_question.setVisibility(View.GONE);
					mGridView.setVisibility(View.VISIBLE);
				} else if (curIndex == 1) {
					list_following_question.setVisibility(View.VISIBLE);
					mGridView.setVisibility(View.GONE);
					list_following_question.setAdapter(mInformationAdapter);
					list_following_question.setHasMoreData(true);
					// Information already held is redisplayed instead of fetched again; a request
					// goes out only when the list is empty.
					if(mInformations.size() > 0) {
						list_following_question.setContextEmptyType(false, 2);
						mInformationAdapter.notifyDataSetChanged();
					}
					else {
						loadInformation(true);
					}
				} else if (curIndex == 2) {
					list_following_question.setVisibility(View.VISIBLE);
					mGridView.setVisibility(View.GONE);
					list_following_question.setAdapter(questionAdapter);
					if (array.size() > 0) {
						list_following_question.setContextEmptyType(false, 2);
						questionAdapter.notifyDataSetChanged();
					} else {
						loadData(false);
					}
				}
			}
		});
		questionAdapter = new QuestionAdapter(activity, array);
		list_following_question.setAdapter(questionAdapter);
		params.put("api", "Follow.GetList");
		params.put("pageSize", 10);
		params.put("type", 2);
		// The token is taken once here, so later requests reuse the value current when the screen
		// was created.
		params.put("token", GlobalSettings.sToken);
		params_.put("api", "Question.Get");
		params_.put("token", GlobalSettings.sToken);
		list_following_question.setOnItemClickListener(this);
		// Goods load at once because tab 0 shows first; questions load from onResume.
		loadgoods();
		mGridView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> paramAnonymousAdapterView, View paramAnonymousView, int paramAnonymousInt, long paramAnonymousLong)
			  {
				// Position indexes goods directly, the list the grid adapter was built with.
				GoodItem g = goods.get(paramAnonymousInt);
			    Intent localIntent = new Intent(MyFollowingQuestionActivity.this, GoodsDetailActivity.class);
			    GoodsExtra e = new GoodsExtra();
			    e.setUser(g);
			    // The detail screen opens only when putTo reports that the item was stored in the
			    // intent.
			    if (e.putTo(localIntent)) {
			    	startActivity(localIntent);
			    }
			  }});
	}
	/**
	 * Requests one page of 10 followed goods after mGoodsStartId and merges it into goods.
	 */
	private void loadgoods() {
		MallGoodsFollowGetListTask task = new MallGoodsFollowGetListTask();
		MallGoodsFollowGetListRequest req = new MallGoodsFollowGetListRequest();
		task.setRequest(req);
    	req.pageSize = 10;
    	req.startMGID = mGoodsStartId;
    	add(task);
		if(goods.size() == 0) {
			mGridView.setContextEmptyType(true, 0);
		}
		else mGridView.setContextEmptyType(false, 0);
		
		task.addListener(new NetTaskListener<MallGoodsFollowGetListRequest, MallGoodsFollowGetListResponse>(){

			@Override
			public void onComplete(
					INetTask<MallGoodsFollowGetListRequest, MallGoodsFollowGetListResponse> task,
					MallGoodsFollowGetListResponse response) {
				mGridView.doComplete();
				// Only a 200 result with a nonzero Count changes the list; other results just end
				// the refresh and update the empty state.
				if(response.ResultCode == 200) {
					if (response.Res != null && response.Res.Count > 0) {
						// On a first page the server list replaces the cached goods rather than
						// being appended to them.
						if(mGoodsStartId == 0) {
							goods.clear();
						}
						addGoods(response.Res.Goods);
						mGoodsAdapter.notifyDataSetChanged();
						int count = goods.size();
						// The next page starts after the last good kept after deduplication; with
						// MGIDs 3, 9 and 14 held, the next request sends 14.
						mGoodsStartId = goods.get(count - 1).MGID;
						// Only the first page is cached: after one page of 10 goods the list is
						// saved, after a second page of 20 it is not.
						if(goods.size() <= 10) {
							GlobalSettings.setFollowGood(MyFollowingQuestionActivity.this.getContext(), goods);
						}
					}
				}
				
				if(goods.size() == 0) {
					mGridView.setContextEmptyType(true, 2);
				}
				else mGridView.setContextEmptyType(false, 2);
			}

			@Override
			public void onException(
					INetTask<MallGoodsFollowGetListRequest, MallGoodsFollowGetListResponse> task,
					Exception result) {
				// A failed request still ends the pull animation so the list can be refreshed
				// again.
				mGridView.doComplete();
				if(goods.size() == 0) {
					mGridView.setContextEmptyType(true, 2);
				}
				else mGridView.setContextEmptyType(false, 2);
			}});
	}
	/**
	 * Appends goods whose MGID is not yet held, comparing MGIDs as strings; a page repeating held
	 * goods adds nothing.
	 */
	private void addGoods(ArrayList<GoodItem> goodsarray) {
		for(GoodItem item : goodsarray) {
			boolean has = false;
			for(GoodItem tmp : goods) {
				if((item.MGID + "").equals(tmp.MGID + "")) {
					has = true;
					break;
				}
			}
			if(!has) {
				goods.add(item);
			}
		}
	}
	/**
	 * Loads one page of 10 collected information entries after mCollectionStartId; show decides
	 * whether the empty-state view is updated, and every caller passes true.
	 */
	private void loadInformation(final boolean show) {
		InformationGetListTask task = new InformationGetListTask();
		InformationGetListRequest req = new InformationGetListRequest();
		req.pagesize = 10;
		req.token = GlobalSettings.sToken;
		task.setColltion(true);
		req.startid = mCollectionStartId;
		if (show) {
			if (mInformations.size() == 0) {
				list_following_question.setContextEmptyType(true, 0);
			} else {
				list_following_question.setContextEmptyType(false, 0);
			}
		}
		task.setRequest(req);
		task.addListener(new NetTaskListener<InformationGetListRequest, InformationGetListResponse>(){

			@Override
			public void onException(
					INetTask<InformationGetListRequest, InformationGetListResponse> task,
					Exception e) {
				e.printStackTrace();
				list_following_question.doComplete();
				if (show) {
					if (mInformations.size() == 0) {
						list_following_question.setContextEmptyType(true, 2);
					} else {
						list_following_question.setContextEmptyType(false, 2);
					}
				}
			}

			@Override
			public void onComplete(
					INetTask<InformationGetListRequest, InformationGetListResponse> task,
					InformationGetListResponse response) {
				list_following_question.doComplete();
				// A null response or any code other than 200 leaves the list unchanged; only the
				// pull animation ends.
				if(response != null && response.ResultCode == 200) {
					addInformation(mInformations, response.Res.Informations);
					if(mInformations != null && mInformations.size() > 0) {
						mInformationAdapter.setDataProvider(mInformations);
						mInformationAdapter.notifyDataSetChanged();
						int count = mInformations.size();
						// Next page starts after the IID of the last entry held, which may be an
						// existing entry updated in place rather than a new one.
						mCollectionStartId = mInformations.get(count - 1).IID;
					}
				}
				if (show) {
					if (mInformations == null || mInformations.size() == 0) {
						list_following_question.setContextEmptyType(true, 2);
					} else {
						list_following_question.setContextEmptyType(false, 2);
					}
				}
			}});
		add(task);
	}

	/**
	 * Merges by IID: an entry already held is replaced in place with the new version, keeping its
	 * position; others are appended in arrival order.
	 */
	private void addInformation(ArrayList<Information> addparent, ArrayList<Information> information) {
		for(Information info : information) {
			boolean has = false;
			for(Information infoitem : addparent) {
				if((infoitem.IID + "").equals(info.IID + "")) {
					has = true;
					int index= addparent.indexOf(infoitem);
					addparent.set(index, info);
					break;
				}
			}
			if(!has) {
				addparent.add(info);
			}
		}
	
	}
	/**
	 * On tab 1 it reloads information from the first page; otherwise it clears the questions and
	 * restarts their paging, because tab 0 uses the grid's own listener.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		if (mCurrent == 1) {
			mInformations.clear();
			mInformationAdapter.notifyDataSetChanged();
			mCollectionStartId = 0;
			loadInformation(true);
		} else {
			array.clear();
			questionAdapter.notifyDataSetChanged();
			start_qid = null;
			loadData(false);
		}
	}

	@Override
	public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
		if (mCurrent == 1) {
			loadInformation(true);
		} else {
			loadData(false);
		}
	}
	/**
	 * Loads followed questions in two steps: ids from Follow.GetList starting after start_qid,
	 * then the questions from Question.Get using those ids. isShowDialog is passed to neither
	 * request.
	 */
	public void loadData(final boolean isShowDialog) {
		params.put("startID", start_qid);
		if (questionAdapter == null || questionAdapter.getCount() == 0) {
			list_following_question.setContextEmptyType(true, 0);
		} else {
			list_following_question.setContextEmptyType(false, 0);
		}
		RequestTaskIntercept.requestIntercept(activity,
				"mf_test/handler.aspx",
				new RequestHandler(activity, new HandlerCallback() {
					@Override
					public void callback(Object data) {
						list_following_question.doComplete();
						if (!CommonUtility.isNull(data)) {
							try {
								JSONObject resultObj = (JSONObject) data;
								if (CommonUtility.response200(resultObj)) {
									JSONArray resultArr_ = resultObj.getJSONObject(
											"Res").getJSONArray("Follows");
									String string_qids = "";
									// Joins the ids with commas; ids 5, 8 and 12 give "5,8,12".
									for (int i = 0; i < resultArr_.length(); i++) {
										final JSONObject jsonObject = resultArr_.getJSONObject(i);
										string_qids += jsonObject
												.getString("Following_Id");
										if (i < resultArr_.length() - 1) {
											string_qids += ",";
										}
									}
									// 设置开始id
									if (resultArr_.length() > 0) {
										start_qid = resultArr_.getJSONObject(
												resultArr_.length() - 1).getString(
												"Following_Id");
									}

									// 得到这些问题id，进行第二次查询
									if (!CommonUtility.isNull(string_qids)) {
										params_.put("qids", string_qids); // 连接各问题的问题,以逗号隔开
										RequestTaskIntercept.requestIntercept(activity,
												"mf_test/handler.aspx",
												new RequestHandler(activity,
														new HandlerCallback() {

															@Override
															public void callback(
																	Object data) {
																// When the second request returns no data, the pull
																// animation is not ended here.
																if (!CommonUtility.isNull(data)) {
																	list_following_question.doComplete();
																	try {
																		JSONObject result2Obj = (JSONObject) data;
																		JSONArray result2_array = result2Obj
																				.getJSONArray("Res");
																		if (result2_array.length() > 0) {
																			// Adds the returned questions to array, which is
																			// saved under the same key read in onCreate.
																			CommonUtility.putAllAlong(array,
																					result2_array);
																			CommonUtility.saveToSharePreference(
																					MY_COLLECTION_QUESTION,
																					array,
																					mEditor);
																			if (CommonUtility.isNull(questionAdapter)) {
																				questionAdapter = new QuestionAdapter(
																						activity,
																						array);
																				list_following_question.setAdapter(questionAdapter);
																			} else {
																				questionAdapter.notifyUpdate();
																			}
																			// Paging stops when this page returned fewer than 10
																			// questions; with 7 the list shows no more data. The
																			// flag changes only while tab 2 is shown.
																			if (mCurrent == 2 && result2_array.length() < 10) {
																				list_following_question.setHasMoreData(false);
																			} else if (mCurrent == 2) {
																				list_following_question.setHasMoreData(true);
																			}
																		} else {
																			list_following_question.setContextEmptyType(
																					true,
																					2);
																			if (mCurrent == 2) {
																				list_following_question.setHasMoreData(false);
																			}
																		}
																		if (array
																				.size() > 0) {
																			list_following_question.setContextEmptyType(
																					false,
																					0);
																		}
																	} catch (Exception e) {
																		e.printStackTrace();
																	}

																}
															}
														}), false, params_);
									} else { // 如果qids为空，则表示本次查询结果为0)
										questionAdapter
												.notifyDataSetChanged();
										CommonUtility.saveToSharePreference(
												MY_COLLECTION_QUESTION,
												array, mEditor);
										if (array.size() == 0) {
											list_following_question.setContextEmptyType(
													true, 2);
										} else {
											list_following_question.setContextEmptyType(
													false, 2);
										}
										list_following_question.doComplete();
									}
								} else {
									 // A non-200 reply shows a toast and leaves the list and
									 // cursor unchanged.
									 CommonUtility.toast(activity, R.string.server_unavailable);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							// 显示网络错误提示
							if (array.size() < 1) {
								list_following_question.setContextEmptyType(true,
										3);
							} else {
								list_following_question.setContextEmptyType(false,
										3);
							}
						}

					}
				}), false, params);
	}
	@Override
	public void onItemClick(AdapterView<?> adpterview, View view,
			int position, long id) {
		// Tab 1 opens the entry at the clicked position as JSON; any failure to convert it is
		// ignored and nothing opens.
		if(mCurrent == 1) {
			Information i = mInformations.get(position);
			Intent intent = new Intent(this, InformationDetailActivity.class);
			try {
				intent.putExtra("identity_key_1", JsonUtil.convert(i));
				startActivity(intent);
			} catch (Exception e) {
				
			}
		} else {
			// Question rows carry their JSON object in the view tag; a row without one opens
			// nothing.
			JSONObject obj = (JSONObject) view.getTag();
			if (obj != null) {
				Intent intent = new Intent(activity, QuestionDetailActivity.class);
				intent.putExtra("identity_key", obj.toString());
				startActivity(intent);
			}
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Each time the screen returns to the foreground, question paging restarts from the first
		// page and questions reload.
		start_qid = null;
		loadData(false);
	}
}
