/*
 * Lets the user pick a doctor or a reward amount and hands the choice back to the calling screen
 * as a UserExtra in the activity result. Doctors load page by page into the pull-to-refresh list
 * through DoctorUserGetListTask. Users is the accumulated, duplicate-free backing list and
 * mStartId is the paging cursor. Tapping a doctor runs QuestionCheckAnsweringTask before that
 * doctor is returned. Tapping the price header opens an action sheet built from the cost options
 * cached in GlobalSettings.mCostPay, which are fetched through CostPayTask when that cache is
 * empty.
 */
package com.mivatec.skin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.o.app.ui.OActionSheet;
import cn.o.app.ui.OImageView;
import cn.weldevel.R;

import com.soltazo.common.pullrefresh.PullToRefreshBase;
import com.soltazo.common.pullrefresh.PullToRefreshListView;
import com.mellatro.adapter.UserAdapter;
import com.mivatec.skin.extra.UserExtra;
import com.mivatec.skin.net.CostPayTask;
import com.mivatec.skin.net.DoctorUserGetListTask;
import com.mivatec.skin.net.QuestionCheckAnsweringTask;
import com.mivatec.skin.net.entity.User;
import com.mivatec.skin.net.entity.UserWrapper;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;

import java.util.ArrayList;

/**
 * 指定医生
 * 
 */
