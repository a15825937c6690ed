/*
 * Shows a list of doctors linked to the signed-in user, in one of two modes chosen by the
 * "follow_doctor" intent extra. In follow mode the tab bar is hidden. A follow-list request
 * returns records whose ids a second user-lookup request turns into rows. Otherwise a
 * relationship-list request is paged with a start id and filtered by the source set for the
 * selected tab. Each list is first filled from a SharedPreferences cache keyed by the current type
 * string and written back after a successful load, and switching tabs swaps both that key and the
 * list attached to the adapter before reloading.
 */
package com.mivatec.skin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.o.app.event.listener.OnSelectedChangeListener;
import cn.o.app.json.JsonUtil;
import cn.o.app.net.INetQueueOwner;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.weldevel.R;

import com.soltazo.common.pullrefresh.PullToRefreshBase;
import com.soltazo.common.pullrefresh.PullToRefreshListView;
import com.mellatro.adapter.SampleUserAdapter;
import com.mivatec.skin.net.FollowGetFollowersListTask;
import com.mivatec.skin.net.FollowGetListTask;
import com.mivatec.skin.net.RelationshipGetListTask;
import com.mivatec.skin.net.UserGetTask;
import com.mivatec.skin.net.entity.Follow;
import com.mivatec.skin.net.entity.User;
import com.mivatec.skin.net.entity.UserWrapper;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;
import com.mivatec.skin.widget.OTabNew;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我关注的医生
 */
