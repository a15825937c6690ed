/*
 * Shows the questions related to the symptom held in GlobalSettings.symptomItemInfo. A footer row
 * and a header link both open SymptomQuestionActivity. onCreate builds the views, the sex and age
 * filter popups and the request fields, then calls loadData1. loadData1 sends the symptom's Qids
 * as a comma-joined "qids" parameter next to the "Question.Get" api name. Its callback refills the
 * shared static array, creates one QuestionAdapter on first use and sets the list's empty state.
 * onResume rebuilds the header from mRequest.keyWord, so it depends on onCreate having set that
 * field.
 */
package com.mellatro.patient.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.o.app.io.Extra;

import com.soltazo.common.handler.RequestHandler;
import com.soltazo.common.handler.callback.HandlerCallback;
import com.soltazo.common.pullrefresh.PullToRefreshBase;
import com.soltazo.common.pullrefresh.PullToRefreshListView;
import com.mellatro.patient.R;
import com.mellatro.patient.SymptomQuestionActivity;
import com.mivatec.skin.QuestionDetailActivity;
import com.mivatec.skin.adapter.QuestionAdapter;
import com.mivatec.skin.intercept.RequestTaskIntercept;
import com.mivatec.skin.net.QuestionGetListTask;
import com.mivatec.skin.ui.BasicStateView;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;
import com.mivatec.skin.utils.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 症状详情-相关问题
 */
public class SymptomQuestionView extends BasicStateView implements PullToRefreshBase.OnRefreshListener<ListView>, View.OnClickListener {
	TextView mHead;
	TextView mMore;
	 static final  String mHeadString = "以下是有关“%s”的最新问题";
	 static final  String mFootString = "查看更多与%s相关的问题";
	 protected QuestionGetListTask.QuestionGetListRequest mRequest = new QuestionGetListTask.QuestionGetListRequest();
	PullToRefreshListView mPullToRefresh;
	int pageIndex;
	TextView mSexTextView;
	TextView mAgeTextView;
	
	private Drawable mArrowUp;
	private Drawable mArrowDown;
	View mSexView;
	View mAgeView;
	private PopupWindow mPopAge;
	private PopupWindow mPopSex;
	private RelativeLayout mSexFilter;
	private RelativeLayout mAgeFilter;
	QuestionAdapter adapter;
	/**
	 * Static, so every instance shares one list; it is cleared whenever a successful response
	 * arrives.
	 */
	public static ArrayList<Object> array =new ArrayList<Object>();
	private TextView text_empty;
    private TextView more_zixun;
    private TextView kepu_zixun_more;
    private int[] mLoc = new int[2];
    
	public SymptomQuestionView(Context context) {
		super(context);
		
	}
	public SymptomQuestionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SymptomQuestionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		setContentView(R.layout.view_symptom_question);
		mHead = findViewById(R.id.kepu_zixun_title, TextView.class);
		