public class DoctorSelectorActivity extends BasicActivity
		implements PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener {

	private UserAdapter mAdapter;
	private View mHead;
	private PullToRefreshListView mListView;
	/**
	 * Paging cursor sent as the request start: 0 asks for the first page, and after a load it
	 * holds the Uid of the last doctor in Users.
	 */
	private long mStartId = 0;
	/**
	 * Accumulated list shown by mAdapter; it grows across loads and is not cleared here, so a
	 * pull-down refresh only adds doctors not already present.
	 */
	ArrayList<UserWrapper> Users = new ArrayList<UserWrapper>();
	TextView mDoctorReward;
	/**
	 * User passed in by the caller as the current selection; it may be null, or it may be the
	 * reward pseudo-user built in showDialog.
	 */
	User mUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor_selector_activity);
		init();
		UserExtra extra = new UserExtra();
		extra.getFrom(getIntent());
		mUser = extra.getUser();
		setNavTitle("指定医生");
		setNavRightBtn("清除");
		mDoctorReward = findViewById(R.id.doctor_reward, TextView.class);
		// A passed-in user whose Name is the reward marker is the pseudo-user built in showDialog,
		// so the header shows its Cost instead of treating it as a doctor.
		if (mUser != null && mUser.Name.equals("悬赏金额")) {
			mDoctorReward.setText("悬赏金额(" + mUser.Cost + ")");
		}
		mListView = findViewById(R.id.list, PullToRefreshListView.class);
		mAdapter = new UserAdapter();
		mAdapter.setUser(mUser);
		mListView.setAdapter(mAdapter);
		mAdapter.setActivity(DoctorSelectorActivity.this);
		mHead = findViewById(R.id.select_price);
		mHead.setOnClickListener(mListener);
		mListView.getListView();
		mListView.setOnItemClickListener(DoctorSelectorActivity.this);
		mListView.setScrollLoadEnabled(true);
		mListView.setPullRefreshEnabled(true);
		mListView.setOnRefreshListener(this);
		loadData();
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		int id = view.getId();
		// The clear button returns OK with an extra holding a null user, so the caller receives no
		// selection; the activity finishes only if putTo succeeds.
		if (id == R.id.text_right) {
			Intent intent = new Intent();
			UserExtra extra = new UserExtra();
			extra.setUser(null);
			if (extra.putTo(intent)) {
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		} else if (id == R.id.btn_left) {
		}
	}

	private View.OnClickListener mListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Cost options are fetched only while the shared cache is empty, and the dialog opens
			// once the response arrives; on an error or a null response nothing is shown.
			if ( GlobalSettings.mCostPay.size()<1){
				CostPayTask task = new CostPayTask();
				task.setListener(new NetTaskListener<CostPayTask.CostPayRequest, CostPayTask.CostPayResponse>() {
					@Override
					public void onException(INetTask<CostPayTask.CostPayRequest, CostPayTask.CostPayResponse> task, Exception e) {

					}

					@Override
					public void onComplete(INetTask<CostPayTask.CostPayRequest, CostPayTask.CostPayResponse> task, CostPayTask.CostPayResponse response) {
						if( response != null){
							GlobalSettings.mCostPay = response;
							showDialog();
						}
					}
				});
				add(task);
			}else{
				showDialog();
			}
		}
	};

	private void showDialog(){
		ArrayList<OActionSheet.OActionItem> dataProvider = new ArrayList<OActionSheet.OActionItem>();
		// Builds one sheet row per cached cost option, in cache order, so a row position maps
		// straight back into mCostPay.
		for ( CostPayTask.CostPayItem cost:GlobalSettings.mCostPay){
			OActionSheet.OActionItem actionItem = new OActionSheet.OActionItem();
			actionItem.setText("悬赏￥"+cost.Cost+"元");
			dataProvider.add(actionItem);
		}

		OActionSheet<OActionSheet.OActionItem> actionSheet = new OActionSheet<OActionSheet.OActionItem>(DoctorSelectorActivity.this);
		actionSheet.setCancel("不悬赏");
		actionSheet.setDataProvider(dataProvider);
		actionSheet.show(false, true);
		actionSheet.setOnActionItemClickListener(new OActionSheet.OnActionItemClickListener<OActionSheet.OActionItem>() {

			@Override
			public void onItemClick(OActionSheet<OActionSheet.OActionItem> sheet, View v,
									int position, OActionSheet.OActionItem dataItem) {
				// The chosen amount goes back as a synthetic User whose Name is the reward marker
				// and whose Cost is the price, e.g. a row with cost 20 yields Cost 20.0; onCreate
				// checks for the same marker.
				double price = GlobalSettings.mCostPay.get(position).Cost;
				User user = new User();
				user.Name = "悬赏金额";
				user.Cost = price;
				Intent intent = new Intent();
				UserExtra extra = new UserExtra();
				extra.setUser(user);
				if (extra.putTo(intent)) {
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			}
		});
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		final OImageView image = (OImageView)view.findViewById(R.id.imgLayout_check);
		final UserWrapper wrapper = (UserWrapper)mAdapter.getDataProvider().get(position);
		// Doctors with Is_Accept_Appoint of 0 are refused before any request is made.
		if (wrapper.User.Is_Accept_Appoint == 0) {
			toast("医生忙碌中");
			return;
		}
		// Tapping the already selected doctor while its check mark shows only hides the mark and
		// sends no request; the Uids are compared through their string forms.
		if (mUser != null && ("" + mUser.Uid).equals(""+ wrapper.User.Uid)) {
			if (image.getVisibility() == View.VISIBLE) {
				image.setVisibility(View.GONE);
				return;
			}
		}
		// The check mark stays visible while QuestionCheckAnsweringTask runs for this single uid.
		image.setVisibility(View.VISIBLE);
		QuestionCheckAnsweringTask task = new QuestionCheckAnsweringTask();
		QuestionCheckAnsweringTask.QuestionCheckAnsweringRequest req = new QuestionCheckAnsweringTask.QuestionCheckAnsweringRequest();
		req.token = GlobalSettings.sToken;
		req.uids = new ArrayList<Long>();
		req.uids.add(wrapper.User.Uid);
		task.setRequest(req);
		task.addListener(new NetTaskListener<QuestionCheckAnsweringTask.QuestionCheckAnsweringRequest,QuestionCheckAnsweringTask.QuestionCheckAnsweringResponse>() {
			@Override
			public void onComplete(INetTask<QuestionCheckAnsweringTask.QuestionCheckAnsweringRequest, QuestionCheckAnsweringTask.QuestionCheckAnsweringResponse> task,QuestionCheckAnsweringTask.QuestionCheckAnsweringResponse response) {
				// The doctor is returned only when the call succeeds with code 200 and the text of
				// Res does not contain the doctor's uid; any other outcome, including a null
				// response, shows the unanswered-question toast.
				if (response != null 
						&& response.ResultCode == 200
						&& !response.Res.toString().contains(""+wrapper.User.Uid)) {
					Intent intent = new Intent();
					UserExtra extra = new UserExtra();
					extra.setUser(wrapper.User);
					if (extra.putTo(intent)) {
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
				}  else {
					toast("医生还有您的问题未解答");
				} 
				// The mark is hidden after either outcome; if the request throws instead, it stays
				// visible.
				image.setVisibility(View.GONE);
			}

			@Override
			public void onException(INetTask<QuestionCheckAnsweringTask.QuestionCheckAnsweringRequest, QuestionCheckAnsweringTask.QuestionCheckAnsweringResponse> task, Exception e) {
				e.printStackTrace();
			}
		});
		add(task);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Resets the cursor so the first page is requested again; the results merge into Users
		// rather than replacing it.
		mStartId = 0;
		loadData();
	}

	@Override
	public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
		loadData();
	}
	
	/**
	 * Requests up to 10 doctors starting from mStartId and merges the response into Users.
	 * mStartId then moves to the Uid of the last element, e.g. after doctors 5, 9 and 14 the next
	 * request starts at 14.
	 */
	private void loadData() {
		DoctorUserGetListTask.DoctorUserGetListRequest req = new DoctorUserGetListTask.DoctorUserGetListRequest();
		req.start = mStartId;
		req.pagesize = 10;
		req.sort = 1;
		req.appoint = "1";
		DoctorUserGetListTask task = new DoctorUserGetListTask();
		if(Users.size() == 0) {
			mListView.setContextEmptyType(true, 0);
		}
		task.setRequest(req);
		task.addListener(new NetTaskListener<DoctorUserGetListTask.DoctorUserGetListRequest, DoctorUserGetListTask.DoctorUserGetListResponse>() {
			@Override
			public void onException(INetTask<DoctorUserGetListTask.DoctorUserGetListRequest, DoctorUserGetListTask.DoctorUserGetListResponse> task, Exception e) {
				if(Users.size() == 0) {
					mListView.setContextEmptyType(true, 0);				
				} else {
					mListView.setContextEmptyType(false, 0);
				}
			}

			@Override
			public void onComplete(INetTask<DoctorUserGetListTask.DoctorUserGetListRequest, DoctorUserGetListTask.DoctorUserGetListResponse> task, DoctorUserGetListTask.DoctorUserGetListResponse response) {
				// Called before the result is checked, so the list's refresh state ends on every
				// completed call.
				mListView.doComplete();
				if (response != null && response.ResultCode == 200) {
					for (UserWrapper item : response.Res.Users) {
						boolean contain = false;
						for (UserWrapper wrapper : Users) {
							// Skips any incoming doctor whose Uid already appears in Users, so
							// overlapping pages add no duplicates.
							if(wrapper.Uid == item.Uid) {
								contain = true;
								break;
							}
						}
						if(contain == false) {
							Users.add(item);
						}
					}
					mAdapter.setDataProvider(Users);
					mAdapter.notifyDataSetChanged();
					int size = Users.size();
					// The empty flag follows whether anything has loaded so far, not only this
					// page.
					if(size > 0) {
						mStartId = Users.get(size-1).Uid;
						mListView.setContextEmptyType(false, 2);
					} else {
						mListView.setContextEmptyType(true, 2);
					}
				} else {
					if(Users.size() == 0) {
						mListView.setContextEmptyType(true, 0);
					} else {
						mListView.setContextEmptyType(false, 0);
					}
				}
				
			}
		});
		add(task);
	}
}