public class MyFollowingDoctorActivity extends BasicActivity implements PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener {
	private PullToRefreshListView list_following_doctor;
	private SampleUserAdapter mMyAdapter;
	/**
	 * True when started with the "follow_doctor" extra; it decides which request is sent, the
	 * title, and what a row click passes on.
	 */
	private boolean mMyFollowDoctor = false;
	/**
	 * Paging cursor: null asks for the first page, otherwise it holds the last loaded uid so the
	 * next request continues after it.
	 */
	private Long mStartUid;
	/**
	 * Selects the request loadData sends: onCreate sets 0 for the follow list in follow mode and 2
	 * for the relationship list otherwise.
	 */
	private int mPos;
	private static final String mFollow = "我关注的(%s)";
	private static final String mFollowed = "关注我的(%s)";
	private boolean mShowTitleNumberFollow = true, mShowTitleNumberFollowed = true;
	private OTabNew mMyTab;
	HashMap<String, Object> params = new HashMap<>();
	HashMap<String, Object> params_ = new HashMap<>();
	private ArrayList<Object> array = new ArrayList<>();
	/**
	 * One relationship request shared by every mPos 2 load, so the RSSource filter set by a tab
	 * change stays on it for later pages and resumes.
	 */
	RelationshipGetListTask.RelationshipGetListRequest req = new RelationshipGetListTask.RelationshipGetListRequest();
	/**
	 * Rows for tab 0 and for follow mode; the lists below hold tabs 1 to 3, each kept separately
	 * so returning to a tab shows its earlier rows at once.
	 */
	ArrayList<UserWrapper> Users = new ArrayList<>();
	/**
	 * Filled by getFollows when mIndex is 1.
	 */
	ArrayList<UserWrapper> Usersed = new ArrayList<>();
	ArrayList<UserWrapper> UserUnder = new ArrayList<>();
	ArrayList<UserWrapper> UserOn = new ArrayList<>();
	ArrayList<UserWrapper> UserTreatment = new ArrayList<>();
	/**
	 * SharedPreferences key under which the shown list is cached and restored; it is set to one of
	 * the constants below.
	 */
	public String default_type;
	public String MY_FOLLOWED_DOCTOR = "my_followed_doctor";
	public String FOLLOWED_ME_DOCTOR = "followed_me_doctor";
	public String MY_DOCTOR_ALL = "my_doctor_all";
	public String MY_DOCTOR_UNDERLINE = "my_doctor_underline";
	public String MY_DOCTOR_ONLINE = "my_doctor_online";
	public String MY_DOCTOR_TREATMENT = "my_doctor_treatment";
	/**
	 * Sent as targetType in the follow-list request; 2 in follow mode, 1 otherwise.
	 */
	private int targetType;
	/**
	 * Selected tab, 0 to 3; it picks the list that the failure handler and getFollows work on.
	 */
	int mIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myfollowing_doctor);
		// The mode must be read before init and the branches below, since they depend on it.
		mMyFollowDoctor = getIntent().getBooleanExtra("follow_doctor", false);// 关注医生
		init();
		mMyTab = findViewById(R.id.tab_my_doctor, OTabNew.class);
		targetType = 2;
		list_following_doctor = (PullToRefreshListView) findViewById(R.id.list_myfollowing);
		mMyAdapter = new SampleUserAdapter();
		// Follow mode starts a load here; both modes load again in onResume, which runs after
		// onCreate.
		if (mMyFollowDoctor) {
			mMyTab.setVisibility(View.GONE);
			setNavTitle("我关注的医生");
			mPos = 0;
			loadData(false);
			default_type = MY_FOLLOWED_DOCTOR;

		} else {
			mMyTab.setVisibility(View.VISIBLE);
			setNavTitle("我的医生");
			default_type = MY_DOCTOR_ALL;
			targetType = 1;
			mPos = 2;
		}
		if (mMyFollowDoctor) {

		} else {

		}
		text_right.setTextSize(35);
		// Pull-down refresh is disabled and scroll loading enabled, so onPullDownToRefresh is
		// reached only from the tab listener below.
		list_following_doctor.setOnRefreshListener(this);
		list_following_doctor.setPullRefreshEnabled(false);
		list_following_doctor.setScrollLoadEnabled(true);
		list_following_doctor.getListView();
		params.put("api", "Follow.GetList");
		params.put("pageSize", 10);
		params.put("User_Type", 2);
		params.put("token", GlobalSettings.sToken);
		params_.put("api", "User.Get");
		list_following_doctor.setOnItemClickListener(this);
		list_following_doctor.setAdapter(mMyAdapter);
		// Fills Users from the cache before it becomes the data provider so cached rows show until
		// the network answers; default_type must already be set above, as it is the cache key.
		getList(Users);
		mMyAdapter.setDataProvider(Users);
		mMyTab.setOnSelectedChangeListener(new OnSelectedChangeListener() {
			@Override
			public void onChanged(View oldSelected, int newSelected) {
				((INetQueueOwner) getContext()).getNetQueue().clear();
				mIndex = newSelected;
				// Each tab sets its cache key, its RSSource filter (null for all sources), and its
				// own list, fills that list from cache if empty, then makes it the adapter's data
				// provider.
				if (newSelected == 0) {
					default_type = MY_DOCTOR_ALL;
					req.RSSource = null;
					getList(Users);
					mMyAdapter.setDataProvider(Users);
				} else if (newSelected == 1) {
					default_type = MY_DOCTOR_UNDERLINE;
					req.RSSource = "4";
					getList(UserUnder);
					mMyAdapter.setDataProvider(UserUnder);
				} else if (newSelected == 2) {
					default_type = MY_DOCTOR_ONLINE;
					req.RSSource = "2";
					getList(UserOn);
					mMyAdapter.setDataProvider(UserOn);
				} else if (newSelected == 3) {
					default_type = MY_DOCTOR_TREATMENT;
					req.RSSource = "3";
					getList(UserTreatment);
					mMyAdapter.setDataProvider(UserTreatment);
				}
				mMyAdapter.notifyDataSetChanged();
				// Called directly so mStartUid is reset and the new tab loads from its first page.
				onPullDownToRefresh(null);
			}

		});
	}

	/**
	 * Fills the list only when it is empty, so rows already present are not duplicated by the
	 * cache; entries that fail to convert to UserWrapper are printed and skipped. It reads under
	 * the current default_type.
	 */
	public void getList(ArrayList<UserWrapper> Users) {
		if (Users.size() <= 0) {
			List<Object> tmp = new ArrayList<Object>();
			CommonUtility.getContentFromSp(default_type, tmp, sp);
			for (Object utmp: tmp) {
				try {
					UserWrapper userWrapper = JsonUtil.convert(utmp.toString(), UserWrapper.class);
					Users.add(userWrapper);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadData(false);// 每次回到本界面刷新列表
		if (list_following_doctor != null) {
			list_following_doctor.setOnItemClickListener(this);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// A null cursor makes the relationship request return the first page, which the merge
		// inserts at the top.
		mStartUid = null;
		loadData(true);
	}

	@Override
	public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
		// mStartUid is kept, so the next page follows the last loaded row.
		loadData(false);
	}

	public void loadData(boolean isShowDialog) {
		// Shows the empty state up front when the adapter has no rows yet; the reply handlers
		// update it.
		if (!(mMyAdapter.getDataProvider() == null) && mMyAdapter.getDataProvider().size() != 0) {
			list_following_doctor.setContextEmptyType(false, 0);
		} else {
			list_following_doctor.setContextEmptyType(true, 0);
		}
		if (mPos == 0) {
			FollowGetListTask task = new FollowGetListTask();
			// Follow request of type 1 for the signed-in uid; the returned follow records are
			// resolved into users by getFollows.
			FollowGetListTask.FollowGetListRequest req = new FollowGetListTask.FollowGetListRequest();
			req.token = GlobalSettings.sToken;
			req.targetType = targetType;
			req.type = 1;
			req.uid = GlobalSettings.sUid;
			task.setRequest(req);
			task.addListener(new NetTaskListener<FollowGetListTask.FollowGetListRequest, FollowGetListTask.FollowGetListResponse>() {

				@Override
				public void onException(INetTask<FollowGetListTask.FollowGetListRequest, FollowGetListTask.FollowGetListResponse> task, Exception e) {
					list_following_doctor.doComplete();
					// On failure, rows already shown stay; the code 3 empty state appears only
					// when Users has none.
					if (Users.size() == 0)
						list_following_doctor.setContextEmptyType(true, 3);
				}

				@Override
				public void onComplete(INetTask<FollowGetListTask.FollowGetListRequest, FollowGetListTask.FollowGetListResponse> task, FollowGetListTask.FollowGetListResponse response) {
					list_following_doctor.doComplete();
					if (!CommonUtility.isNull(response) && response.ResultCode == 200) {
						ArrayList<Follow> follows = response.Res.Follows;
						getFollows(follows, false);
					} else {
						list_following_doctor.setContextEmptyType(true, 2);
						CommonUtility.toast(getApplicationContext(), R.string.server_unavailable);
					}
				}
			});
			add(task);
		} else if (mPos == 1) {
			FollowGetFollowersListTask task = new FollowGetFollowersListTask();
			FollowGetFollowersListTask.FollowGetFollowersListRequest req = new FollowGetFollowersListTask.FollowGetFollowersListRequest();
			req.following_id = GlobalSettings.sUid;
			req.startuid = mStartUid;
			task.setRequest(req);
			task.addListener(new NetTaskListener<FollowGetFollowersListTask.FollowGetFollowersListRequest, FollowGetFollowersListTask.FollowGetFollowersListResponse>() {

				@Override
				public void onComplete(INetTask<FollowGetFollowersListTask.FollowGetFollowersListRequest, FollowGetFollowersListTask.FollowGetFollowersListResponse> task,
						FollowGetFollowersListTask.FollowGetFollowersListResponse response) {
					list_following_doctor.doComplete();
					if (!CommonUtility.isNull(response) && response.ResultCode == 200) {
						ArrayList<Follow> follows = response.Res.Follows;
						if (mShowTitleNumberFollowed) {
							mShowTitleNumberFollowed = false;
						} else {
							getFollows(follows, true);
						}
					} else if (response == null || response.ResultCode != -1001) {
						CommonUtility.toast(getApplicationContext(), R.string.server_unavailable);
					}
				}

				@Override
				public void onException(INetTask<FollowGetFollowersListTask.FollowGetFollowersListRequest, FollowGetFollowersListTask.FollowGetFollowersListResponse> task, Exception e) {
					list_following_doctor.doComplete();
					if (Users.size() == 0)
						list_following_doctor.setContextEmptyType(true, 3);
				}

			});
			req.type = 1;
			add(task);
		} else if (mPos == 2) {
			RelationshipGetListTask task = new RelationshipGetListTask();
			// Cursor and token are refreshed on the shared request, while RSSource stays as the
			// tab set it.
			this.req.startrsuid = mStartUid;
			this.req.token = GlobalSettings.sToken;
			this.req.pagesize = 10;
			task.setRequest(this.req);
			task.addListener(new NetTaskListener<RelationshipGetListTask.RelationshipGetListRequest, RelationshipGetListTask.RelationshipGetListResponse>() {

				@Override
				public void onComplete(INetTask<RelationshipGetListTask.RelationshipGetListRequest, RelationshipGetListTask.RelationshipGetListResponse> task,
						RelationshipGetListTask.RelationshipGetListResponse response) {
					list_following_doctor.doComplete();
					if (!CommonUtility.isNull(response) && response.ResultCode == 200) {
						// This local shadows the field and is the list currently attached to the
						// adapter; replies merge into it, skipping entries with no User or with a
						// Uid already present.
						List<UserWrapper> Users = mMyAdapter.getDataProvider();
						ArrayList<UserWrapper> users = response.Res.Users;
						int size = users.size();
						// The loop walks backwards and inserts at one index, so a reply of A, B, C
						// stays A, B, C: at the top for a first page, after the list for a later one.
						int at = mStartUid == null ? 0 : Users.size();
						for (int i = size - 1; i >= 0; i--) {
							UserWrapper user = users.get(i);
							if (user.User != null) {
								boolean has = false;
								for (UserWrapper u: Users) {
									if (u.Uid == user.Uid) {
										has = true;
										break;
									}
								}
								if (!has) {
									Users.add(at, user);
								}
							}
						}
						// The cursor moves to the last row's Uid, but only once the list holds at
						// least two rows.
						if (Users.size() > 1)
							mStartUid = Users.get(Users.size() - 1).Uid;
						// The whole merged list is cached under the current key, so getList can
						// restore it later.
						CommonUtility.saveToSharePreference(default_type, Users, mEditor);
						mMyAdapter.setDataProvider(Users);
						mMyAdapter.notifyDataSetChanged();
						if (Users.size() < 1) {
							list_following_doctor.setContextEmptyType(true, 1);
						} else {
							list_following_doctor.setContextEmptyType(false, 1);
						}
					} else {
						list_following_doctor.setContextEmptyType(true, 2);
						CommonUtility.toast(getApplicationContext(), R.string.server_unavailable);
					}
				}

				@Override
				public void onException(INetTask<RelationshipGetListTask.RelationshipGetListRequest, RelationshipGetListTask.RelationshipGetListResponse> task, Exception e) {
					list_following_doctor.doComplete();
					// Checks the list matching mIndex, since the adapter may be showing any of the
					// four tabs.
					if ((mIndex == 0 && Users.size() == 0) || (mIndex == 1 && UserUnder.size() == 0) || (mIndex == 2 && UserOn.size() == 0) || (mIndex == 3 && UserTreatment.size() == 0))
						list_following_doctor.setContextEmptyType(true, 3);
					else
						list_following_doctor.setContextEmptyType(false, 3);
				}

			});
			add(task);
		}
	}

	/**
	 * With uid true it collects each follower's uid, otherwise each followed id; mStartUid becomes
	 * the last record's Following_Id either way. Example: records with Following_Id 5 and 9 and
	 * uid false give uids [5, 9], mStartUid 9, and one user lookup for both.
	 */
	private void getFollows(ArrayList<Follow> follows, boolean uid) {
		ArrayList<Long> uids = new ArrayList<Long>();
		if (follows.size() > 0) {
			for (int i = 0; i < follows.size(); i++) {
				Follow follow = follows.get(i);
				if (uid) {
					uids.add(follow.Follower_Uid);
				} else {
					uids.add(follow.Following_Id);
				}
				if (i == follows.size() - 1) {
					mStartUid = follow.Following_Id;
				}
			}
			UserGetTask task = new UserGetTask();
			UserGetTask.UserGetRequest req = new UserGetTask.UserGetRequest();
			req.uids = uids;
			task.setRequest(req);
			task.addListener(new NetTaskListener<UserGetTask.UserGetRequest, UserGetTask.UserGetResponse>() {

				@Override
				public void onComplete(INetTask<UserGetTask.UserGetRequest, UserGetTask.UserGetResponse> task, UserGetTask.UserGetResponse response) {
					list_following_doctor.doComplete();
					if (!CommonUtility.isNull(response) && response.ResultCode == 200) {
						ArrayList<User> users = response.Res;
						ArrayList<UserWrapper> User1 = new ArrayList<>();
						// Index 0 fills Users, index 1 fills Usersed; any other index fills a
						// fresh list held by no field.
						if (mIndex == 0) {
							User1 = Users;
						} else if (mIndex == 1) {
							User1 = Usersed;
						}
						// Clearing first makes each reply replace the list rather than append; the
						// Uid check, done on string forms, then drops duplicates within the reply.
						User1.clear();
						for (User u: users) {
							UserWrapper wrapper = new UserWrapper();
							wrapper.User = u;
							wrapper.Uid = u.Uid;
							boolean has = false;
							for (UserWrapper ur: User1) {
								if ((ur.Uid + "").equals(u.Uid + "")) {
									has = true;
									break;
								}
							}
							if (!has) {
								User1.add(wrapper);
							}
						}
						CommonUtility.saveToSharePreference(default_type, User1, mEditor);
						mMyAdapter.setDataProvider(User1);
						mMyAdapter.notifyDataSetChanged();
						if (User1.size() < 1) {
							list_following_doctor.setContextEmptyType(true, 1);
						} else {
							list_following_doctor.setContextEmptyType(false, 1);
						}
					} else {
						list_following_doctor.setContextEmptyType(true, 1);
					}
				}

				@Override
				public void onException(INetTask<UserGetTask.UserGetRequest, UserGetTask.UserGetResponse> task, Exception e) {
				}
			});
			add(task);
		} else {
			// With no follow records, Users is emptied and an empty list is cached, so getList
			// finds nothing to restore for this key.
			Users.clear();
			mMyAdapter.notifyDataSetChanged();
			list_following_doctor.doComplete();
			CommonUtility.saveToSharePreference(default_type, new ArrayList<>(), mEditor);
			list_following_doctor.setContextEmptyType(true, 2);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Any failure while fetching the row or opening the screen is printed and the click is
		// ignored.
		try {
			UserWrapper user = (UserWrapper) mMyAdapter.getDataProvider().get(position);// 重新排过序得，只能从新的List里面拿数据
			if (mMyFollowDoctor) {
				// In follow mode the row is marked followed and an extra "identity_key_1" is
				// added; both modes pass the user as JSON under "identity_key".
				user.Is_Follow = 1;
				Intent intent = new Intent(activity, DoctorDetailActivity.class);
				try {
					intent.putExtra("identity_key", JsonUtil.convert(user.User));
					intent.putExtra("identity_key_1", "identity_key_1");
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Intent intent = new Intent(getContext(), DoctorDetailActivity.class);
				try {
					intent.putExtra("identity_key", JsonUtil.convert(user.User));
					getContext().startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		final int id = view.getId();
		// The right-hand title text opens search, passing whether this screen is in follow mode.
		if (id == R.id.text_right) {
			Intent intent = new Intent(activity, SearchActivity.class);
			intent.putExtra("identity_key_1", mMyFollowDoctor);
			startActivity(intent);
		}
	}

}
