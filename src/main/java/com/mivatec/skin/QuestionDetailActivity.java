/*
 * Shows a single question with its asker's profile in a list header or, when the intent flag
 * "identity_key_1" is set, the question list of one user. onCreate parses the JSON string in the
 * "identity_key" extra into user and, on the question path, question. It then fills the header and
 * checks whether the signed-in user follows this one. After registering two receivers it
 * re-fetches the question by id. onResume calls loadData, which pages through questions from
 * start_qid. The shared array backs the adapter, and the receiver and every network listener that
 * edits it call notifyDataSetChanged. The mGuanzhu button's label holds the follow state, and
 * clicking it sends an add or cancel request that depends on that label.
 */
package com.mivatec.skin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.o.app.json.JsonUtil;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.o.app.ui.OImageView;
import cn.weldevel.R;

import com.soltazo.common.handler.RequestHandler;
import com.soltazo.common.handler.callback.HandlerCallback;
import com.soltazo.common.pullrefresh.PullToRefreshBase;
import com.soltazo.common.pullrefresh.PullToRefreshListView;
import com.mellatro.adapter.QuestionDetailAdapter;
import com.mivatec.skin.constant.Constant;
import com.mivatec.skin.extra.QuestionAnswerExtra;
import com.mivatec.skin.intercept.RequestTaskIntercept;
import com.mivatec.skin.net.FollowSetTask;
import com.mivatec.skin.net.QuestionGetListTask;
import com.mivatec.skin.net.QuestionGetTask;
import com.mivatec.skin.net.entity.QuestionAnswer;
import com.mivatec.skin.net.entity.User;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.ui.PersonDetailView;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.util.ShareUtil;
import com.mivatec.skin.utils.CommonUtility;
import com.mivatec.skin.widget.OTabNew;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问题详情
 */
