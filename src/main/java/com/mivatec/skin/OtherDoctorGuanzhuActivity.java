/*
 * Lists a user's followers in two steps per page. loadData asks for up to 10 follower uids
 * starting from mStartUid. loadUsers then fetches those users and appends each one wrapped in a
 * UserWrapper. mStartUid moves to the last uid of each follow page as soon as that page arrives,
 * and pull-down resets it and the list. A tap opens the doctor page for user type 2 and the
 * personal home page for anyone else.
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
import com.mellatro.adapter.SampleUserAdapter;
import com.mivatec.skin.net.FollowGetFollowersListTask;
import com.mivatec.skin.net.UserGetTask;
import com.mivatec.skin.net.entity.Follow;
import com.mivatec.skin.net.entity.User;
import com.mivatec.skin.net.entity.UserWrapper;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.utils.CommonUtility;

import java.util.ArrayList;

/**
 * 喜欢（关注）一位医生的人：医生主页“N人喜欢”点进来，identity_key 为该医生的 JSON。
 * Follow.GetFollowersList 取关注者 uid，再用 User.Get 取用户资料，10 个一页，滑到底再取下一页。
 */
public class OtherDoctorGuanzhuActivity extends BasicActivity implements
		PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener {
	User mUser;
	PullToRefreshListView mListView;
	SampleUserAdapter mAdapter;
	ArrayList<UserWrapper> mUsers = new ArrayList<UserWrapper>();
	/** Null asks for the first page; otherwise the uid of the last follower held. */
	Long mStartUid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String tmp = getIntent().getStringExtra("identity_key");
		// A missing or unreadable user closes the screen before the layout is set, so no request
		// is ever sent.
		if (CommonUtility.isNull(tmp)) {
			finish();
			return;
		}
		try {
			mUser = JsonUtil.convert(tmp, User.class);
		} catch (Exception e) {
			e.printStackTrace();
			finish();
			return;
		}
		setContentView(R.layout.activity_comment);
		init();
		setNavTitle("喜欢" + mUser.Name + "的人");
		mListView = findViewById(R.id.list_comment, PullToRefreshListView.class);
		mAdapter = new SampleUserAdapter();
		mAdapter.setIsDoctor(false);
		mAdapter.setDataProvider(mUsers);
		mListView.setAdapter(mAdapter);
		mListView.setOnRefreshListener(this);
		mListView.setPullRefreshEnabled(true);
		mListView.setScrollLoadEnabled(true);
		mListView.setOnItemClickListener(this);
		loadData();
	}

	private void loadData() {
		mListView.setContextEmptyType(mUsers.size() == 0, 0);
		FollowGetFollowersListTask task = new FollowGetFollowersListTask();
		FollowGetFollowersListTask.FollowGetFollowersListRequest req = new FollowGetFollowersListTask.FollowGetFollowersListRequest();
		req.following_id = mUser.Uid;
		req.type = 1;
		req.startuid = mStartUid;
		req.pagesize = 10;
		task.setRequest(req);
		task.addListener(new NetTaskListener<FollowGetFollowersListTask.FollowGetFollowersListRequest, FollowGetFollowersListTask.FollowGetFollowersListResponse>() {
			@Override
			public void onException(INetTask<FollowGetFollowersListTask.FollowGetFollowersListRequest, FollowGetFollowersListTask.FollowGetFollowersListResponse> task, Exception e) {
				mListView.doComplete();
				mListView.setContextEmptyType(mUsers.size() == 0, 3);
			}

			@Override
			public void onComplete(INetTask<FollowGetFollowersListTask.FollowGetFollowersListRequest, FollowGetFollowersListTask.FollowGetFollowersListResponse> task,
					FollowGetFollowersListTask.FollowGetFollowersListResponse response) {
				// A failed or empty follow page ends paging and stops here: no user request is
				// sent, and mStartUid keeps its value.
				if (response == null || response.ResultCode != 200 || response.Res == null
						|| response.Res.Follows == null || response.Res.Follows.size() == 0) {
					mListView.doComplete();
					mListView.setHasMoreData(false);
					mListView.setContextEmptyType(mUsers.size() == 0, 2);
					return;
				}
				ArrayList<Long> uids = new ArrayList<Long>();
				for (Follow follow : response.Res.Follows) {
					uids.add(follow.Follower_Uid);
				}
				// Set before the profiles load, so if loadUsers fails, the next pull-up still
				// starts after these uids and that page's users are not shown.
				mStartUid = uids.get(uids.size() - 1);
				// A full page of 10 allows another pull; for example, 4 uids end paging, whatever
				// the profile call then returns.
				mListView.setHasMoreData(uids.size() >= 10);
				// Only loadUsers calls doComplete on this path, so the refresh indicator stays
				// until both requests have ended.
				loadUsers(uids);
			}
		});
		add(task);
	}

	private void loadUsers(ArrayList<Long> uids) {
		UserGetTask task = new UserGetTask();
		UserGetTask.UserGetRequest req = new UserGetTask.UserGetRequest();
		req.uids = uids;
		task.setRequest(req);
		task.addListener(new NetTaskListener<UserGetTask.UserGetRequest, UserGetTask.UserGetResponse>() {
			@Override
			public void onException(INetTask<UserGetTask.UserGetRequest, UserGetTask.UserGetResponse> task, Exception e) {
				mListView.doComplete();
				mListView.setContextEmptyType(mUsers.size() == 0, 3);
			}

			@Override
			public void onComplete(INetTask<UserGetTask.UserGetRequest, UserGetTask.UserGetResponse> task,
					UserGetTask.UserGetResponse response) {
				mListView.doComplete();
				if (response != null && response.ResultCode == 200 && response.Res != null) {
					// Users are appended in the reply's order, and the list grows by as many users
					// as come back, not by the number of uids asked for.
					for (User u : response.Res) {
						UserWrapper wrapper = new UserWrapper();
						wrapper.User = u;
						wrapper.Uid = u.Uid;
						mUsers.add(wrapper);
					}
					mAdapter.notifyDataSetChanged();
				}
				mListView.setContextEmptyType(mUsers.size() == 0, 2);
			}
		});
		add(task);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Clearing mStartUid and the list first turns the next loadData into a fresh first page,
		// and the emptied list shows at once.
		mStartUid = null;
		mUsers.clear();
		mAdapter.notifyDataSetChanged();
		loadData();
	}

	@Override
	public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
		loadData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions outside the list are ignored.
		if (position < 0 || position >= mUsers.size()) {
			return;
		}
		User user = mUsers.get(position).User;
		// User_Type 2 opens the doctor detail screen with the user as JSON; any other type opens
		// the personal home page.
		if (user.User_Type == 2) {
			Intent intent = new Intent(this, DoctorDetailActivity.class);
			try {
				intent.putExtra("identity_key", JsonUtil.convert(user));
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			CommonUtility.toPersonHomeActivity(this, user);
		}
	}
}
