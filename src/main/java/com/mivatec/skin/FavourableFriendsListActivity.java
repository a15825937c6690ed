/*
 * Lists the friends the current user invited, under a header line showing the invite count
 * received as the string extra "identity_key". The list is fetched by a network task on every
 * resume and shown through an adapter. Each row's view shows the friend's name and mobile number,
 * plus a status that is either a fixed text or the invitation's `value`.
 */
package com.mivatec.skin;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.o.app.adapter.IItemView;
import cn.o.app.adapter.OAdapter;
import cn.o.app.adapter.OItemView;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.weldevel.R;

import com.mivatec.skin.net.MyInvitationListTask;
import com.mivatec.skin.net.entity.Invitation;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;

public class FavourableFriendsListActivity extends BasicActivity {
	TextView mHeadView;
	View mHead;
	ListView mListView;
	FavourableFriendsAdapter mAdapter;

	String mTip = "我已邀请%s位好友";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favourable_friends_list);
		this.init();
		this.setNavTitle("美金计划");
		// A missing extra is formatted into the header as "null".
		String num = getIntent().getStringExtra("identity_key");
		mHeadView = (TextView) findViewById(R.id.tip_head);
		mListView = (ListView) findViewById(R.id.favourable_friends_list);
		// Inflated without a parent and added before `setAdapter`; older platform versions only
		// accept header views added before the adapter.
		mHead = LayoutInflater.from(getContext()).inflate(R.layout.favourable_friends_head, null);

		mListView.addHeaderView(mHead);

		mAdapter = new FavourableFriendsAdapter();

		mListView.setAdapter(mAdapter);

		// For example, an extra of "3" gives "我已邀请3位好友".
		mHeadView.setText(String.format(mTip, num));
	}

	@Override
	protected void onResume() {
		super.onResume();
		loaddata();
	}

	/**
	 * Runs on each resume, so returning to this screen refetches the list for
	 * `GlobalSettings.sUid`.
	 */
	public void loaddata() {
		MyInvitationListTask task = new MyInvitationListTask();
		MyInvitationListTask.MyInvitationListRequest req = new MyInvitationListTask.MyInvitationListRequest();
		req.uid = GlobalSettings.sUid;
		task.setRequest(req);
		task.addListener(new NetTaskListener<MyInvitationListTask.MyInvitationListRequest, MyInvitationListTask.MyInvitationListResponse>() {
			@Override
			public void onException(INetTask<MyInvitationListTask.MyInvitationListRequest, MyInvitationListTask.MyInvitationListResponse> task, Exception e) {

			}

			@Override
			public void onComplete(INetTask<MyInvitationListTask.MyInvitationListRequest, MyInvitationListTask.MyInvitationListResponse> task, MyInvitationListTask.MyInvitationListResponse response) {
				// An empty or null response also leaves the previous rows in place.
				if (response != null && response.size() > 0) {
					mAdapter.setDataProvider(response);
					mAdapter.notifyDataSetChanged();
				}
			}
		});
		add(task);
	}

	class FavourableFriendsAdapter extends OAdapter<Invitation> {
		@Override
		public IItemView<Invitation> getItemView() {
			return new InvitationView(getApplicationContext());
		}

		class InvitationView extends OItemView<Invitation> {
			TextView mName;
			TextView mTel;
			TextView mStatus;

			public InvitationView(Context context) {
				super(context);
			}

			@Override
			public void onCreate() {
				this.setContentView(R.layout.item_myinvation);
				mName = findViewById(R.id.name, TextView.class);
				mTel = findViewById(R.id.tel, TextView.class);
				mStatus = findViewById(R.id.status, TextView.class);
			}

			public void onResume() {
				mName.setText(mDataProvider.name);
				mTel.setText(mDataProvider.mobile);
				// Only the exact status text "未使用" maps to the fixed label; any other status shows
				// the invitation's `value`.
				if (mDataProvider.status.equals("未使用")) {
					mStatus.setText("未消费");
				} else {
					// Concatenating with "" turns `value` into a `String`, so `setText` receives
					// text rather than a number.
					mStatus.setText("" + mDataProvider.value);
				}
			}
		}
	}

}
