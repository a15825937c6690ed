/*
 * Shows the signed-in user's case records in a list that loads pages of ten as the user scrolls,
 * and lets the user open, delete or create a record. onCreate wires up the list and sets up the
 * shared request. loadData then sends that request with the current startuid cursor and merges
 * each response into the array field that the adapter renders. The adapter stores each row's
 * JSONObject on its view, and the click and long-click handlers read the record from there. A
 * delete removes the row locally once the server confirms it, while a result from the create
 * screen restarts loading from the first page.
 */
package com.mivatec.skin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.o.app.json.JsonUtil;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.o.app.ui.OAlert;
import cn.weldevel.R;

import com.soltazo.common.adapter.BaseListAdapter;
import com.soltazo.common.pullrefresh.PullToRefreshBase;
import com.soltazo.common.pullrefresh.PullToRefreshListView;
import com.mivatec.skin.net.MRUserDelTask;
import com.mivatec.skin.net.MRUserGetListTask;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BinglijiaActivity extends BasicActivity implements PullToRefreshBase.OnRefreshListener<ListView> {
	PullToRefreshListView list_binglijia;
	BingliAdapter adapter;
	TextView text_empty;
	Button btn_search;
	/**
	 * Paging cursor sent as startuid; 0 means the first page, otherwise it holds the Uid of the
	 * last row loaded so far.
	 */
	int startuid;
	View view_filter;
	/**
	 * Reused for every list request, so the pagesize and need_question set in onCreate persist
	 * across pages while startuid and token are refreshed on each load.
	 */
	protected MRUserGetListTask.MRUserGetListRequest mRequest = new MRUserGetListTask.MRUserGetListRequest();
	/**
	 * Holds every loaded record as a JSONObject; the adapter is built over this same list, so
	 * clearing or appending here changes what it shows once it is notified.
	 */
	ArrayList<Object> array = new ArrayList<Object>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_binglijia);
		
		init();
		setNavTitle("我的病历夹");
		setNavRightBtn("+");
		text_right.setTextSize(35);
		
		text_empty = (TextView) findViewById(R.id.text_empty);
		text_empty.setText("您还没有创建病例");
		list_binglijia = (PullToRefreshListView) findViewById(R.id.list_doctor_binglijia);
		list_binglijia.setOnRefreshListener(this);
		// Manual pull gestures are off; more rows are requested only by scrolling to the end of
		// the list.
		list_binglijia.setPullLoadEnabled(false);
		list_binglijia.setPullRefreshEnabled(false);
		list_binglijia.setScrollLoadEnabled(true);
		mRequest.pagesize = 10;
		mRequest.token = GlobalSettings.sToken;

		mRequest.need_question = 1; //是否需要返回问题
		list_binglijia.doPullRefreshing(true); 
		list_binglijia.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> a, View v, int index, long arg3) {
				// The adapter's getView set this tag to the row's record JSON, so the detail
				// screen receives the whole record serialized as a string.
				JSONObject json = (JSONObject) v.getTag();
				Intent intent = new Intent(getContext(), BingliDetailActivity.class);
		    	intent.putExtra("identity_key", json.toString());
		    	startActivity(intent);
			}
		});
		/**
		 * 长按item事件，删除病历
		 */
		list_binglijia.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {
				final OAlert oAlert = new OAlert(getContext());
				oAlert.setOK("确认");
	    	    oAlert.setCancel("取消");
	    	    oAlert.setTitle("确认删除这个病历吗？");
	    	    oAlert.show();
				oAlert.setListener(new OAlert.OAlertListener() {
					@Override
					public boolean onOK(OAlert sender) {
						// Read when OK is pressed, from the view that was long-pressed; if the Uid
						// field is missing, the parse is skipped and MRUid keeps its default
						// value.
						JSONObject json = (JSONObject) view.getTag();
						MRUserDelTask.MRUserDelRequest req = new MRUserDelTask.MRUserDelRequest();
						req.token = GlobalSettings.sToken;
						try {
							req.MRUid = Long.parseLong(json.getString("Uid"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						MRUserDelTask task = new MRUserDelTask();
						task.setRequest(req);
						task.addListener(new NetTaskListener<MRUserDelTask.MRUserDelRequest, MRUserDelTask.MRUserDelResponse>() {

							@Override
							public void onException(
									INetTask<MRUserDelTask.MRUserDelRequest, MRUserDelTask.MRUserDelResponse> task,
									Exception e) {
								CommonUtility.tip(getContext(), "删除失败");
							}

							@Override
							public void onComplete(
									INetTask<MRUserDelTask.MRUserDelRequest, MRUserDelTask.MRUserDelResponse> task,
									MRUserDelTask.MRUserDelResponse response) {
								if(response.ResultCode == 200){
									if(response.Res == 1){
										// Only a 200 result code with Res equal to 1 counts as a
										// deletion; any other reply leaves the row in place with
										// no message.
										adapter.removeIndex(position);
										if(adapter.getCount() < 1)
											text_empty.setVisibility(View.VISIBLE);
										toast("删除成功");
									}
								}
							}
						});
						add(task);
						
						return false;
					}
					
					@Override
					public boolean onCancel(OAlert sender) {
						return false;
					}
				});
				
				// Returning true consumes the long press, so the item click handler does not also
				// run.
				return true;
			}
		});
		btn_search = (Button) findViewById(R.id.btn_search);
	}
	private void loadData(boolean is) {
		mRequest.startuid = startuid;
		mRequest.token = GlobalSettings.sToken;
		// Captured before the request is sent, because startuid changes when the reply arrives; it
		// marks this load as a fresh first page.
		final boolean first = startuid == 0;
		MRUserGetListTask task = new MRUserGetListTask();
		task.setRequest(mRequest);
		task.addListener(new NetTaskListener<MRUserGetListTask.MRUserGetListRequest, MRUserGetListTask.MRUserGetListResponse>() {

			@Override
			public void onException(INetTask<MRUserGetListTask.MRUserGetListRequest, MRUserGetListTask.MRUserGetListResponse> task, Exception e) {
				list_binglijia.doComplete();
			}

			@Override
			public void onComplete(INetTask<MRUserGetListTask.MRUserGetListRequest, MRUserGetListTask.MRUserGetListResponse> task, MRUserGetListTask.MRUserGetListResponse response) {
				list_binglijia.doComplete();
				if (response.ResultCode != 200) {
					list_binglijia.setContextEmptyType(true, 2);
				} else {
					try {
						// This local JSONArray shadows the field of the same name, which is why
						// the held rows are reached through BinglijiaActivity.this.array.
						JSONArray array = new JSONArray(JsonUtil.convert(response.Res.MRUsers));
						if (first) {
							BinglijiaActivity.this.array.clear();
						}
						// A non-empty page is appended and more pages are expected; an empty page
						// after earlier rows ends scroll loading, while an empty first page leaves
						// the flag unchanged.
						if (array.length() > 0) {
							CommonUtility.putAll(BinglijiaActivity.this.array, array, true);
							list_binglijia.setHasMoreData(true);
						} else if (BinglijiaActivity.this.array.size() > 0) {
							list_binglijia.setHasMoreData(false);
						}

						if (BinglijiaActivity.this.array.size() > 0) {
							// The cursor moves to the last held row's Uid, so if that row has Uid
							// 41 the next scroll load sends startuid 41.
							startuid = ((JSONObject)BinglijiaActivity.this.array.get(BinglijiaActivity.this.array.size() -1)).getInt("Uid");
							text_empty.setVisibility(View.GONE);
						} else {
							text_empty.setVisibility(View.VISIBLE);
						}

						// The adapter is created on the first successful load and bound to the
						// list; later loads only notify it, since it already wraps the same array.
						if (CommonUtility.isNull(adapter)) {
							adapter = new BingliAdapter((Activity) getContext(), BinglijiaActivity.this.array);
							list_binglijia.setAdapter(adapter);
						} else {
							adapter.notifyUpdate();
						}

						if (BinglijiaActivity.this.array.size() < 1) {
							list_binglijia.setContextEmptyType(true ,2);
						} else {
							list_binglijia.setContextEmptyType(false ,2);
						}
					} catch (Exception e) {
						list_binglijia.setContextEmptyType(true, 2);
						e.printStackTrace();
					}
				}
			}
		});

		add(task);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.text_right:
			// Opens the create screen with request code 0; its result arrives in onActivityResult.
			startActivityForResult(new Intent(this, CreateBingliActivity.class), 0);
			break;
		default:
			break;
		}
	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Resetting the cursor makes the next load start again from the first page; held rows are
		// replaced when that load succeeds.
		startuid = 0;
		loadData(false);
	}
	@Override
	public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
		// Continues from the current cursor, so new rows are appended after the last loaded one.
		loadData(false);
	}
	
	/**
	 * Renders each record's patient name, sex, age and creation time from the record's nested User
	 * object.
	 */
	public static class BingliAdapter extends BaseListAdapter {
		
		public BingliAdapter(Activity activity, ArrayList<Object> a) {
			super(activity, a);
		}
		
		class ViewHolder {
			TextView text_patient_name, text_sex, text_age, text_zhenduan, text_type, text_date;
			RelativeLayout rl_zhenduan;
		}
		
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycles row views: a new view is inflated only when none is offered, and its holder
			// is stored so later reuses skip the findViewById lookups.
			if (CommonUtility.isNull(convertView)) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_bingli, null);
				holder.text_patient_name = (TextView) convertView.findViewById(R.id.text_patient_name);
				holder.text_sex = (TextView) convertView.findViewById(R.id.text_sex);
				holder.text_age = (TextView) convertView.findViewById(R.id.text_age);
				holder.text_date = (TextView) convertView.findViewById(R.id.text_date);
				holder.text_zhenduan = (TextView) convertView.findViewById(R.id.text_zhenduan);
				holder.rl_zhenduan = (RelativeLayout) convertView.findViewById(R.id.rl_zhenduan);
				CommonUtility.setViewHolderTag(convertView, holder);
			} else {
				holder = (ViewHolder) CommonUtility.getViewHolderTag(convertView);
			}
			
			try {
				JSONObject item = (JSONObject) getItem(position);//病历部分信息
				// Exposes the record to the list's click and long-click handlers, which cast the
				// row view's tag back to JSONObject.
				convertView.setTag(item);
				JSONObject user = item.getJSONObject("User");
				holder.text_patient_name.setText(user.getString("Name"));
				holder.text_sex.setText(CommonUtility.sex.get(user.getInt("Sex")));
				holder.text_age.setText(CommonUtility.getAgeByBirthday(user.getString("Birth"))+"岁");
				// Turns a timestamp of the form yyyy-MM-ddTHH:mm:ss into MM-dd HH:mm by swapping
				// the T for a space and keeping characters 5 to 15.
				holder.text_date.setText((user.getString("CreateTime").replace("T", " ").substring(5, 16)));
			} catch (Exception e) {
				// A missing key or a short timestamp stops filling at that field, so the remaining
				// text views keep whatever the recycled view showed before.
				e.printStackTrace();
			}
			return convertView;
		}
	
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 20 from the create screen triggers the same reset-and-reload path as a
		// pull-down refresh.
		if (resultCode == 20) {
			onPullDownToRefresh(null);
		}
	}
}