public class QuestionDetailActivity extends BasicActivity implements PullToRefreshBase.OnRefreshListener<ListView>,
		View.OnClickListener {
	AnimationDrawable ad;
	public PullToRefreshListView list_question_detail;
	QuestionDetailAdapter adapter;
	/**
	 * Row data for the list adapter; the adapter holds this same list object, so edits made here
	 * show once notifyDataSetChanged is called.
	 */
	ArrayList<QuestionAnswer> array = new ArrayList<QuestionAnswer>();
	LinearLayout footView;
	ImageView img_loading;
	Button btn_load_more_question_detail;
	/**
	 * Paging cursor for loadData: null asks for the first page, and after each successful load it
	 * becomes the Qid of the last row.
	 */
	Long start_qid;
	TextView text_job;
	TextView text_guominshi;
	TextView text_bingshi;
	LinearLayout ll_bingshi;
	LinearLayout ll_yaowuguomin;
	LinearLayout ll_buliang_guominshi;
	OImageView img_patient_icon;
	TextView text_patient_name;
	/**
	 * Profile JSON shown in the header; on the question path it is the question's Patient_User
	 * object.
	 */
	JSONObject user;
	/**
	 * Stays null in profile mode, which is how onCreate tells the two modes apart when choosing
	 * the initial rows.
	 */
	JSONObject question;

	HashMap<String, Object> params = new HashMap<String, Object>();

	// 是否为查看用户资料
	private boolean isViewProfile;
	private PersonDetailView mPersonDetail;

	/**
	 * Set by loadUserInfo in both modes; mUesr below is only set on the question path, so tapping
	 * the header does nothing in profile mode.
	 */
	private User mUser;
	private User mUesr;

	/**
	 * The button text doubles as follow state: "取消关注" means the shown user is already followed.
	 */
	private Button mGuanzhu;

	/**
	 * Question parsed from the intent, used by getQuestionAnswer for its id and by share for the
	 * URL and text; null in profile mode.
	 */
	private QuestionAnswer mAnsewer;

	/**
	 * An answer broadcast whose Qid matches a listed row replaces that row. The new copy is
	 * appended at the end rather than at the old position. A broadcast that cannot be read is
	 * printed and leaves the list unchanged.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				QuestionAnswerExtra extra = new QuestionAnswerExtra();
				extra.getFrom(intent);
				QuestionAnswer answer = extra.getQuestionAnswer();
				int size = array.size();
				for (int i = 0; i < size; i++) {
					QuestionAnswer o = array.get(i);
					if (o.Qid == answer.Qid) {
						array.remove(i);
						array.add(answer);
						adapter.notifyDataSetChanged();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_question_detail);

		// 初始化
		init();

		setNavRightBtnIcon(R.drawable.share);

		// Missing flag defaults to false, which selects the single-question view.
		isViewProfile = this.getIntent().getBooleanExtra("identity_key_1", false);

		list_question_detail = (PullToRefreshListView) findViewById(R.id.list_question_detail);
		list_question_detail.setOnRefreshListener(this);
		// With pull, refresh and scroll loading all off, rows come from onResume and
		// getQuestionAnswer, not from gestures.
		list_question_detail.setPullLoadEnabled(false);
		list_question_detail.setPullRefreshEnabled(false);
		list_question_detail.setScrollLoadEnabled(false);
		View headView = LayoutInflater.from(activity).inflate(R.layout.view_question_detail_head, null);
		mPersonDetail = (PersonDetailView) headView.findViewById(R.id.person_detail_head);
		mPersonDetail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mUesr != null) {
					CommonUtility.toPersonHomeActivity(activity, mUesr);
				}

			}
		});
		mGuanzhu = (Button) headView.findViewById(R.id.guanzhu);
		mGuanzhu.setOnClickListener(this);
		footView = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.view_search_more_question_detail,
				null);
		// Added before setAdapter below, because older platform versions reject headers added
		// after an adapter is set.
		list_question_detail.getListView().addHeaderView(headView);
		img_loading = (ImageView) footView.findViewById(R.id.img_loading);
		btn_load_more_question_detail = (Button) footView.findViewById(R.id.btn_load_more_question_detail);
		ll_buliang_guominshi = (LinearLayout) headView.findViewById(R.id.ll_buliang_guominshi);
		OTabNew tab = findViewById(R.id.tab, OTabNew.class);
		tab.setVisibility(View.GONE);

		// 请求参数
		params.put("api", "Question.GetList");
		params.put("pageSize", 10);
		params.put("token", GlobalSettings.sToken);

		try {
			if (isViewProfile) {
				// In profile mode the extra is the user JSON itself. A parse failure is printed,
				// leaves user null, and later reads of user fail inside their own try blocks.
				user = new JSONObject(getIntent().getStringExtra("identity_key"));
				setNavTitle(user.getString("Name"));
			} else {
				setNavTitle("问题详情");
				question = new JSONObject(getIntent().getStringExtra("identity_key"));
				// 把问题转换成Answer
				mAnsewer = JsonUtil.convertFromObject(question, QuestionAnswer.class);
				user = question.getJSONObject("Patient_User");
				// 把user 转换为 User
				mUesr = JsonUtil.convertFromObject(user, User.class);
			}
			params.put("uid", user.getString("Uid"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The question path shows the parsed question at once as the only row. Profile mode
		// instead triggers the footer button to start a load.
		if (!CommonUtility.isNull(question)) {
			array.add(mAnsewer);
		} else {
			btn_load_more_question_detail.performClick();
		}

		adapter = new QuestionDetailAdapter();
		adapter.setActivity(this);
		adapter.setDataProvider(array);
		list_question_detail.setAdapter(adapter);
		// Blocks focusable views inside rows from taking focus, so taps reach the list rows.
		list_question_detail.getListView().setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

		text_job = (TextView) headView.findViewById(R.id.text_job);
		text_guominshi = (TextView) headView.findViewById(R.id.text_guominshi);
		text_bingshi = (TextView) headView.findViewById(R.id.text_bingshi);
		img_patient_icon = (OImageView) headView.findViewById(R.id.img_patient_icon);
		text_patient_name = (TextView) headView.findViewById(R.id.text_patient_name);
		text_patient_name.setVisibility(View.GONE);
		ll_yaowuguomin = (LinearLayout) headView.findViewById(R.id.ll_yaowuguomin);
		ll_bingshi = (LinearLayout) headView.findViewById(R.id.ll_bingshi);

		// Must run after the header views above are found, since it writes into them.
		loadUserInfo();
		try {
			if (!CommonUtility.isNull(GlobalSettings.sUser)) {
				// The follow check runs only when someone is signed in and the header shows a
				// different user; otherwise the button keeps its layout text.
				if (GlobalSettings.sUser.Uid.longValue() != user.getInt("Uid")) {

					RequestTaskIntercept.requestIntercept(activity, "mf_test/handler.aspx", new RequestHandler(
							activity, new HandlerCallback() {

								@Override
								public void callback(Object o) {
									if (!CommonUtility.isNull(o)) {
										JSONObject object = (JSONObject) o;
										if (CommonUtility.response200(object)) {
											try {
												// This local shadows the array field; a non-empty
												// Res means the follow relation already exists.
												JSONArray array = object.getJSONArray("Res");
												if (array.length() > 0) {
													mGuanzhu.setText("取消关注");
												} else {
													mGuanzhu.setText("关注");
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}

								}
							}), false,
							CommonUtility.params(new String[] { "api", "uids", "token" }, new String[] {
									"Follow.Check", user.getString("Uid"), GlobalSettings.sToken }));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Both receivers are registered here and unregistered in onDestroy. The first swaps in an
		// updated answer, and the second closes this screen.
		// RECEIVER_NOT_EXPORTED exists from API 33 and limits delivery to broadcasts sent by this
		// app. Older versions use the unflagged overload.
		IntentFilter filter = new IntentFilter("com.mivatec.skin.commnet.receiver");
		IntentFilter closerFilter = new IntentFilter("com.mivatec.skin.activity.close.receiver");
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
			registerReceiver(closeReceiver, closerFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
			registerReceiver(closeReceiver, closerFilter);
		}
		getQuestionAnswer();

	}

	/**
	 * Re-fetches the current question by its Qid so the single row reflects server data. On
	 * success the whole list is replaced by the first returned item. A null or empty Res keeps the
	 * parsed question that onCreate added.
	 */
	public void getQuestionAnswer() {
		QuestionGetTask task = new QuestionGetTask();
		QuestionGetTask.QuestionGetRequest req = new QuestionGetTask.QuestionGetRequest();
		req.qids = new ArrayList<Long>();
		// Without a parsed question there is nothing to fetch. In profile mode mAnsewer is never
		// set, so the screen stays open; on the question path it closes.
		if (mAnsewer == null) {
			if (!isViewProfile) {
				this.finish();
			}
			return;
		}
		req.qids.add(mAnsewer.Qid);
		req.token = GlobalSettings.sToken;
		req.appname = GlobalSettings.APP_NAME;

		task.setRequest(req);
		task.addListener(new NetTaskListener<QuestionGetTask.QuestionGetRequest, QuestionGetTask.QuestionGetResponse>() {

			@Override
			public void onComplete(INetTask<QuestionGetTask.QuestionGetRequest, QuestionGetTask.QuestionGetResponse> task,
					QuestionGetTask.QuestionGetResponse response) {
				if (response != null && response.Res != null) {
					if (response.Res.size() > 0) {
						array.clear();
						array.add(response.Res.get(0));
						adapter.notifyDataSetChanged();
					}
				}

			}

			@Override
			public void onException(INetTask<QuestionGetTask.QuestionGetRequest, QuestionGetTask.QuestionGetResponse> task,
					Exception e) {
				e.printStackTrace();
			}
		});
		this.add(task);
	}

	/**
	 * Requests the page starting at start_qid for the shown user. On ResultCode 200 the footer
	 * state depends on the row count: 7 rows marks no more data and greys the button, while 10 or
	 * more keeps it clickable in blue. Any other code shows the server-unavailable toast, and a
	 * null response changes nothing.
	 */
	public void loadData(boolean isShowDialog) {
		img_loading.setVisibility(View.VISIBLE);
		params.put("startQid", this.start_qid);
		try {
			QuestionGetListTask task = new QuestionGetListTask();
			QuestionGetListTask.QuestionGetListRequest req = new QuestionGetListTask.QuestionGetListRequest();
			req.startQid = this.start_qid;
			// A user without Uid throws JSONException, caught at the end of this method, so no
			// request is sent.
			req.uid = user.getLong("Uid");
			task.setRequest(req);
			task.addListener(new NetTaskListener<QuestionGetListTask.QuestionGetListRequest, QuestionGetListTask.QuestionGetListResponse>() {

				@Override
				public void onException(
						INetTask<QuestionGetListTask.QuestionGetListRequest, QuestionGetListTask.QuestionGetListResponse> task,
						Exception e) {
				}

				@Override
				public void onComplete(
						INetTask<QuestionGetListTask.QuestionGetListRequest, QuestionGetListTask.QuestionGetListResponse> task,
						QuestionGetListTask.QuestionGetListResponse response) {
					// The loading indicator is hidden as soon as a response arrives, whether or
					// not its code is 200.
					list_question_detail.doComplete();
					img_loading.setVisibility(View.GONE);
					boolean z = CommonUtility.isNull(response);
					try {
						if (!z) {
							if (response.ResultCode == 200) {

								// Only profile mode takes the returned rows. In question mode the
								// response only updates the footer and the cursor.
								if (isViewProfile) {
									array.clear();
									array.addAll(response.Res.Questions);
								}

								if (array.size() > 0) {
									if (array.size() < 10) {
										list_question_detail.setHasMoreData(false);
										btn_load_more_question_detail.setClickable(false);
										btn_load_more_question_detail.setText("没有更多问题了");
										btn_load_more_question_detail.setTextColor(Color.GRAY);
									} else {
										list_question_detail.setHasMoreData(true);
										btn_load_more_question_detail.setClickable(true);
										btn_load_more_question_detail.setTextColor(getResources().getColor(
												R.color.border_blue));
									}
								} else {
									list_question_detail.setHasMoreData(false);
									btn_load_more_question_detail.setClickable(false);
									btn_load_more_question_detail.setText("没有更多问题了");

								}

								if (array.size() > 0) {
									start_qid = array.get(array.size() - 1).Qid;
								}

								// The adapter is normally created in onCreate, which runs before
								// onResume, so this branch usually just notifies.
								if (CommonUtility.isNull(adapter)) {
									adapter = new QuestionDetailAdapter();
									adapter.setDataProvider(array);
									list_question_detail.setAdapter(adapter);
								} else {
									adapter.notifyDataSetChanged();
								}
							} else {
								CommonUtility.toast(activity, R.string.server_unavailable);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			});
			this.add(task);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Runs on first display and on every return to this screen, so the list reloads each time.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		loadData(false);
	}

	/**
	 * 加载病人信息
	 */
	void loadUserInfo() {
		try {

			mUser = JsonUtil.convertFromObject(user, User.class);
			if (mUser.Uid.longValue() == GlobalSettings.sUid) {
				text_patient_name.setText(user.getString("Name"));
			}
			String imgurl = mUser.Pic;
			if (!imgurl.contains(GlobalSettings.HTTP)) {
				imgurl = "http://www.pics.example/mfpic/" + mUser.Pic + "_src.jpg";
			}
			mPersonDetail.setMessage(mUser, mBitmapUtils, imgurl);

			if (CommonUtility.isNull(user.getString("Job"))) {
				text_job.setVisibility(View.GONE);
			} else {
				text_job.setText(user.getString("Job"));
			}
			String guominshi = CommonUtility.convertJSONArray2String(user.getJSONArray("DrugAllergen"), ",");
			if (CommonUtility.isNull(guominshi)) {
				ll_yaowuguomin.setVisibility(View.GONE);
			} else {
				text_guominshi.setText(guominshi);
			}

			String bingshi = CommonUtility.convertJSONArray2String(user.getJSONArray("MedicalHistory"), ",");
			if (CommonUtility.isNull(bingshi)) {
				ll_bingshi.setVisibility(View.GONE);
			} else {
				text_bingshi.setText(bingshi);
			}

			// When both detail rows are hidden, their shared container is hidden too, so no empty
			// section is left.
			if (ll_yaowuguomin.getVisibility() == View.GONE && ll_bingshi.getVisibility() == View.GONE) {
				ll_buliang_guominshi.setVisibility(View.GONE);
			}

			// The patient icon is shown only to doctors or when the header shows the signed-in
			// user.
			if (CommonUtility.isDoctor() || (null != user && user.getString("Uid").equals(GlobalSettings.sUser.Uid + ""))) {
				img_patient_icon.setVisibility(View.VISIBLE);
				imgurl = user.getString("Pic");
				if (!imgurl.contains(GlobalSettings.HTTP)) {
					imgurl = "http://www.pics.example/mfpic/" + user.getString("Pic") + Constant.IMG_TH;
				}
				CommonUtility.displayHeadImage(img_patient_icon, mBitmapUtils, imgurl, getResources(),
						user.getInt("Sex"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the cursor and rows so the next load starts again from the first page.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		this.start_qid = null;
		array.clear();
		this.loadData(false);
	}

	BroadcastReceiver closeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			QuestionDetailActivity.this.finish();
		}
	};

	/**
	 * Continues from the current start_qid, the last Qid of the previous load.
	 */
	@Override
	public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
		this.loadData(false);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_load_more_question_detail:
			// The footer button stays disabled and grey until a loadData response with 10 or more
			// rows makes it clickable again.
			v.setClickable(false);
			btn_load_more_question_detail.setTextColor(Color.GRAY);
			loadData(false);
			break;
		case R.id.text_right:
			share();
			break;
		case R.id.guanzhu:
			final TextView tv = (TextView) v;
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("api", "Follow.Set");
			params.put("token", GlobalSettings.sToken);
			// The current label decides the request: "取消关注" sends a cancel, any other text sends
			// an add.
			final boolean isGuanzhu = tv.getText().toString().equals("取消关注");
			try {
				params.put("uids", user.getString("Uid"));
			} catch (Exception e) {
				e.printStackTrace();
			}

			FollowSetTask task = new FollowSetTask();
			FollowSetTask.FollowSetRequest req = new FollowSetTask.FollowSetRequest();
			if (!isGuanzhu) {
				req.method = "add";
			} else {
				req.method = "cancle";
			}
			req.token = GlobalSettings.sToken;
			try {
				ArrayList<Long> uids = new ArrayList<Long>();
				// If Uid is missing, req.uids is left unset and the request still goes out.
				uids.add(user.getLong("Uid"));
				req.uids = uids;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			task.setRequest(req);
			task.addListener(new NetTaskListener<FollowSetTask.FollowSetRequest, FollowSetTask.FollowSetResponse>() {

				@Override
				public void onComplete(INetTask<FollowSetTask.FollowSetRequest, FollowSetTask.FollowSetResponse> task,
						FollowSetTask.FollowSetResponse response) {
					if (!CommonUtility.isNull(response)) {
						if (response.ResultCode == 200) {
							CommonUtility.toast(activity, "关注患者成功");
							// The label flips only on ResultCode 200, so a failed request leaves
							// the displayed state as it was.
							if (!isGuanzhu) {
								mGuanzhu.setText("取消关注");
							} else {
								mGuanzhu.setText("关注");
							}

						} else {
							CommonUtility.toast(activity, "关注失败");
						}
					}

				}

				@Override
				public void onException(INetTask<FollowSetTask.FollowSetRequest, FollowSetTask.FollowSetResponse> task,
						Exception e) {
				}
			});
			add(task);
			break;

		default:
			break;
		}

	}

	/**
	 * 分享
	 */
	private void share() {
		// Signed-in users share a URL built from the question's Qid together with its Content.
		// Everyone else is sent to LoginActivity. In profile mode mAnsewer is null, so the
		// exception is caught and printed and nothing is shared.
		if (!CommonUtility.isNull(GlobalSettings.sUser)) {// 已经登录
			try {
				// 分享地址
				String url = "http://www.share.example/WeChat/MenuData/questionInfo/qid/" + mAnsewer.Question.Qid;
				StringBuilder sbBuweiZhengzhuang = new StringBuilder();
				// 获取部位
				StringBuilder sb = new StringBuilder();
				for (String str : mAnsewer.Question.Part) {
					sb.append(str).append(",");
				}
				if (sb.length() > 1) {
					sbBuweiZhengzhuang.append(sb.replace(sb.length() - 1, sb.length(), ",").toString());
				}
				// 获取症状
				StringBuilder sbs = new StringBuilder();
				for (String str : mAnsewer.Question.Symptom) {
					sbs.append(str).append(",");
				}
				String symptom = "";
				if (sbs.length() > 1) {
					symptom = sbs.replace(sbs.length() - 1, sbs.length(), ",").toString();
				}
				// 拼接部位和症状
				if (sb.length() > 1) {
					sbBuweiZhengzhuang.append("  |  ").append(symptom);
				}
				ShareUtil.share(activity, url, mAnsewer.Question.Content, "", null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			activity.startActivity(new Intent(activity, LoginActivity.class));
		}
	}

	/**
	 * Intents delivered to an existing instance are ignored, so the screen keeps the question it
	 * was created with.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		CommonUtility.unRegisteReciver(activity, receiver);

		CommonUtility.unRegisteReciver(activity, closeReceiver);
	}

}