		mPullToRefresh = findViewById(R.id.list_question, PullToRefreshListView.class);
		// The footer is inflated on its own and added below the list items; mMore is the TextView
		// inside it.
		View moreview = LayoutInflater.from(getContext()).inflate(R.layout.textview, null);
		mMore = (TextView) moreview.findViewById(R.id.text);
		mPullToRefresh.getListView().addFooterView(moreview);
		more_zixun = findViewById(R.id.kepu_zixun_more,TextView.class);
		more_zixun.setVisibility(View.VISIBLE);
		more_zixun.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(),SymptomQuestionActivity.class);
				SymptomQuestionExtra extraImpl = new SymptomQuestionExtra();
				// With no symptom selected, a null symptom is passed and the activity still opens.
				extraImpl.symptom = GlobalSettings.symptomItemInfo != null ? GlobalSettings.symptomItemInfo.Patient_Name : null;
				extraImpl.putTo(intent);
				startActivity(intent);
			}
		});
		
		init();
		// Fixed api name sent with every call from loadData1, which adds the qids entry.
		params.put("api", "Question.Get");
		Resources mRes = getResources();

		// Two popups come from Util.getPopWindow. Their content views are set just below, and
		// their dismiss listeners put the arrows back.
		mPopSex = Util.getPopWindow(this.getContext());
		mPopAge = Util.getPopWindow(this.getContext());

		mAgeTextView = (TextView) this.findViewById(R.id.age_arrow);

		mSexTextView = (TextView) this.findViewById(R.id.sex_arrow);

		mSexView = LayoutInflater.from(this.getContext()).inflate(R.layout.sex_filter, null);
		mAgeView = LayoutInflater.from(this.getContext()).inflate(R.layout.age_filter, null);

		mPopSex.setContentView(mSexView);
		mPopAge.setContentView(mAgeView);

		mArrowDown = mRes.getDrawable(R.drawable.arrow_down_white);
		mArrowUp = mRes.getDrawable(R.drawable.arrow_up_white);

		// setCompoundDrawables draws a drawable only within its bounds, so each arrow gets its
		// intrinsic size here.
		mArrowDown.setBounds(0, 0, mArrowDown.getIntrinsicWidth(), mArrowDown.getIntrinsicHeight());
		mArrowUp.setBounds(0, 0, mArrowUp.getIntrinsicWidth(), mArrowUp.getIntrinsicHeight());
		text_empty = findViewById(R.id.text_empty,TextView.class);
		
		mRequest.statuses = new ArrayList<>();
		mRequest.statuses.add(3);
		
		mRequest.Symptoms = new ArrayList<String>();
		
		// With no symptom selected, the footer keeps its layout text and keyWord stays null, so
		// the header built in onResume shows "null" through String.format.
		if(GlobalSettings.symptomItemInfo!=null)
		{
			mMore.setText(String.format("查看更多与%s相关的问题",GlobalSettings.symptomItemInfo.Patient_Name));
			mRequest.keyWord = GlobalSettings.symptomItemInfo.Patient_Name;
		}
	    mRequest.token = GlobalSettings.sToken;
        kepu_zixun_more = findViewById(R.id.kepu_zixun_more, TextView.class);
		// Dismissing either popup puts the down arrow back on its label.
		mPopAge.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mAgeTextView.setCompoundDrawables(null, null, mArrowDown, null);
			}
		});

		mPopSex.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mSexTextView.setCompoundDrawables(null, null, mArrowDown, null);
			}
		});

		mPullToRefresh.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JSONObject json=(JSONObject) view.getTag();
				// 没有数据的项（底部“查看更多”）跳转到症状问题列表
				if (json == null) {
					Intent intent = new Intent(getContext(), SymptomQuestionActivity.class);
					SymptomQuestionExtra extraImpl = new SymptomQuestionExtra();
					extraImpl.symptom = GlobalSettings.symptomItemInfo != null ? GlobalSettings.symptomItemInfo.Patient_Name : null;
					extraImpl.putTo(intent);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getContext(), QuestionDetailActivity.class);
					intent.putExtra("identity_key",json.toString());
					startActivity(intent);
				}
			}
		});
		loadData1();
		
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	@Override
	public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
	}

	 /**
	  * Holds the Qid of the last question after a non-empty load. It starts at 0 and keeps its old
	  * value when a later load comes back empty.
	  */
	 long start_qid;
	 
	@Override
	public void onResume() {
		super.onResume();
		// Rebuilt on every resume; for example, a keyWord of X gives 以下是有关“X”的最新问题.
		mHead.setText(String.format("以下是有关“%s”的最新问题",mRequest.keyWord));
		MobclickAgent.onResume(getContext());
		// adapter stays null until the first successful response, so nothing is redrawn before
		// then.
		if(adapter != null)
		{
			adapter.notifyUpdate();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
	
	 /**
	  * Shared by onCreate, which stores the api name, and loadData1, which adds qids. Entries stay
	  * in the map between calls.
	  */
	 HashMap<String, Object> params = new HashMap<>();//添加传递参数   
	private void loadData1()
	{
		// Qids must be non-null for a request to be sent; an empty Qids still sends one, but
		// without a qids entry.
		if(GlobalSettings.symptomItemInfo!=null && GlobalSettings.symptomItemInfo.Qids!=null)
		{
			StringBuilder sb = new StringBuilder();
			// For Qids [12, 34] the builder holds "12,34,", and the substring below drops the
			// trailing comma to give "12,34".
			for (Long qid : GlobalSettings.symptomItemInfo.Qids) {
				sb.append(qid + ",");
			}
			// An empty Qids leaves the builder empty, so no qids entry is added; a single id such
			// as 5 gives "5,", which has length 2 and passes.
			if (sb.length() > 1) {
				params.put("qids", sb.toString().substring(0, sb.toString().length() - 1));
			}
			final RequestHandler handler = new RequestHandler(this.getContext(), new HandlerCallback() {
				@Override
				public void callback(Object json) {
					// Both refresh indicators are stopped and the update time is stamped before
					// the result is checked, whatever the outcome.
					mPullToRefresh.onPullDownRefreshComplete();
					mPullToRefresh.onPullUpRefreshComplete();
					mPullToRefresh.setLastUpdateTime();
					// A null result sets empty state 3, and a result that
					// CommonUtility.response200 rejects sets state 2.
					if (!CommonUtility.isNull(json)) {
						JSONObject result = (JSONObject) json;
						if (CommonUtility.response200(result)) {
							JSONArray q_list;
							try {
								q_list = result.getJSONArray("Res");
								// A non-empty result replaces array; an empty one clears the old
								// entries and marks no more data only if something was
								// shown.
								if(q_list.length()>0)
								{
									array.clear();
									CommonUtility.putAll(array, q_list, true);
									mPullToRefresh.setHasMoreData(true);
								}else
								{
									if(array.size()>0)
										mPullToRefresh.setHasMoreData(false);
									array.clear();
								}
								if (array.size() > 0)
									start_qid = ((JSONObject) array.get(array.size() - 1)).getInt("Qid");
								// The first success creates the adapter over the static array and
								// attaches it. Later successes only call notifyUpdate, because the
								// adapter already holds the same list.
								if(CommonUtility.isNull(adapter))
								{
									adapter =new QuestionAdapter((Activity)SymptomQuestionView.this.getContext(),array);
									mPullToRefresh.setAdapter(adapter);
								}else{
									adapter.notifyUpdate();
								}
								
								// Empty state 2 is shown only when no questions remain after the
								// refill.
								if(array.size() < 1 ){
									mPullToRefresh.setContextEmptyType(true, 2);
								}else{
									mPullToRefresh.setContextEmptyType(false, 2);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							mPullToRefresh.setContextEmptyType(true, 2);
						}
					}else
					{
						mPullToRefresh.setContextEmptyType(true, 3);
					}
				}
			});
			RequestTaskIntercept.requestIntercept(this.getContext(), "mf_test/handler.aspx", handler,false, params);
		}else
		{
			// Without Qids no request is sent and the list shows empty state 2 at once.
			mPullToRefresh.setContextEmptyType(true, 2);
			
		}
	}
	
	/**
	 * Carries the symptom name to SymptomQuestionActivity; both click paths fill it the same way
	 * and write it into the intent with putTo.
	 */
	public static class SymptomQuestionExtra extends Extra {
		public String symptom;
	}
	
}
