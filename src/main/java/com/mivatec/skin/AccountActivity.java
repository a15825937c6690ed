/*
 * Shows the account balance and a paged list of account records under three tabs: all records,
 * type 0/1 records and type 2/3 records (relabelled for doctors). loadRecord fetches 10 records
 * after mStartId for the current mType, merges them into that tab's list without duplicates and
 * moves mStartId to the last id loaded. Tab changes and the broadcast receiver reset mStartId, so
 * the next load starts from the first page. onResume refreshes the balance into
 * GlobalSettings.sYue and reloads the current list. The recharge button needs a bound mobile
 * number, then offers amounts from a cached or freshly fetched list.
 */
package com.mivatec.skin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import cn.o.app.event.listener.OnSelectedChangeListener;
import cn.o.app.json.JsonUtil;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.o.app.ui.OActionSheet;
import cn.o.app.ui.OActionSheet.OActionItem;
import cn.o.app.ui.OActionSheet.OnActionItemClickListener;
import cn.o.app.ui.OTab;
import cn.o.app.ui.OTabItem;
import cn.weldevel.R;

import com.soltazo.common.adapter.BaseListAdapter;
import com.soltazo.common.pullrefresh.PullToRefreshBase;
import com.soltazo.common.pullrefresh.PullToRefreshBase.OnRefreshListener;
import com.soltazo.common.pullrefresh.PullToRefreshListView;
import com.mivatec.skin.net.AccountGetListTask;
import com.mivatec.skin.net.AccountGetListTask.AccountGetListRequest;
import com.mivatec.skin.net.AccountGetListTask.AccountGetListResponse;
import com.mivatec.skin.net.AccountGetTask;
import com.mivatec.skin.net.AccountGetTask.AccountGetRequest;
import com.mivatec.skin.net.AccountGetTask.AccountGetResponse;
import com.mivatec.skin.net.CostRechargeTask;
import com.mivatec.skin.net.CostRechargeTask.CostRechargeItem;
import com.mivatec.skin.net.CostRechargeTask.CostRechargeRequest;
import com.mivatec.skin.net.CostRechargeTask.CostRechargeResponse;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalFormat;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class AccountActivity extends BasicActivity implements
		OnRefreshListener<ListView> {
	/********************* View *****************************/
	private PullToRefreshListView mListviewAccountRecord;
	private TextView text_money;
	private RelativeLayout mRlAccountContainer;
	/**
	 * Patterns filled by showDialog with an item's Cost and Gift; %s formats whatever number type
	 * those fields hold.
	 */
	private static final String mCost = "充值¥%s元";
	private static final String mFree = "(送¥%s元)";

	View viewLineAll, viewLineChongzhi, viewLineZixun;
	Button mBtnChongzhi;
	/********************* View *****************************/

	AccountRecordAdapter adapter;

	/**
	 * One list per tab. mCurrentRecord points at the active one, and each is passed to loadRecord
	 * as the list the response is merged into.
	 */
	ArrayList<Object> mAccountRecordAll;
	ArrayList<Object> mAccountRecordChongzhi;
	ArrayList<Object> mAccountRecordZixun;
	ArrayList<Object> mCurrentRecord;

	LayoutInflater inflater;

	ArrayList<Object> chongzhiList = new ArrayList<Object>();

	/**
	 * Paging cursor holding the id of the last record loaded; null requests the first page. All
	 * tabs share it, so each tab switch resets it.
	 */
	String mStartId;

	/**
	 * Type filter sent with each request: null for all records; 0 and 2 on a patient's tabs 1 and
	 * 2, 1 and 3 on a doctor's. onPullUpToLoadMore maps it back to a list.
	 */
	protected Integer mType = null;

	private OTab mTab;
	private OTabItem mMoney1, mMoney2, mMoney3;

	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The records on screen are dropped and paging starts over, so the reload in onResume
			// shows the list again from its first page, with the new record.
			mStartId = null;
			// The broadcast can arrive before any tab is selected, while mCurrentRecord is still
			// null; in that case the all-records list is cleared.
			if (mCurrentRecord == null)
				mCurrentRecord = mAccountRecordAll;
			mCurrentRecord.clear();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		text_money = (TextView) findViewById(R.id.text_money);
		mRlAccountContainer = (RelativeLayout) findViewById(R.id.rl_account_container);
		mListviewAccountRecord = (PullToRefreshListView) findViewById(R.id.listview_account_record);
		mBtnChongzhi = (Button) findViewById(R.id.btn_chongzhi);

		mTab = findViewById(R.id.tab, OTab.class);
		mMoney1 = findViewById(R.id.money_1, OTabItem.class);
		mMoney2 = findViewById(R.id.money_2, OTabItem.class);
		mMoney3 = findViewById(R.id.money_3, OTabItem.class);

		mTab.setOnSelectedChangeListener(new OnSelectedChangeListener() {
			@Override
			public void onChanged(View view, int position) {
				onSelected(view, position);
			}
		});

		init();

		setNavTitle("我的账户");

		inflater = LayoutInflater.from(this);

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		params.topMargin = CommonUtility.dip2px(this, 20);
		params.bottomMargin = CommonUtility.dip2px(this, 20);

		// Doctors see the same tabs under different labels, and onSelected sends different mType
		// values for them.
		if (CommonUtility.isDoctor()) {
			mMoney2.setText("提现");
			mMoney3.setText("解答");
			mBtnChongzhi.setText("提现");
		}

		// The adapter starts on the all-records list; operateData later hands it whichever list
		// was loaded through adapter.notifyUpdate.
		mAccountRecordAll = new ArrayList<Object>();

		adapter = new AccountRecordAdapter(AccountActivity.this,
				mAccountRecordAll);

		mListviewAccountRecord.setAdapter(adapter);
		mListviewAccountRecord.setOnRefreshListener(this);
		mListviewAccountRecord.setScrollLoadEnabled(true);

		loadRecord(mAccountRecordAll);

		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		IntentFilter filter = new IntentFilter(
				"com.mivatec.skin.account_chongzhi.receiver");
		registerReceiver(receiver, filter);

	}

	private void onSelected(View v, int position) {
		// Every branch restarts paging and clears the target list first, so records left from an
		// earlier visit to a tab are replaced rather than merged.
		mStartId = null;
		if (position == 0) {

			if (mAccountRecordAll == null)
				mAccountRecordAll = new ArrayList<Object>();

			mType = null;
			mAccountRecordAll.clear();
			mCurrentRecord = mAccountRecordAll;
			loadRecord(mAccountRecordAll);

		} else if (position == 1) {
			if (mAccountRecordChongzhi != null)
				mAccountRecordChongzhi.clear();
			// Example: on tab 1 a patient requests type 0 and a doctor type 1; on tab 2 they
			// request 2 and 3.
			if (CommonUtility.isDoctor())
				mType = 1;
			else
				mType = 0;

			if (CommonUtility.isNull(mAccountRecordChongzhi))
				mAccountRecordChongzhi = new ArrayList<Object>();

			mCurrentRecord = mAccountRecordChongzhi;
			loadRecord(mAccountRecordChongzhi);
		} else if (position == 2) {
			if (mAccountRecordZixun != null)
				mAccountRecordZixun.clear();
			if (CommonUtility.isDoctor())
				mType = 3;
			else
				mType = 2;
			if (CommonUtility.isNull(mAccountRecordZixun))
				mAccountRecordZixun = new ArrayList<Object>();

			mCurrentRecord = mAccountRecordZixun;
			loadRecord(mAccountRecordZixun);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The right nav button's label depends on whether the user has a non-empty mobile number.
		if (GlobalSettings.sUser == null
				|| GlobalSettings.sUser.Mobile == null
				|| GlobalSettings.sUser.Mobile.equals("")) {
			setNavRightBtn("绑定手机");
		} else {
			setNavRightBtn("交易密码");
		}

		AccountGetRequest req = new AccountGetRequest();
		req.token = GlobalSettings.sToken;

		AccountGetTask task = new AccountGetTask();
		task.setRequest(req);
		task.addListener(new NetTaskListener<AccountGetRequest, AccountGetResponse>() {

			@Override
			public void onException(
					INetTask<AccountGetRequest, AccountGetResponse> task,
					Exception ex) {
			}

			@Override
			public void onComplete(
					INetTask<AccountGetRequest, AccountGetResponse> task,
					AccountGetResponse response) {
				// Res is stored in GlobalSettings.sYue, and its double value is formatted by
				// GlobalFormat.formatCNY for display.
				if (response.ResultCode == 200) {
					GlobalSettings.sYue = response.Res;
					text_money.setText(GlobalFormat
							.formatCNY(GlobalSettings.sYue.doubleValue()));
				}
			}
		});
		add(task);

		// Reloads with the current mStartId, which continues after the last loaded page rather
		// than restarting. put drops any records already shown. Nothing reloads here until a tab
		// has been selected or the receiver has run, because mCurrentRecord starts null.
		if (mCurrentRecord != null)
			loadRecord(mCurrentRecord);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CommonUtility.unRegisteReciver(this, receiver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.text_right:
			try {

				Intent binding = new Intent(getContext(),
						RegisterFirstStepActivity.class);
				binding.putExtra("identity_key_1", 3);
				startActivity(binding);

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.btn_chongzhi:
			// The outer test also treats a whitespace-only number as missing. The inner test
			// decides whether to open RegisterFirstStepActivity with identity 4, and the method
			// returns in both cases without recharging.
			if (null == GlobalSettings.sUser
					|| (null == GlobalSettings.sUser.Mobile)
					|| GlobalSettings.sUser.Mobile.trim().equals("")) {
				if (null == GlobalSettings.sUser
						|| CommonUtility.isNull(GlobalSettings.sUser.Mobile)) {
					Intent login = new Intent(activity,
							RegisterFirstStepActivity.class);
					login.putExtra("identity_key_1", 4);
					startActivity(login);
				}
				return;
			}
			// The cached option list is reused only when it holds more than two items. Otherwise
			// the options are fetched again and cached in onComplete, as long as the list is not
			// empty.
			if (GlobalSettings.mCostRecharge != null
					&& GlobalSettings.mCostRecharge.size() > 2) {
				showDialog(GlobalSettings.mCostRecharge);
				return;
			}

			CostRechargeTask task = new CostRechargeTask();
			CostRechargeRequest req = new CostRechargeRequest();

			task.addListener(new NetTaskListener<CostRechargeRequest, CostRechargeResponse>() {

				@Override
				public void onException(
						INetTask<CostRechargeRequest, CostRechargeResponse> task,
						Exception e) {
				}

				@Override
				public void onComplete(
						INetTask<CostRechargeRequest, CostRechargeResponse> task,
						CostRechargeResponse response) {
					if (response != null) {
						// The response object is itself the list of recharge options.
						ArrayList<CostRechargeItem> arrays = response;
						if (arrays.size() > 0) {
							GlobalSettings.mCostRecharge = arrays;
							showDialog(arrays);
						}
					}
				}
			});
			task.setRequest(req);
			add(task);
			break;

		default:
			break;
		}
	}

	private void showDialog(final ArrayList<CostRechargeItem> arrays) {
		ArrayList<OActionItem> dataProvider = new ArrayList<OActionSheet.OActionItem>();
		OActionItem actionItem;
		for (CostRechargeItem tmp : arrays) {
			actionItem = new OActionItem();
			// Example: Cost 100 and Gift 20 produce the text from mCost with 100 and a visible
			// free note from mFree with 20; Gift 0 hides the note.
			actionItem.setText(String.format(mCost, tmp.Cost));
			if (tmp.Gift > 0) {
				actionItem.setmFree(String.format(mFree, tmp.Gift));
				actionItem.setmShow(true);
			} else {
				actionItem.setmFree("");
				actionItem.setmShow(false);
			}
			actionItem.setTextColor(Color.BLACK);
			dataProvider.add(actionItem);
		}
		OActionSheet<OActionItem> actionSheet = new OActionSheet<OActionSheet.OActionItem>(
				this);
		actionSheet.setTitle("充值就送礼，咨询更优惠");
		actionSheet.setIsCharge(true);
		actionSheet.setCancel("取消");
		actionSheet.setDataProvider(dataProvider);
		actionSheet
				.setOnActionItemClickListener(new OnActionItemClickListener<OActionItem>() {

					@Override
					public void onItemClick(
							OActionSheet<OActionItem> actionSheet, View v,
							int position, OActionItem dataItem) {
						// position indexes arrays directly because dataProvider was built in the
						// same order. Doctors open TixianActivity without an amount, and everyone
						// else opens ChongzhiActivity with the chosen Cost as "Cost_Recharge".
						CostRechargeItem cost = arrays.get(position);
						if (CommonUtility.isDoctor()) {
							// 医生提现
							Intent tixian = new Intent(getContext(),
									TixianActivity.class);
							startActivity(tixian);
						} else {
							Intent tixian = new Intent(getContext(),
									ChongzhiActivity.class);
							tixian.putExtra("Cost_Recharge", cost.Cost);
							startActivity(tixian);
						}
					}
				});
		actionSheet.show(true, true);
	}

	private void operateData(ArrayList<Object> data) {
		adapter.notifyUpdate(data);

		// The list shows its empty state only when no records are held; the second argument is
		// always 2.
		if (data.size() < 1)
			mListviewAccountRecord.setContextEmptyType(true, 2);
		else
			mListviewAccountRecord.setContextEmptyType(false, 2);
	}

	void loadRecord(final ArrayList<Object> data) {
		AccountGetListRequest req = new AccountGetListRequest();

		req.pagesize = 10;
		req.token = GlobalSettings.sToken;
		req.startid = mStartId;
		req.type = mType;
		// mType is captured at request time so that onComplete can drop a response that arrives
		// after the user has switched tabs, instead of merging it into the wrong list.
		final Integer reqType = mType;

		AccountGetListTask task = new AccountGetListTask();
		task.setRequest(req);
		task.addListener(new NetTaskListener<AccountGetListRequest, AccountGetListResponse>() {

			@Override
			public void onException(
					INetTask<AccountGetListRequest, AccountGetListResponse> task,
					Exception e) {
				mListviewAccountRecord.doComplete();
				mListviewAccountRecord.setContextEmptyType(true, 2);
			}

			@Override
			public void onComplete(
					INetTask<AccountGetListRequest, AccountGetListResponse> task,
					AccountGetListResponse response) {
				// doComplete runs first so the pull indicator stops even when the response is
				// discarded.
				mListviewAccountRecord.doComplete();
				if (reqType == null ? mType != null : !reqType.equals(mType))
					return;
				if (response.ResultCode != 200) {
					mListviewAccountRecord.setContextEmptyType(true, 2);
				} else {
					try {
						JSONArray datas = new JSONArray(
								JsonUtil.convert(response.Res.AccountList));
						put(datas, data);
						// The cursor moves to the id of this page's last record; an empty page
						// leaves it unchanged, so the next pull asks for the same position again.
						if (datas.length() > 0)
							mStartId = ((JSONObject) datas.get(datas.length() - 1))
									.getString("id");

						operateData(data);

						if (data.size() == 0) {
							mListviewAccountRecord.setContextEmptyType(true, 2);
						} else {
							mListviewAccountRecord.setContextEmptyType(false, 2);
						}
					} catch (Exception e) {
						e.printStackTrace();
						mListviewAccountRecord.setContextEmptyType(true, 2);
					}

				}
			}
		});
		add(task);
	}

	/**
	 * Appends each record whose "id" is not already in data, matching by parsing each existing
	 * item from its string form. A record that throws JSONException is skipped. Example: data
	 * holds ids a and b and the page has b and c, so only c is added.
	 */
	private void put(JSONArray elements, ArrayList<Object> data) {
		int length = elements.length();
		for (int i = 0; i < length; i++) {
			try {
				JSONObject child = elements.getJSONObject(i);
				boolean flag = false;
				for (Object tmp : data) {
					JSONObject t = new JSONObject(tmp.toString());
					if (t.getString("id").equals(child.getString("id"))) {
						flag = true;
						break;
					}
				}
				if (!flag)
					data.add(child);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down never reloads; it only ends the refresh animation.
		mListviewAccountRecord.doComplete();
	}

	@Override
	public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
		// Load-more continues the active tab: a null type uses the all list, 0 or 1 the
		// mAccountRecordChongzhi list, and anything else the mAccountRecordZixun list.
		if (mType == null)
			loadRecord(mAccountRecordAll);
		else if (mType == 0 || mType == 1)
			loadRecord(mAccountRecordChongzhi);
		else
			loadRecord(mAccountRecordZixun);
	}

	@SuppressLint("InflateParams")
	public static class AccountRecordAdapter extends BaseListAdapter {

		public AccountRecordAdapter(Activity activity, ArrayList<?> list) {
			super(activity, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New rows are inflated and their three views cached in a ViewHolder tag; a recycled
			// row gets its holder back from that tag.
			if (CommonUtility.isNull(convertView)) {
				convertView = inflater
						.inflate(R.layout.item_money_record, null);
				holder = new ViewHolder();
				holder.textMoney = (TextView) convertView
						.findViewById(R.id.text_money);
				holder.textDate = (TextView) convertView
						.findViewById(R.id.text_date);
				holder.textOperate = (TextView) convertView
						.findViewById(R.id.text_operate);
				CommonUtility.setViewHolderTag(convertView, holder);
			} else {
				holder = (ViewHolder) CommonUtility.getViewHolderTag(convertView);
			}
			// Items are the JSONObjects that put added.
			JSONObject ooo = (JSONObject) getItem(position);
			try {
				// 日期与类型
				String str = CommonUtility.formatDate(
						ooo.getString("CreateTime"), 0, 16);
				 // The date line gets a label from Type: 0 gives the first label, and any other
				 // value gives the second.
				 holder.textDate.setText(str + "，"
						 + (ooo.getInt("Type") == 0 ? "充值" : "咨询"));

				int type = ooo.getInt("Type");
				int status = ooo.getInt("Status");

				// Type 0 amounts get a plus sign. Status 2 shows the finished text; status 1 and
				// any other status show the processing text, in two different colours.
				if (type == 0) {
					holder.textMoney.setText("+" + ooo.getString("Cost") + "元");

					if (status == 1) {
						holder.textMoney.setTextColor(0xfff9a54a);
						holder.textOperate.setTextColor(0xfff9a54a);
						holder.textOperate.setText("处理中");
					} else if (status == 2) {
						holder.textMoney.setTextColor(0xff53aea3);
						holder.textOperate.setTextColor(0xff53aea3);
						holder.textOperate.setText("已完成");
					} else {
						holder.textMoney.setTextColor(0xfff4a520);
						holder.textOperate.setTextColor(0xfff4a520);
						holder.textOperate.setText("处理中");
					}

				} else if (type == 2) {
					// Type 2 is always shown as finished, in its own colour and without a sign.
					holder.textMoney.setText(ooo.getString("Cost") + "元");
					holder.textMoney.setTextColor(0xff618ce0);
					holder.textOperate.setTextColor(0xff618ce0);
					holder.textOperate.setText("已完成");
				} else {
					// Other types show no status. A recycled row is reset to the layout's colour
					// and empty status.
					holder.textMoney.setText(ooo.getString("Cost") + "元");
					holder.textMoney.setTextColor(convertView.getResources().getColor(R.color.text_black));
					holder.textOperate.setText("");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		class ViewHolder {
			TextView textMoney;
			TextView textDate;
			TextView textOperate;
		}
	}



}
