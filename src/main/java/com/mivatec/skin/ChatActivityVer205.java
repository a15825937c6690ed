/*
 * Shows one conversation thread, identified by the uid and qid extras, as a pull-to-refresh list.
 * History is read first from a local cache row keyed by uid plus the signed-in user's id. When
 * that yields nothing, it is fetched from the chat-history task, filtered by type code on a worker
 * thread, and handed to imgHandle message 0 for display. The static recordArray holds the whole
 * history and the static currentItem holds the rows shown; pulling down copies further
 * addCount-sized slices from one to the other. send(), the broadcast receiver and the auto-reply
 * path each put a JSON entry at index 0 of currentItem and rewrite the cache. ChatAdapter draws
 * index 0 as the bottom row and plays voice clips through the shared static MediaPlayer.
 */
package com.mivatec.skin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.o.app.json.JsonDate;
import cn.o.app.json.JsonUtil;
import cn.o.app.media.PickPhotoTask;
import cn.o.app.media.TakePhotoTask;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.o.app.ui.OActionSheet;
import cn.o.app.ui.OImageView;
import cn.o.app.ui.photo.PhotoExtra;
import cn.o.app.util.OUtil;
import cn.weldevel.R;

import com.soltazo.common.adapter.BaseListAdapter;
import com.soltazo.common.connection.ConnectionCommon;
import com.soltazo.common.connection.remotefile.RemoteImageDownloader;
import com.soltazo.common.handler.ImageHandler;
import com.soltazo.common.handler.RequestHandler;
import com.soltazo.common.handler.callback.HandlerCallback;
import com.soltazo.common.handler.callback.ImageHandlerCallback;
import com.soltazo.common.pullrefresh.PullToRefreshBase;
import com.soltazo.common.pullrefresh.PullToRefreshListView;
import com.soltazo.common.utils.CacheCommon;
import com.soltazo.common.utils.DeviceUtility;
import com.soltazo.common.utils.RecordingUtil;
import com.lidroid.xutils.BitmapUtils;
import com.mivatec.skin.constant.Constant;
import com.mivatec.skin.intercept.RequestTaskIntercept;
import com.mivatec.skin.net.QuestionGetTask;
import com.mivatec.skin.net.RelationshipGetTask;
import com.mivatec.skin.net.UserGetChatHistoryTask;
import com.mivatec.skin.net.entity.QuestionAnswer;
import com.mivatec.skin.net.entity.Session;
import com.mivatec.skin.net.entity.UserWrapper;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.util.KeyValueUtil;
import com.mivatec.skin.util.LastChatComparator;
import com.mivatec.skin.utils.CacheChatData;
import com.mivatec.skin.utils.CommonUtility;
import com.mivatec.skin.utils.RemoteVoiceDownloader;
import com.mivatec.skin.vo.ChatVo;
import com.mivatec.skin.vo.TipMessageVo;

import java.io.File;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天页面：请求网络获取聊天记录，并对数据库进行存取操作
 */
public class ChatActivityVer205 extends BasicActivity implements PullToRefreshBase.OnRefreshListener<ListView>
{
	private static String TAG = "testchatdata";
	private Button btn_more, btn_send, btn_voice, btn_keyboard;
	private String qid;// 问答id
	private String uid;// 医生id
	private EditText edit_sendmessage;
	/**
	 * Full history for the open conversation. It is static, so every instance shares it; onDestroy
	 * clears it and sets it to null only when it is non-empty.
	 */
	private static ArrayList<Object> recordArray;

	private ImageView img_recording_anim;
	private Dialog dialog;
	private PullToRefreshListView list_chat;
	private TextView btn_press_to_voice,mSuiFang;
	private RelativeLayout ll_cancel_tip, ll_time_too_short,rl_input;
	private LinearLayout ll_recording;
	RecordingUtil recordUtil;
	/**
	 * IS_RSAcceptMSG starts at 1 and is replaced in onCreate by the integer parsed from the extra
	 * of the same name.
	 */
	private int voiceValue,IS_RSAcceptMSG=1,isComment = 0; // voiceValue：录音音量
	/**
	 * Set on the first ACTION_DOWN inside the voice button and cleared on ACTION_UP, so a second
	 * recording cannot start while the finger is still down.
	 */
	private boolean isClick;
	/**
	 * Static so the static ChatAdapter can read the counterpart's picture and name when it builds
	 * rows.
	 */
	private static String doctorPic; // 好友的pic
	private static String doctorName; // 好友的昵称
	/**
	 * Stays 0 while only part of the first page exists; set to addCount when history had at least
	 * addCount entries. onPullDownToRefresh loads more only when this is non-zero.
	 */
	private int mStartCount = 0; // 数据查询起始页
	private ChatAdapter chatAdapter; // 聊天适配器
	/**
	 * Rows the adapter displays, shared statically with ChatAdapter. Entries added by sending or
	 * receiving go in at index 0, which getView draws as the last row.
	 */
	private static ArrayList<Object> currentItem = new ArrayList<Object>();
	/**
	 * Set before the welcome auto-reply so ziDongshengchengObject records sendTime; onStop resets
	 * it.
	 */
	private boolean isSend = false; // 标识问答消息是否是第一条被发布
	private String sendTime; // 问答消息发布时间
	/**
	 * One player shared by the activity (stopped in onPause) and the adapter (started on a tap,
	 * released on completion).
	 */
	private static MediaPlayer mp = null;
	/**
	 * Question JSON stored by getQuestionInfo; the adapter reads it when a 2003 message is tapped
	 * and then sets it to null.
	 */
	private static String all;
	private LastChatComparator smort;
	private JsonDate sendDate = new JsonDate();
	UserWrapper mUserWrapper;

	/*
	 * 网络请求信息体
	 */
	HashMap<String, Object> params_record = new HashMap<String, Object>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_ver205);

		// init() runs before the extras check, so it runs even when the activity is about to
		// finish.
		Bundle bundle = getIntent().getExtras();
		init();
		if (bundle == null)
		{
			toast("数据错误");
			finish();
		}
		else
		{
			qid = bundle.getString("qid");
			uid = bundle.getString("uid");
			doctorName = bundle.getString("name");
			setNavTitle(doctorName);
			// Integer.valueOf throws NumberFormatException if the extra is absent or not numeric.
			IS_RSAcceptMSG = Integer.valueOf(bundle.getString("IS_RSAcceptMSG"));
			doctorPic = bundle.getString("patientPic");
		}

		// 聊天消息广播
		IntentFilter itFilter = new IntentFilter("com.mivatec.skin.chating.receiver");
		// RECEIVER_NOT_EXPORTED exists from API 33 and limits delivery to broadcasts sent by this
		// app. Older versions use the unflagged overload.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, itFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, itFilter);
		}

		// The views and an adapter over the current currentItem list exist before the cache load,
		// so the entries the cache adds land in the list the adapter already holds.
		initView();

		// getDBDataByQid returns true only if the cache gave at least one row with a CreateTime.
		// Otherwise the list shows empty state 0 and history is requested from the network.
		if (!getDBDataByQid(uid))
		{
			list_chat.setContextEmptyType(true, 0);
			getUidSessionData(uid);
		}

	}

	private void initView()
	{
		list_chat = findViewById(R.id.list_session, PullToRefreshListView.class);
		edit_sendmessage = findViewById(R.id.edit_sendmessage, EditText.class);
		btn_more = findViewById(R.id.btn_more, Button.class);
		btn_send = findViewById(R.id.btn_send, Button.class);
		btn_keyboard = findViewById(R.id.btn_keyboard, Button.class);
		btn_press_to_voice = findViewById(R.id.btn_press_to_voice, TextView.class);
		btn_voice = findViewById(R.id.btn_voice, Button.class);
		rl_input = findViewById(R.id.rl_input, RelativeLayout.class);
		mSuiFang = findViewById(R.id.qi_dong_sui_fang, TextView.class);

		list_chat.setPullRefreshEnabled(true);
		list_chat.setOnRefreshListener(this);

		/*
		 * 设置适配器
		 */
		if (chatAdapter == null)
		{
			// currentItem can be null here when an earlier instance's onDestroy nulled the static
			// list.
			if (currentItem == null)
			{
				currentItem = new ArrayList<Object>();
			}
			chatAdapter = new ChatAdapter(activity, currentItem);
			list_chat.setAdapter(chatAdapter);
		}

		initParams();

		// Returns false, so this listener consumes nothing; recording is driven from the
		// activity's onTouchEvent.
		btn_press_to_voice.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{

				return false;
			}
		});

		edit_sendmessage.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			// With text present the send button replaces the more button. Clearing the field after
			// sending switches them back.
			@Override
			public void afterTextChanged(Editable s)
			{
				if (!CommonUtility.isNull(s))
				{
					btn_send.setVisibility(View.VISIBLE);
					btn_more.setVisibility(View.GONE);
				}
				else
				{
					btn_send.setVisibility(View.GONE);
					btn_more.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Called from initView after onCreate has read qid and uid, so these values are the ones from
	 * the intent.
	 */
	private void initParams()
	{
		params_record.put("qid", qid);
		params_record.put("token", GlobalSettings.sToken);
		params_record.put("api", "Dialog.Send");
		params_record.put("Uid", uid);
		params_record.put("appname", GlobalSettings.APP_NAME);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		if (isSend)
		{
			isSend = false;
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// A uid of "0" is the session that gets the automatic welcome message in imgHandle. Here
		// it hides voice input and clears the right nav button.
		if (uid.equals("0"))
		{
			if (btn_voice != null)
			{
				btn_voice.setVisibility(View.GONE);
			}
			setNavRightBtn("");
		}
		list_chat.setSelected(130);
		// Both lookups run on every start, so the input state and the stored question JSON are
		// refreshed each time the screen returns.
		getUserWrapper();
		getQuestionInfo();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Clearing static lists affects any other live instance. A list that is already empty
		// stays non-null.
		if (recordArray != null && !recordArray.isEmpty())
		{
			recordArray.clear();
			recordArray = null;
		}

		if (currentItem != null && !currentItem.isEmpty())
		{
			currentItem.clear();
			currentItem = null;
		}
		if (receiver != null)
			CommonUtility.unRegisteReciver((Activity) getContext(), receiver);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Read state is saved before playback stops. Only a player that is currently playing is
		// stopped and released, and any exception from that is ignored.
		updateReadSate();
		try
		{
			if (mp != null && mp.isPlaying())
			{
				mp.stop();
				mp.release();
				mp = null;
			}
		}
		catch (Exception e)
		{
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
	{
		// Pull-down works only after a full first page was taken (mStartCount non-zero); otherwise
		// it just ends the refresh animation.
		if (mStartCount / GlobalSettings.addCount != 0)
		{
			int currentCount = currentItem.size();
			// mStartCount is not advanced here, so each pull compares against the same bound of
			// two pages. For example, with addCount 20, mStartCount 20, 20 rows shown and 50 in
			// history, 40 < 50, so indexes 20 to 39 are copied. The next pull starts at 40, the
			// test still passes, indexes 40 to 49 are copied, and 50 to 59 only call doComplete.
			if ((mStartCount / GlobalSettings.addCount + 1) * GlobalSettings.addCount < recordArray.size())
			{
				for (int i = currentCount; i < (GlobalSettings.addCount + currentCount); i++)
				{
					if (i < recordArray.size())
					{
						currentItem.add(recordArray.get(i));
					}
					else
					{
						list_chat.doComplete();
					}
				}
			}
			else
			{
				// History is at most two pages long: copy everything from the current count to the
				// end, e.g. indexes 20 to 29 of 30.
				for (int i = currentCount; i < recordArray.size(); i++)
				{
					currentItem.add(recordArray.get(i));
				}
			}
			list_chat.doComplete();
			// The adapter is told of the new rows only when history is non-empty.
			if (!recordArray.isEmpty())
				chatAdapter.notifyUpdate(currentItem);
		}
		else
		{
			list_chat.doComplete();
		}
	}

	@Override
	public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView)
	{

	}

	/**
	 * 简介：从Cache库里面取对话的数据
	 * @param qid 问题id
	 */
	private boolean getDBDataByQid(String qid)
	{
		// The key is built from the uid field and GlobalSettings.sUid, the same key that put2Cache
		// writes. Only the first cache row is read.
		ArrayList<CacheCommon> caches = dbUtil.queryCache("ChatActivity", uid + GlobalSettings.sUid);
		if (caches.size() > 0)
		{
			String datas = caches.get(0).data;
			try
			{
				JSONArray arrays = new JSONArray(datas);
				if (recordArray == null)
				{
					recordArray = new ArrayList<Object>();
				}
				// Appends to recordArray rather than replacing it, so entries already in the
				// static list stay.
				CommonUtility.putAll(recordArray, arrays);

				if (smort == null)
				{
					smort = new LastChatComparator();
				}
				// History is ordered by LastChatComparator before the first page is taken, so the
				// page depends on that order.
				Collections.sort(recordArray, smort);

				if (currentItem == null)
				{
					currentItem = new ArrayList<Object>();
				}
				// Fewer than addCount entries: every entry with a CreateTime is shown. Otherwise
				// only the first addCount indexes are checked, so a page can hold fewer rows when
				// some lack CreateTime.
				if (recordArray.size() < GlobalSettings.addCount)
				{
					for (int i = 0; i < recordArray.size(); i++)
					{
						JSONObject item = new JSONObject(recordArray.get(i).toString());
						if (item.has("CreateTime"))
						{
							currentItem.add(recordArray.get(i));
							if (item.has("usertype"))
							{
								// The value is unused, but a non-integer usertype throws
								// JSONException here, ending the loop through the catch with
								// false.
								item.getInt("usertype");
							}
						}
					}
				}
				else
				{
					for (int i = 0; i < GlobalSettings.addCount; i++)
					{

						JSONObject item = new JSONObject(recordArray.get(i).toString());
						if (item.has("CreateTime"))
						{
							currentItem.add(recordArray.get(i));
							if (item.has("usertype"))
							{
								item.getInt("usertype");
							}
						}
					}
					mStartCount = GlobalSettings.addCount;
				}
				// True means rows are on screen; false makes onCreate fall back to the network.
				return currentItem.size() > 0;
			}
			catch (Exception e)
			{
				// Any parse failure returns false, but rows already added to currentItem stay
				// there.
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * 简介：向后台获取该用户的聊天记录
	 * @param uid User ID
	 */
	private void getUidSessionData(String uid)
	{

		UserGetChatHistoryTask task = new UserGetChatHistoryTask();
		UserGetChatHistoryTask.UserGetChatDataReqeust req = new UserGetChatHistoryTask.UserGetChatDataReqeust();
		req.token = GlobalSettings.sToken;
		req.uid = uid;
		task.setRequest(req);
		add(task);
		task.addListener(new NetTaskListener<UserGetChatHistoryTask.UserGetChatDataReqeust, UserGetChatHistoryTask.UserGetChatDataResponse>()
		{
			@Override
			public void onException(INetTask<UserGetChatHistoryTask.UserGetChatDataReqeust, UserGetChatHistoryTask.UserGetChatDataResponse> task, Exception e)
			{
				// The empty view switches to error type 2 only when a history list exists and is
				// empty; shown rows are left alone.
				if (ChatActivityVer205.recordArray != null && ChatActivityVer205.recordArray.isEmpty() && ChatActivityVer205.this.list_chat != null)
				{
					ChatActivityVer205.this.list_chat.setContextEmptyType(true, 2);
				}
			}

			@Override
			public void onComplete(INetTask<UserGetChatHistoryTask.UserGetChatDataReqeust, UserGetChatHistoryTask.UserGetChatDataResponse> task, final UserGetChatHistoryTask.UserGetChatDataResponse response)
			{
				// A non-200 result shows empty state 3 and leaves recordArray untouched.
				if (response.ResultCode != 200)
				{
					if (ChatActivityVer205.this.list_chat != null)
					{
						ChatActivityVer205.this.list_chat.setContextEmptyType(true, 3);
					}
					return;
				}
				// Parsing and database writes run on a new thread, which touches the static
				// recordArray; the UI is updated only through imgHandle message 0, which runs on
				// the handler's thread.
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						if (ChatActivityVer205.recordArray == null)
						{
							ChatActivityVer205.recordArray = new ArrayList<Object>();
						}
						// Network results replace whatever history the list held.
						if (!ChatActivityVer205.recordArray.isEmpty())
						{
							ChatActivityVer205.recordArray.clear();
						}

						// Without dbUtil nothing is parsed and message 0 is never sent, so the
						// list keeps its empty state.
						if (ChatActivityVer205.dbUtil != null)
						{
							for (int i = 0; i < response.Res.size(); i++)
							{
								JSONObject item = response.Res.get(i);

								try
								{
									// These reads check that the keys exist; a missing id,
									// Is_Received or Content throws JSONException and skips only
									// this item.
									item.getString("id");
									item.getString("Is_Received");
									JSONArray array = new JSONArray(item.getString("Content"));

									// Content is itself a JSON array of key/value entries; the
									// Value of its Type entry selects what happens to the item.
									int dataCode = KeyValueUtil.get(array, "Type").getInt("Value");
									// Notification codes go to the TipMessageVo table already
									// marked read (readState 1). mId is empty when the item has no
									// question.qid entry.
									if (dataCode == 2001 || dataCode == 2003 || dataCode == 2004 || dataCode == 104)
									{
										new TipMessageVo();
										ContentValues values = new ContentValues();
										if (KeyValueUtil.get(array, "question.qid") != null)
											values.put("mId", KeyValueUtil.get(array, "question.qid").getString("Value"));
										else
										{
											values.put("mId", "");
										}
										String CreateTime = item.getString("CreateTime");
										values.put("message", KeyValueUtil.get(array, "content").getString("Value"));
										values.put("time", CreateTime);
										values.put("messageType", dataCode);
										values.put("readState", 1);
										values.put("title", KeyValueUtil.get(array, "Title").getString("Value"));
										dbUtil.insert(TipMessageVo.class.getSimpleName(), values);
									}

									// Chat codes 3000 and 3999 become rows. The inner content
									// Value is parsed as JSON, tagged with its code and readState
									// true, then inserted at index 0. Server items a, b, c
									// therefore end up as c, b, a.
									if (dataCode == 3000 || dataCode == 3999)
									{
										if (ChatActivityVer205.recordArray == null)
										{
											ChatActivityVer205.recordArray = new ArrayList<Object>();
										}
										item.getString("CreateTime");
										JSONObject object;
										try
										{
											object = new JSONObject(KeyValueUtil.get(array, "content").getString("Value"));
											object.put("usertype", dataCode);
											object.put("readState", true);
											ChatActivityVer205.recordArray.add(0, object);
										}
										catch (Exception e)
										{
											e.printStackTrace();
										}
									}

									// Codes 2001 and 2004, already stored as tips above, also
									// append the question object that CacheChatData builds for the
									// question id.
									if (dataCode == 2001 || dataCode == 2004)
									{
										CacheChatData uitil = new CacheChatData();
										ChatActivityVer205.recordArray.add(uitil.getDataByQidReturnObject(ChatActivityVer205.this, KeyValueUtil.get(array, "question.qid").getString("Value"), dataCode + ""));
									}

								}
								catch (JSONException e)
								{
									e.printStackTrace();
								}
							}

							// The cache is written before the UI message, so a later cache read
							// sees the same list that message 0 pages.
							ChatActivityVer205.put2Cache(ChatActivityVer205.recordArray, ChatActivityVer205.this.uid + GlobalSettings.sUid);
							ChatActivityVer205.this.imgHandle.sendEmptyMessage(0);
						}
					}
				}).start();

			}
		});

	}

	@Override
	public void onClick(View view)
	{
		// super.onClick runs first so the base activity can handle its own views before the ids
		// below are checked.
		super.onClick(view);

		int i = view.getId();
		if (i == R.id.btn_more)
		{
			onClickMore();
		}
		else if (i == R.id.btn_send)
		{
			String content = edit_sendmessage.getText().toString();
			if (!CommonUtility.isNull(content))
			{
				ChatVo vo = new ChatVo();
				if (mUserWrapper != null && mUserWrapper.RelationShip != null)
				{
					if (mUserWrapper.RelationShip.IS_RSAcceptMSG == 0 && mUserWrapper.RelationShip.Is_Follow_Able == 1)
					{
						vo.content = content;
					}
					else
					{
						vo.content = content;
					}
				}
				else
				{
					vo.content = content;
				}

				// Content types used by send(): 1 text, 2 image path, 3 voice file.
				vo.contentType = 1;
				send(vo);
				// Clearing the text fires afterTextChanged, which brings the more button back.
				edit_sendmessage.setText(null);
			}
			else
			{
				CommonUtility.toast(activity, "发送内容不能为空");
			}
		}
		else if (i == R.id.btn_voice)
		{
			// Switches to press-to-talk mode; the keyboard is hidden because the text field is
			// gone.
			edit_sendmessage.setVisibility(View.GONE);
			btn_voice.setVisibility(View.GONE);
			btn_keyboard.setVisibility(View.VISIBLE);
			btn_press_to_voice.setVisibility(View.VISIBLE);
			CommonUtility.hideKeyboard(activity, view);
		}
		else if (i == R.id.btn_keyboard)
		{
			edit_sendmessage.setVisibility(View.VISIBLE);
			btn_voice.setVisibility(View.VISIBLE);
			btn_keyboard.setVisibility(View.GONE);
			btn_press_to_voice.setVisibility(View.GONE);
		}
	}

	/**
	 * 指定用户聊天记录入库
	 * @param data 聊天记录
	 * @param uid 缓存键
	 */
	public static void put2Cache(final ArrayList<Object> data, String uid)
	{
		// Saves only a non-empty list and only when dbUtil exists, so an empty list never
		// overwrites a stored conversation.
		if (!CommonUtility.isNull(data) && ChatActivityVer205.dbUtil != null && data.size() > 0)
		{
			ChatActivityVer205.dbUtil.saveOrUpdate("ChatActivity", data, uid);
		}
	}

	/**
	 * 简介：
	 *           加载用户信息
	 */
	private void getUserWrapper()
	{
		RelationshipGetTask task = new RelationshipGetTask();
		RelationshipGetTask.RelationshipGetRequest req = new RelationshipGetTask.RelationshipGetRequest();
		req.appname = GlobalSettings.APP_NAME;
		req.token = GlobalSettings.sToken;
		req.rsuids = new ArrayList<Long>();
		// Long.valueOf throws NumberFormatException if uid is not numeric.
		req.rsuids.add(Long.valueOf(uid));
		task.setRequest(req);
		task.addListener(new NetTaskListener<RelationshipGetTask.RelationshipGetRequest, RelationshipGetTask.RelationshipGetResponse>()
		{
			@Override
			public void onException(INetTask<RelationshipGetTask.RelationshipGetRequest, RelationshipGetTask.RelationshipGetResponse> task, Exception e)
			{
			}

			@Override
			public void onComplete(INetTask<RelationshipGetTask.RelationshipGetRequest, RelationshipGetTask.RelationshipGetResponse> task, RelationshipGetTask.RelationshipGetResponse response)
			{
				if (response != null && response.ResultCode == 200)
				{
					if (response.Res.Users.size() > 0)
					{
						mUserWrapper = response.Res.Users.get(0);
						// Only the first returned user is used. Input is replaced by the follow-up
						// view when the user does not follow, does not accept messages and the
						// question status is 3; any other state shows the input.
						if (mUserWrapper.RelationShip.Is_Follow == 0 && mUserWrapper.RelationShip.IS_RSAcceptMSG == 0 && mUserWrapper.QuestionSearch.Status == 3)
						{
							rl_input.setVisibility(View.GONE);
							mSuiFang.setVisibility(View.VISIBLE);
						}
						else
						{
							rl_input.setVisibility(View.VISIBLE);
							mSuiFang.setVisibility(View.GONE);
						}
					}
				}

			}
		});
		add(task);

	}

	/**
	 * 简介：获取问题信息
	 */
	private void getQuestionInfo()
	{
		QuestionGetTask task = new QuestionGetTask();
		QuestionGetTask.QuestionGetRequest req = new QuestionGetTask.QuestionGetRequest();
		req.qids = new ArrayList<Long>();
		req.qids.add(Long.valueOf(qid));
		req.token = GlobalSettings.sToken;
		task.addListener(new NetTaskListener<QuestionGetTask.QuestionGetRequest, QuestionGetTask.QuestionGetResponse>()
		{

			@Override
			public void onException(INetTask<QuestionGetTask.QuestionGetRequest, QuestionGetTask.QuestionGetResponse> task, Exception e)
			{
			}

			@Override
			public void onComplete(INetTask<QuestionGetTask.QuestionGetRequest, QuestionGetTask.QuestionGetResponse> task, QuestionGetTask.QuestionGetResponse response)
			{
				if (response != null && response.Res.size() > 0)
				{
					QuestionAnswer answer = response.Res.get(0);
					Intent intent = new Intent(ChatActivityVer205.this.getContext(), ChatActivityVer205.class);
					try
					{
						intent.putExtra("identity_key", JsonUtil.convert(answer).toString());
						// The converted question is kept in the static all field, which the
						// adapter reads when a 2003 message is tapped.
						ChatActivityVer205.all = JsonUtil.convert(answer);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		});
		task.setRequest(req);
		add(task);
	}

	private void onClickMore()
	{
		ArrayList<OActionSheet.OActionItem> dataProvider = new ArrayList<OActionSheet.OActionItem>();
		OActionSheet.OActionItem item = new OActionSheet.OActionItem();
		item.setText("拍照");
		dataProvider.add(item);
		OActionSheet.OActionItem item1 = new OActionSheet.OActionItem();
		item1.setText("从手机相册选择");
		dataProvider.add(item1);

		OActionSheet<OActionSheet.OActionItem> actionSheet = new OActionSheet<OActionSheet.OActionItem>(this);
		actionSheet.setCancel("取消");
		actionSheet.setDataProvider(dataProvider);
		actionSheet.show(false, true);

		actionSheet.setOnActionItemClickListener(new OActionSheet.OnActionItemClickListener<OActionSheet.OActionItem>()
		{
			@Override
			public void onItemClick(OActionSheet<OActionSheet.OActionItem> sheet, View v, int position, OActionSheet.OActionItem dataItem)
			{
				// Row 0 takes a photo (request code 2); row 1 opens the picker (request code 3)
				// after clearing the stored image paths and setting a limit of 5 images.
				if (position == 0)
				{
					TakePhotoTask task = new TakePhotoTask(ChatActivityVer205.this, 2);
					task.takePhoto();
					task.setListener(new TakePhotoTask.TakePhotoListener()
					{
						@Override
						public void onComplete(Uri uri)
						{
							onPicPhotoComplete(uri.getPath());
						}
					});
				}
				if (position == 1)
				{
					PickPhotoTask task = new PickPhotoTask(ChatActivityVer205.this, 3);
					task.pickPhoto(0, "");
					GlobalSettings.setImagePath(ChatActivityVer205.this.getContext(), "");
					GlobalSettings.setSelectImagePath(ChatActivityVer205.this.getContext(), "");
					GlobalSettings.setImageCountLimit(ChatActivityVer205.this.getContext(), 5);
					task.setListener(new PickPhotoTask.PickPhotoListener()
					{

						@Override
						public void onComplete(String uri)
						{
							// The picker reports a comma-separated list of paths; blank pieces are
							// skipped and each path is sent as its own image message.
							String array[] = uri.split(",");
							for (String str : array)
							{
								if (str != null && !str.trim().equals(""))
								{
									onPicPhotoComplete(str);
								}
							}
						}
					});
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		// For the picker's request code with no result intent, the chosen paths are read back from
		// the comma-separated image path kept in GlobalSettings.
		if (requestCode == 3 && requestCode != RESULT_OK && data == null)
		{
			String[] temp = GlobalSettings.getImagePath(getContext()).split(",");

			for (String str : temp)
			{
				if (str != null && !str.trim().equals(""))
				{
					onPicPhotoComplete(str);
				}
			}
		}
		// The stored path is cleared after every result so the same images are not sent a second
		// time.
		GlobalSettings.setImagePath(getContext(), "");
		super.onActivityResult(requestCode, resultCode, data);

	}

	private void onPicPhotoComplete(String path)
	{
		ChatVo vo = new ChatVo();
		vo.content = path;
		vo.contentType = 2;
		// isLocal makes the entry carry local=true, so the adapter shows the image from its device
		// path until the history is reloaded.
		vo.isLocal = true;
		send(vo);
	}

	/**
	 * 简介：问答对话发送
	 * @param chatVo 待发送的消息
	 */
	private void send(ChatVo chatVo)
	{
		// Builds the entry shown on screen before the server replies. Voice keeps its file in
		// FilePath with FileLength; text and images put their value in Content and leave FilePath
		// empty.
		JSONObject object = new JSONObject();
		try
		{
			object.put("Qid", qid);
			object.put("Uid", GlobalSettings.sUser.Uid);
			object.put("readState", true);
			if (chatVo.contentType == 3)
			{
				object.put("FilePath", chatVo.content);
				object.put("FileLength", chatVo.voiceLength);
			}
			else
			{
				object.put("Content", chatVo.content);
				object.put("FilePath", "");
			}

			object.put("type", chatVo.contentType);
			JsonDate date = new JsonDate();
			date.setTime(System.currentTimeMillis());
			// CreateTime is a formatted local-time string, the form the adapter's time formatting
			// reads; the JsonDate goes only into sendDate.
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date datexx = new Date();
			datexx.setTime(System.currentTimeMillis());
			object.put("CreateTime", format.format(datexx));
			sendDate = date;
			if (chatVo.isLocal)
			{
				object.put("local", true);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// The shared params_record is adjusted per type, and the other types' keys are removed so
		// a key from an earlier send is not sent again. Text is submitted at once. An image is
		// uploaded first and submitted by the callback. A voice message attaches the file and its
		// length.
		if (chatVo.contentType == 1)
		{
			params_record.put("Content", chatVo.content);
			params_record.remove("Pic");
			params_record.remove("psv");
			params_record.remove("FileLength");
			submitData();
		}
		else if (chatVo.contentType == 2)
		{
			params_record.put("Pic", chatVo.content);
			params_record.remove("Content");
			params_record.remove("psv");
			params_record.remove("FileLength");
			uploadPic(chatVo.content);
		}
		else if (chatVo.contentType == 3)
		{
			params_record.remove("Content");
			params_record.remove("Pic");
			params_record.put("FileLength", chatVo.voiceLength);
			params_record.put("psv", new File(chatVo.content));
			submitData();
		}

		try
		{
			// Uid is replaced with GlobalSettings.sUid after the request is built; getView
			// compares this value with sUid to draw the row on the right.
			object.put("Uid", GlobalSettings.sUid);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		// 消息入库
		put2Cache(object);
		if (chatAdapter != null)
		{
			chatAdapter.notifyUpdate();
			list_chat.getListView().smoothScrollToPosition(list_chat.getListView().getBottom());
		}
	}

	private void submitData()
	{
		// The clone keeps this request's parameters fixed even if a later send changes
		// params_record while the request is in flight.
		HashMap<String, Object> params = (HashMap<String, Object>) params_record.clone();
		RequestTaskIntercept.requestIntercept(activity, "mf_test/handler.aspx", new RequestHandler(activity, new HandlerCallback()
		{
			@Override
			public void callback(Object obj)
			{
				// A null or empty reply is ignored and the input state does not change.
				if (CommonUtility.isNull(obj))
				{
					return;
				}
				JSONObject object = (JSONObject) obj;
				if (!CommonUtility.response200(object))
				{

				}

				try
				{
					// FollowTimes_Remain is the number of follow-up messages left: 1 or more
					// updates the hint with that count, and 0 replaces the input with the
					// follow-up view and hides the keyboard. A reply without Res or this key
					// throws JSONException, which is caught, and nothing changes.
					int num = object.getJSONObject("Res").getInt("FollowTimes_Remain");
					if (num >= 1)
					{
						edit_sendmessage.setHint("您还有" + num + "条追问");
					}
					if (num == 0)
					{
						rl_input.setVisibility(View.GONE);
						mSuiFang.setVisibility(View.VISIBLE);
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
						imm.hideSoftInputFromWindow(edit_sendmessage.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
					}

				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}), false, params);
	}

	/**
	 * Handles the image upload reply: a 200 reply's Res is the server path, which replaces the
	 * local path under Pic before the message is submitted.
	 */
	HandlerCallback callback = new HandlerCallback()
	{
		public void callback(Object obj)
		{
			if (CommonUtility.isNull(obj))
			{
				return;
			}
			JSONObject object = (JSONObject) obj;
			try
			{
				// A non-200 upload stops here, so the image message stays in the local list but is
				// never submitted.
				if (!CommonUtility.response200(object))
				{
					return;
				}

				String path = object.getString("Res");
				
				params_record.put("Pic", path);
				submitData();
				
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

	};

	private void uploadPic(final String path)
	{
		// An empty path skips the upload, so nothing reaches the server for that image.
		if (!CommonUtility.isNull(path))
		{
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("token", GlobalSettings.sToken);
			params.put("pic", new File(path));
			params.put("api", "SYS.UploadPic");
			RequestTaskIntercept.requestIntercept(activity, "mf_test/handler.aspx", new RequestHandler(activity, callback), false, params);
		}
	}

	/**
	 * 简介：数据入库缓存
	 * @param object 数据源
	 */
	private void put2Cache(JSONObject object)
	{
		// currentItem gets the entry at index 0 (the bottom row) while recordArray gets it at the
		// end. The whole recordArray is then saved under the conversation's cache key.
		if (recordArray != null)
		{
			currentItem.add(0, object);
			recordArray.add(object);
			dbUtil.saveOrUpdate("ChatActivity", recordArray, ChatActivityVer205.this.uid + GlobalSettings.sUid);
		}
	}

	/**
	 * 监听pressToVoice的触屏事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Touch handling applies only while the press-to-talk strip is visible; otherwise the
		// event goes straight to the default handler.
		boolean flag = false;
		if (btn_press_to_voice.isShown())
		{
			// Without external storage, every event shows the toast and no recording starts.
			if (!CommonUtility.isExistSDCard())
			{
				Toast.makeText(ChatActivityVer205.this, "sdcard没有挂载", Toast.LENGTH_LONG).show();
			}
			else
			{
				int location[] = new int[2];
				btn_press_to_voice.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标
				int btn_rc_Y = location[1];
				int btn_rc_X = location[0];
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					// Only the button's top-left corner is checked, so any point below and to the
					// right of it counts as inside.
					if (event.getY() > btn_rc_Y && event.getX() > btn_rc_X)
					{// 判断手势按下的位置是否是语音录制按钮的范围内
						if (!isClick)
						{
							isClick = true;
							// 改变按钮
							btn_press_to_voice.setBackgroundResource(R.drawable.bg_input_pressed);
							this.showVoiceDialog();
							ll_cancel_tip.setVisibility(View.GONE);
							ll_recording.setVisibility(View.VISIBLE);
							// Each press creates a new recorder; ImgThread polls its volume until
							// recording stops.
							recordUtil = new RecordingUtil(activity);
							recordUtil.startRecord();
							new Thread(ImgThread).start();
						}
					}
				}
				else if (event.getAction() == MotionEvent.ACTION_MOVE)
				{
					// Moving outside the button shows the cancel tip instead of the recording
					// view. That visibility decides on release whether the clip is sent.
					if (event.getY() > btn_rc_Y && event.getX() > btn_rc_X)
					{
						if (!CommonUtility.isNull(dialog))
						{
							// 更改按钮状态
							btn_press_to_voice.setBackgroundResource(R.drawable.bg_input_pressed);
							ll_cancel_tip.setVisibility(View.GONE);
							ll_recording.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (!CommonUtility.isNull(dialog))
						{
							ll_cancel_tip.setVisibility(View.VISIBLE);
							ll_recording.setVisibility(View.GONE);
						}
					}

				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{// 松开事件发生
					isClick = false;
					if (!CommonUtility.isNull(recordUtil))
					{
						btn_press_to_voice.setBackgroundResource(R.drawable.bg_input);
						recordUtil.stopRecord();
						int voiceTime = recordUtil.getVoiceTime();
						// A clip shorter than 1 (getVoiceTime) shows the too-short notice; message
						// 2 then deletes the file and closes the dialog.
						if (voiceTime < 1)
						{
							if (!CommonUtility.isNull(dialog))
							{
								ll_time_too_short.setVisibility(View.VISIBLE);
								ll_cancel_tip.setVisibility(View.GONE);
								ll_recording.setVisibility(View.GONE);
								imgHandle.sendEmptyMessage(2);
							}
						}
						else
						{
							if (!CommonUtility.isNull(dialog))
							{
								// The clip is sent only if the recording view is still visible,
								// meaning the finger was released inside the button; releasing
								// over the cancel tip just closes the dialog.
								if (ll_recording.isShown())
								{
									String content = recordUtil.getVoicePath();
									if (!CommonUtility.isNull(content))
									{
										ChatVo vo = new ChatVo();
										vo.content = content;
										vo.isLocal = true;
										vo.voiceLength = voiceTime;
										vo.contentType = 3;
										send(vo);
										recordUtil = null;
									}
									else
									{
										CommonUtility.toast(activity, "发送内容不能为空");
									}
								}
								// The dialog is dismissed and set to null, so showVoiceDialog
								// builds a new one next time.
								dialog.dismiss();
								dialog = null;
							}
						}
					}
				}
				flag = super.onTouchEvent(event);
			}
		}
		else
		{
			flag = super.onTouchEvent(event);
		}
		return flag;
	}

	// 得到录音音量

	private Runnable ImgThread = new Runnable()
	{
		@Override
		public void run()
		{
			// Every 200 ms the recorder's volume is stored in voiceValue and message 1 redraws the
			// level image on the handler. The loop ends when recordUtil is null or no longer
			// recording. An exception is printed and the loop continues.
			while (!CommonUtility.isNull(recordUtil) && recordUtil.isRecording())
			{
				try
				{
					Thread.sleep(200);
					ChatActivityVer205.this.voiceValue = recordUtil.getVolume();
					imgHandle.sendEmptyMessage(1);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	};

	private void showVoiceDialog()
	{
		// The dialog and its views are built once and reused until it is set to null; the touch
		// handler uses the views held in these fields.
		if (CommonUtility.isNull(dialog))
		{
			dialog = new Dialog(activity, R.style.recordDialogStyle);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			dialog.setContentView(R.layout.recording_dialog);
			img_recording_anim = (ImageView) dialog.findViewById(R.id.img_recording_anim);

			ll_cancel_tip = (RelativeLayout) dialog.findViewById(R.id.ll_cancel_tip);
			ll_recording = (LinearLayout) dialog.findViewById(R.id.ll_recording);
			ll_time_too_short = (RelativeLayout) dialog.findViewById(R.id.ll_time_too_short);
		}
		dialog.show();
	}

	protected void setDialogImage()
	{
		// Volume bands map to eleven level images, e.g. 500 falls in 400–800 and shows level 3.
		// The bounds are strict, so a value exactly on a boundary such as 400 matches no branch
		// and the previous image stays.
		if (voiceValue < 200.0)
		{
			img_recording_anim.setImageResource(R.drawable.record_volume_1);
		}
		else if (voiceValue > 200.0 && voiceValue < 400)
		{
			img_recording_anim.setImageResource(R.drawable.record_volume_2);
		}
		else if (voiceValue > 400.0 && voiceValue < 800)
		{
			img_recording_anim.setImageResource(R.drawable.record_volume_3);
		}
		else if (voiceValue > 800.0 && voiceValue < 1600)
		{
			img_recording_anim.setImageResource(R.drawable.record_volume_4);
		}
		else if (voiceValue > 1600.0 && voiceValue < 3200)
		{
			img_recording_anim.setImageResource(R.drawable.record_volume_5);
		}
		else if (voiceValue > 3200.0 && voiceValue < 5000)
		{
			img_recording_anim.setImageResource(R.drawable.record_volume_6);
		}
		else if (voiceValue > 5000.0 && voiceValue < 7000)
		{
			img_recording_anim.setImageResource(R.drawable.record_volume_7);
		}
		else if (voiceValue > 7000.0 && voiceValue < 10000.0)
		{
			img_recording_anim.setImageResource(R.drawable.record_volume_8);
		}
		else if (voiceValue > 10000.0 && voiceValue < 14000.0)
		{
			img_recording_anim.setImageResource(R.drawable.record_volume_9);
		}
		else if (voiceValue > 14000.0 && voiceValue < 17000.0)
		{
			img_recording_anim.setImageResource(R.drawable.record_volume_10);
		}
		else if (voiceValue > 17000.0 && voiceValue < 20000.0)
		{
			img_recording_anim.setImageResource(R.drawable.record_volume_11);
		}
		else if (voiceValue > 20000.0)
		{
			img_recording_anim.setImageResource(R.drawable.record_volume_11);
		}
	}

	BroadcastReceiver receiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Ignores broadcasts until a user is signed in. The identity_key extra is tried first
			// as a key/value array whose content Value is the message.
			if (GlobalSettings.sUser != null)
			{
				String data = intent.getStringExtra("identity_key");
				try
				{
					JSONArray array = new JSONArray(data);

					JSONObject message = new JSONObject(KeyValueUtil.get(array, "content").getString("Value"));
					long answerQid = message.getInt("Uid");
					// The message is appended only if its sender Uid matches this conversation,
					// history is non-empty and the adapter exists.
					if (("" + answerQid).equals("" + uid) && !recordArray.isEmpty() && ChatActivityVer205.this.chatAdapter != null)
					{
						message = new JSONObject(KeyValueUtil.get(array, "content").getString("Value"));
						message.put("usertype", KeyValueUtil.get(array, "Type").getLong("Value"));
						if (message.has("FilePath"))
						{
							String voice_path = message.getString("FilePath");
							if (voice_path != null && !voice_path.isEmpty())
							{
								// onClick 0 marks a voice message as unplayed, which makes getView
								// show the dot.
								message.put("onClick", 0);
							}
						}
						addData(message);
					}
					list_chat.getListView().smoothScrollToPosition(list_chat.getListView().getBottom());
				}
				catch (Exception e)
				{
					if (data != null && uid != null)
					{
						if (ChatActivityVer205.recordArray == null)
						{
							ChatActivityVer205.recordArray = new ArrayList<Object>();
						}
						try
						{
							JSONObject message = new JSONObject(data);
							// A newly created empty list fails the isEmpty test, so this format is
							// also added only when history already has entries.
							if (uid.equals(message.getString("Uid")) && !recordArray.isEmpty() && ChatActivityVer205.this.chatAdapter != null)
							{
								if (message.has("usertype"))
								{
									// Control codes change the input area: 2003 sets the
									// five-follow-ups hint, 3002 hides input for the follow-up
									// view, and 3001 shows input again.
									if (message.getInt("usertype") == 2003)
									{
										edit_sendmessage.setHint("您还有五条追问");
									}
									if (message.getInt("usertype") == 3002)
									{
										rl_input.setVisibility(View.GONE);
										mSuiFang.setVisibility(View.VISIBLE);
									}
									if (message.getInt("usertype") == 3001)
									{
										mSuiFang.setVisibility(View.GONE);
										rl_input.setVisibility(View.VISIBLE);
									}

								}
								if (message.has("FilePath"))
								{
									String voice_path = message.getString("FilePath");
									if (voice_path != null && !voice_path.isEmpty())
									{
										message.put("onClick", 0);
									}
								}
								addData(message);
							}
						}
						catch (JSONException e1)
						{
							e1.printStackTrace();
						}
						e.printStackTrace();
					}
				}
			}
		}

	};

	/**
	 * 设置医生追加的问答
	 * @param data 收到的消息
	 */
	protected void addData(JSONObject data)
	{
		try
		{
			// Duplicates are checked only against recordArray[0]. If its id is "7", an incoming
			// "7" is dropped and an "8" is added. The first entry is read as an object; if that
			// fails, it is read as a key/value array; if that also fails, the message is added
			// unconditionally.
			JSONObject obj = new JSONObject(recordArray.get(0).toString());
			// 判断是否是重复的消息
			if (!obj.getString("id").equals(data.getString("id")))
			{
				currentItem.add(0, data);
				recordArray.add(data);
			}
		}
		catch (Exception e)
		{
			 JSONArray array;
			try
			{
				array = new JSONArray(recordArray.get(0).toString());
				if (!KeyValueUtil.get(array, "id").getString("Value").equals(data.getString("id")))
				{
					currentItem.add(0, data);
					recordArray.add(data);
				}
			}
			catch (JSONException e1)
			{
				currentItem.add(0, data);
				recordArray.add(data);
				e1.printStackTrace();
			}
		}
		chatAdapter.notifyUpdate();
		list_chat.getListView().smoothScrollToPosition(list_chat.getListView().getBottom());
	}

	private void updateReadSate()
	{
		if (currentItem != null)
		{
			ArrayList<Object> data = new ArrayList<Object>();
			// The shown messages first, then the older history not shown yet, so the cache keeps it all.
			ArrayList<Object> source = new ArrayList<Object>(currentItem);
			if (recordArray != null)
			{
				for (Object record : recordArray)
				{
					if (!source.contains(record))
					{
						source.add(record);
					}
				}
			}
			try
			{
				for (int i = 0; i < source.size(); i++)
				{
					// Each entry is re-parsed from its text, so readState is set to true on
					// copies; only the saved cache changes, not the rows on screen. A parse
					// failure stops the loop and saves only the entries converted before it.
					JSONObject item = new JSONObject(source.get(i).toString());
					if (item.has("readState"))
					{
						if (!item.getBoolean("readState"))
						{
							item.put("readState", true);
						}
					}
					data.add(item);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			ChatActivityVer205.put2Cache(data, uid + GlobalSettings.sUid);

			// Tells listeners of the session_tab action which conversation was just read.
			Intent intent = new Intent();
			intent.setAction("com.mivatec.skin.session_tab.receiver");
			intent.putExtra("uid", uid + "");
			sendBroadcast(intent);
		}
	}

	/**
	 * 简介：系统自动回复机制
	 * @param type 回复内容
	 * @param dataCode 消息类型
	 */
	protected void ziDongshengchengObject(String type, int dataCode)
	{
		// Builds a local text entry with the given code as usertype. Its CreateTime is a JsonDate
		// object, not the formatted string that send() uses. The entry goes through the same cache
		// path as sent messages.
		JSONObject object = new JSONObject();
		try
		{
			object.put("Qid", qid);
			object.put("Uid", GlobalSettings.sUser.Uid);
			object.put("readState", true);
			object.put("Content", type);
			object.put("FilePath", "");
			object.put("type", 1);
			JsonDate date = new JsonDate();
			date.setTime(System.currentTimeMillis());
			if (isSend)
			{
				sendTime = date.toString();
			}
			object.put("CreateTime", date);
			object.put("local", false);
			object.put("usertype", dataCode);

		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		refreshViewByData(object);
	}

	/**
	 * 简介：刷新问答的布局
	 * @param data 数据源
	 */
	private void refreshViewByData(final JSONObject data)
	{
		// With no adapter or list the entry is neither stored nor shown.
		if (chatAdapter == null || list_chat == null)
		{
			return;
		}
		// 消息入库
		put2Cache(data);
		chatAdapter.notifyUpdate();
		list_chat.getListView().smoothScrollToPosition(list_chat.getListView().getBottom());
	}

	/**
	 * Static, so it reaches activity state only through static fields such as doctorPic,
	 * doctorName, currentItem, mp and all. Taps on bubbles start voice playback or open question
	 * details.
	 */
	@SuppressLint("NewApi")
	public static class ChatAdapter extends BaseListAdapter implements View.OnClickListener, View.OnLongClickListener
	{
		private Context context;
		protected BitmapUtils mBitmapUtils;
		private String preMPAddress = null;
		private View headView;

		/**
		 * getItemViewType returns 1 for the user's own messages and 0 for everything else.
		 */
		public static interface IMsgViewType
		{
			int IMVT_COM_MSG = 0;
			int IMVT_TO_MSG = 1;
		}

		@Override
		public int getItemViewType(int position)
		{
			boolean flag = true;
			// Lists of zero or one entry always report type 0. Like getView, the position is
			// reversed before reading the entry.
			if (list.size() > 1)
			{
				JSONObject data = (JSONObject) getItem(list.size() - 1 - position);
				int dataCode = 3000;
				try
				{
					if (data.has("usertype"))
					{
						dataCode = data.getInt("usertype");
					}
					// Another sender's Uid, or a system code (3999, 2001, 2003, 99999), makes the
					// row incoming.
					if (data.getInt("Uid") != GlobalSettings.sUser.Uid.longValue() || dataCode == 3999 || dataCode == 2001 || dataCode == 2003 || dataCode == 99999)
					{
						flag = false;
					}
					return flag ? IMsgViewType.IMVT_TO_MSG : IMsgViewType.IMVT_COM_MSG;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

			}
			return 0;
		}

		@Override
		public int getViewTypeCount()
		{
			return 2;
		}

		public ChatAdapter(Activity context, ArrayList<Object> list)
		{
			super(context, list);
			mBitmapUtils = new BitmapUtils(context);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Reverses the list: with 5 entries, row 0 shows index 4, so index 0, where new
			// messages go, is drawn at the bottom.
			position = list.size() - position - 1;
			JSONObject data = (JSONObject) getItem(position);
			View view = null;
			// An entry without usertype is treated as an ordinary chat message, code 3000.
			int dataCode = 3000;
			try
			{

				if (data.has("usertype"))
				{
					dataCode = data.getInt("usertype");
				}
				// The right-hand layout is used only for the user's own messages that are not
				// system codes (3999, 2001, 2003, 3001, 3002).
				boolean flag = data.getString("Uid").equals(GlobalSettings.sUid + "") && dataCode != 3999 && dataCode != 2001 && dataCode != 2003 && dataCode != 3001 && dataCode != 3002;
				ViewHolder holder;
				if (CommonUtility.isNull(view))
				{
					holder = new ViewHolder();
					if (flag)
					{
						view = inflater.inflate(R.layout.item_chatting_msg_text_right, null);
					}
					else
					{
						view = inflater.inflate(R.layout.item_chatting_msg_text_left, null);
					}
					holder.text_date = (TextView) view.findViewById(R.id.tv_sendtime);
					holder.text_user_name = (TextView) view.findViewById(R.id.user_name_who);
					holder.head_icon = (OImageView) view.findViewById(R.id.iv_userhead);
					holder.text_content = (TextView) view.findViewById(R.id.chat_text);
					holder.img = (ImageView) view.findViewById(R.id.imgLayout_show);
					holder.point = (ImageView) view.findViewById(R.id.chat_voice_time_onclick);
					
					// Opens the photo viewer on the URL or path kept in the image's tag, set below
					// to the full-size server image or the local file.
					holder.img.setOnClickListener(new View.OnClickListener() 
					{
						
						@Override
						public void onClick(View v) 
						{
							String url = v.getTag().toString();
							PhotoExtra extra = new PhotoExtra();
							ArrayList<String> urlList = new ArrayList<String>();
							urlList.add(url);
							extra.setPhotos(urlList);
							final Context context = v.getContext();
							Intent intent = new Intent(context,PhotoActivity.class);
							extra.putTo(intent);
							context.startActivity(intent);
						}
					});
					
					
					holder.chat_type_img_voice = (ImageView) view.findViewById(R.id.chat_type_img_voice);
					holder.bg_layout = (RelativeLayout) view.findViewById(R.id.layout_chat_parent);
					holder.chat_voice_time = (TextView) view.findViewById(R.id.chat_voice_time);
					CommonUtility.setViewHolderTag(view, holder);
				}
				else
				{
					holder = (ViewHolder) CommonUtility.getViewHolderTag(view);
					holder.text_content.setText("");
					holder.img.setImageResource(0);
					holder.img.setVisibility(View.GONE);
					// A question header inserted at index 0 for code 99999 makes the bubble have
					// more than 4 children; it is removed before the view is reused.
					if (holder.bg_layout.getChildCount() > 4)
					{
						holder.bg_layout.removeViewAt(0);
					}
				}
				holder.bg_layout.setOnClickListener(this);
				holder.bg_layout.setOnLongClickListener(this);
				String upTime = null;
				String way = null;

				Session session = JsonUtil.convert(data.toString(), Session.class);
				if (session.CreateTime != null)
				{
					// Index position + 1 is the row drawn just above this one; its time is
					// formatted the same way so the two labels can be compared.
					if (position < this.getCount() - 1)
					{

						data = (JSONObject) getItem(position + 1);
						session = JsonUtil.convert(data.toString(), Session.class);

						if (session.CreateTime != null)
						{
							String time = session.CreateTime.toString();
							// An ISO-style value with T between date and time is turned into a
							// space-separated string before formatting.
							if (time.contains("T"))
							{
								int p = time.indexOf("T");
								time = time.substring(0, p) + " " + time.substring(p + 1);
							}

							upTime = CommonUtility.formatDateSession(time, 0, 16);
							upTime = CommonUtility.getTimeDiff(upTime, 0, 16);
						}
					}

					data = (JSONObject) getItem(position);
					session = JsonUtil.convert(data.toString(), Session.class);

					String time = session.CreateTime.toString();
					if (time.contains("T"))
					{
						int p = time.indexOf("T");
						time = time.substring(0, p) + " " + time.substring(p + 1);
					}
					way = CommonUtility.formatDateSession(time, 0, 16);
					way = CommonUtility.getTimeDiff(way, 0, 16);

					if (way == null || way.isEmpty())
					{
						holder.text_date.setVisibility(View.GONE);
					}
					else
					{
						// A label equal to the row above is hidden, so a time appears only where
						// it changes.
						if (way.equals(upTime))
						{
							holder.text_date.setVisibility(View.GONE);
						}
						else
						{
							holder.text_date.setVisibility(View.VISIBLE);
							holder.text_date.setText(way);
						}
					}
				}
				else
				{
					holder.text_date.setVisibility(View.GONE);
				}

				String username;
				String pic;
				// Incoming rows use the counterpart's picture and the user's own rows, including
				// the 99999 question header, use the user's picture, both with the thumbnail
				// suffix.
				if (!flag && dataCode != 99999)
				{
					pic = ChatActivityVer205.doctorPic + Constant.IMG_TH;
				}
				else
				{
					pic = GlobalSettings.sUser.Pic + Constant.IMG_TH;
				}

				RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) holder.bg_layout.getLayoutParams();
				linearParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				linearParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;

				if (flag || dataCode == 99999)
				{
					username = "我";
				}
				else
				{
					if (dataCode == 3000)
					{

						if (data.has("Qid") && data.has("Uid"))
						{
							long qid = data.getLong("Qid");
							long uid = data.getLong("Uid");
							// A 3000 message with Qid and Uid both 0 is shown as the assistant
							// with the built-in mf_photo drawable, whose resource id is read by
							// reflection.
							if (qid == 0 && uid == 0)
							{
								Field field = R.drawable.class.getField("mf_photo");
								int resID = field.getInt(new R.drawable());
								holder.head_icon.setImageResource(resID);
								username = "蜜肤助手";
							}
							else
							{
								username = ChatActivityVer205.doctorName + "医生";
							}
						}
						else
						{
							username = ChatActivityVer205.doctorName + "医生";
						}

					}
					else
					{
						username = "蜜肤助手";
					}
				}

				// Only codes 3000 and 99999 load a remote avatar; every other code shows the
				// built-in drawable.
				if (dataCode == 3000 || dataCode == 99999)
				{
					if (data.has("Qid") && data.has("Uid"))
					{
						long qid = data.getLong("Qid");
						long uid = data.getLong("Uid");
						if (qid == 0 && uid == 0)
						{
							Field field = R.drawable.class.getField("mf_photo");
							int resID = field.getInt(new R.drawable());
							holder.head_icon.setImageResource(resID);
						}
						else
						{
							CommonUtility.displayHeadImageOnly(holder.head_icon, mBitmapUtils, "http://images.example/mfpic/" + pic, view.getResources(), GlobalSettings.sUser.Sex);
						}
					}
					else
					{
						CommonUtility.displayHeadImageOnly(holder.head_icon, mBitmapUtils, "http://images.example/mfpic/" + pic, view.getResources(), GlobalSettings.sUser.Sex);
					}
				}
				else
				{
					Field field = R.drawable.class.getField("mf_photo");
					int resID = field.getInt(new R.drawable());
					holder.head_icon.setImageResource(resID);
				}

				holder.text_user_name.setText(username);

				String voice_path = null;

				if (data.has("FilePath"))
				{
					voice_path = data.getString("FilePath");
				}

				if (voice_path != null && !voice_path.isEmpty())
				{
					holder.chat_type_img_voice.setVisibility(View.VISIBLE);
					holder.text_content.setVisibility(View.GONE);
					holder.img.setVisibility(View.GONE);
					final AnimationDrawable drawable = (AnimationDrawable) holder.chat_type_img_voice.getBackground();
					// 判断该语音是否正在播放
					if (!CommonUtility.isNull(preMPAddress))
					{
						String curr = RemoteImageDownloader.getFileNameString(voice_path, false);
						String playing = RemoteImageDownloader.getFileNameString(preMPAddress, false);
						if (curr.equals(playing))
						{
							holder.chat_type_img_voice.post(new Runnable()
							{
								@Override
								public void run()
								{
									drawable.start();
								}
							});
						}
						else
						{
							holder.chat_type_img_voice.post(new Runnable()
							{
								@Override
								public void run()
								{
									drawable.stop();
									drawable.selectDrawable(0);
								}
							});
						}
					}
					else
					{
						holder.chat_type_img_voice.post(new Runnable()
						{
							@Override
							public void run()
							{
								drawable.stop();
								drawable.selectDrawable(0);
							}
						});
					}

					// Incoming voice is downloaded. The identity tag lets callBack check that the
					// view still shows this path before making it playable.
					if (!flag)
					{
						CommonUtility.setImageIdentityTag(holder.bg_layout, voice_path);
						RemoteVoiceDownloader.downloadVoice(voice_path, new ImageHandler(activity, callBack, holder.bg_layout));
					}

					DisplayMetrics dm = new DisplayMetrics();
					activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
					// getString throws if FileLength is missing, leaving the row half filled and
					// caught below.
					String voice_time = data.getString("FileLength");
					if (!CommonUtility.isNull(voice_time))
					{
						int i = Integer.parseInt(voice_time);
						if (i > 0)
						{
							// Width is 45dp plus 10dp per second, with a minimum of 3 seconds,
							// capped at 60% of screen width. For example, 5 seconds gives 45 + 50
							// = 95dp, and 1 second is treated as 3, giving 75dp.
							if (i < 3) // 最小值为3秒
							{
								i = 3;
							}
							int result = CommonUtility.dip2px(activity, 45) + CommonUtility.dip2px(activity, 10) * i;
							WindowManager wm = activity.getWindowManager();
							if (result > wm.getDefaultDisplay().getWidth() * 0.6)
							{
								result = (int) (wm.getDefaultDisplay().getWidth() * 0.6);
							}
							linearParams.width = result;
							holder.bg_layout.setLayoutParams(linearParams);
						}

						if (data.has("onClick"))
						{
							int clickFlag = data.getInt("onClick");
							if (clickFlag == 0)
							{
								holder.point.setVisibility(View.VISIBLE);
							}
							else
							{
								holder.point.setVisibility(View.GONE);
							}
						}

						holder.chat_voice_time.setText(CommonUtility.isNull(voice_time) ? "" : voice_time + "秒");
					}
					holder.chat_voice_time.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.chat_type_img_voice.setVisibility(View.GONE);
					if (dataCode != 99999)
					{
						String content = null;
						if (data.has("Content"))
						{
							content = data.getString("Content");
						}
						// When both keys exist, lowercase content wins.
						if (data.has("content"))
						{
							content = data.getString("content");
						}
						if (content != null && !content.isEmpty())
						{
							// 3000 and 3999 show the raw text. The other handled codes replace it
							// with fixed notices, some including doctorName. Any other code leaves
							// the cleared text view empty.
							if (dataCode == 3000 || dataCode == 3999)
							{
								holder.text_content.setText(content);
							}
							else if (dataCode == 2001 || dataCode == 2004)
							{
								holder.text_content.setText("患者您好，" + ChatActivityVer205.doctorName + "大夫已经收到您的问题，请耐心等待解答");
							}
							else if (dataCode == 3004)
							{
								holder.text_content.setText("患者您好，您的本次咨询服务已结束，感谢您的使用，祝您早日康复");
							}
							else if (dataCode == 3001)
							{
								holder.text_content.setText("患者您好，" + ChatActivityVer205.doctorName + "医生向您发起随访");
							}
							else if (dataCode == 3002)
							{
								holder.text_content.setText("患者您好，" + ChatActivityVer205.doctorName + "医生对您的随访已结束，祝您生活愉快");
							}
							else if (dataCode == 2003)
							{
								String ontent = "患者您好，大夫已经为您的问题创建了解答，点击查看。24小时之内，您可以向医生发送最多5条消息进行追问";
								SpannableString span = new SpannableString(ontent.toString());
								content.indexOf("点击查看");

								// Characters 20 to 24 of the fixed 2003 notice are underlined and
								// coloured to mark the tappable part.
								span.setSpan(new UnderlineSpan(), 20, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								span.setSpan(new ForegroundColorSpan(Color.parseColor("#E25062")), 20, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

								holder.text_content.setText(span);
							}
							holder.text_content.setVisibility(View.VISIBLE);
							holder.img.setVisibility(View.GONE);
						}
						else
						{
							// With no text the entry must carry a Pic array; its first element is
							// shown as a thumbnail, and the tag holds the full-size URL for the
							// viewer.
							JSONArray array = data.getJSONArray("Pic");
							if (array.length() > 0)
							{
								holder.text_content.setVisibility(View.GONE);
								holder.img.setVisibility(View.VISIBLE);
								String chatImagePath = array.getString(0) + Constant.IMG_TH;
								CommonUtility.setImageIdentityTag(holder.img, chatImagePath);
								mBitmapUtils.display(holder.img, "http://images.example/mfpic/" + chatImagePath);
								holder.img.setTag("http://images.example/mfpic/" + array.getString(0) + Constant.IMG_SRC);
							}
						}
					}
					else
					{
						// Code 99999 puts the question summary header into the bubble at index 0;
						// the reuse branch removes it again.
						View headView = inflater.inflate(R.layout.item_chat_ver_205, null);
						initHeadView(headView, data);
						holder.bg_layout.setBackgroundResource(R.drawable.chat_question);
						holder.bg_layout.addView(headView, 0);
					}

					// Entries sent from this device show their image from the local Content path
					// instead of text.
					if (data.has("local") && data.getBoolean("local"))
					{
						holder.img.setVisibility(View.VISIBLE);
						holder.text_content.setVisibility(View.GONE);
						mBitmapUtils.display(holder.img, data.getString("Content"));
						holder.img.setTag(data.getString("Content"));
					}
					holder.chat_voice_time.setVisibility(View.GONE);
				}
				// The bubble's tags carry the entry for click and long-click handling, and the
				// voice icon for starting its animation.
				holder.bg_layout.setTag(data);
				holder.bg_layout.setTag(R.id.tag_first, holder.chat_type_img_voice);
				view.setTag(data);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return view;
		}

		@Override
		public void onClick(View v)
		{
			JSONObject data = (JSONObject) v.getTag();
			if (!CommonUtility.isNull(data))
			{
				try
				{

					// Code comes from usertype, overridden by Type if present. A code of 0 is the
					// voice path. Entries sent from the device have no usertype, and callBack's
					// FilePath-only tag has neither key, so both reach playback.
					int dataCode = 0;
					if (data.has("usertype"))
					{
						dataCode = data.getInt("usertype");
					}

					if (data.has("Type"))
					{
						dataCode = data.getInt("Type");
					}
					if (dataCode != 0)
					{
						// 判断已解答消息
						if (dataCode == 2003)
						{
							Intent intent = new Intent(activity, QuestionDetailActivity.class);
							// all is used once and set to null, so a second tap shows the error
							// toast until onStart loads the question again.
							if (all == null)
							{
								Toast.makeText(activity, "数据错误，请检查联网状况，并退出重新进入页面", Toast.LENGTH_SHORT).show();
							}
							else
							{
								JSONObject answer = new JSONObject(all);
								answer.put("Qid", data.getString("question.qid"));
								intent.putExtra("identity_key", answer.toString());
								all = null;
								activity.startActivity(intent);
							}
						}
					}

					else
					{
						if (data.has("FilePath"))
						{
							String voice_path = data.getString("FilePath");
							if (!CommonUtility.isNull(voice_path))
							{
								ImageView drawview = (ImageView) v.getTag(R.id.tag_first);
								final AnimationDrawable ad = (AnimationDrawable) drawview.getBackground();
								ad.start();
								// Tapping the entry that is playing stops it and returns, so a tap
								// toggles playback. The test compares references, so the tag must
								// be the same object.
								if (preEntity == data)
								{
									if (mp != null && mp.isPlaying())
									{
										mp.stop();
										mp.release();
										if (preAd != null)
										{
											preAd.stop();
											preAd.selectDrawable(0);
											preAd = null;
										}
										mp = null;
										return;
									}
								}
								else if (preEntity != null && mp != null)
								{
									mp.stop();
									mp.release();
									mp = null;
									if (preAd != null)
									{
										preAd.stop();
										preAd.selectDrawable(0);
										preAd = null;
									}
								}

								preMPAddress = voice_path;
								mp = new MediaPlayer();
								mp.setDataSource(preMPAddress);
								mp.prepare();
								mp.start();
								preEntity = data;

								// The completion listener receives this clip's animation so it can
								// reset it when playback ends.
								mp.setOnCompletionListener(new CustomCompletionListener(ad));
								preAd = ad;

								for (int i = 0; i < ChatActivityVer205.currentItem.size(); i++)
								{
									JSONObject item = new JSONObject(ChatActivityVer205.currentItem.get(i).toString());
									if (item.has("FilePath"))
									{
										if (!item.getString("FilePath").isEmpty())
										{
											String str = RemoteImageDownloader.getFileNameString(item.getString("FilePath"), false);
											// The tapped path's part after "img/" is compared with
											// each row's file name. Matching entries are replaced
											// at the same index by copies with onClick 1, which
											// hides the unplayed dot on the next redraw. A path
											// without "img/" throws, and the exception is caught.
											String arr[] = voice_path.split("img/");
											if (str.equals(arr[1]))
											{
												item.put("onClick", 1);
												ChatActivityVer205.currentItem.remove(i);
												ChatActivityVer205.currentItem.add(i, item);
											}
										}
									}
								}
							}
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		public void initHeadView(View v, JSONObject question)
		{
			TextView text_question_name;
			TextView textUserInfo;
			HorizontalScrollView view;
			LinearLayout llImg;
			text_question_name = (TextView) v.findViewById(R.id.text_question_connet);
			textUserInfo = (TextView) v.findViewById(R.id.text_user_info);
			view = (HorizontalScrollView) v.findViewById(R.id.hsv_imgs);
			llImg = (LinearLayout) v.findViewById(R.id.ll_imgs);

			StringBuilder sbUserInfo = new StringBuilder();
			// 基本信息
			try
			{
				text_question_name.setText(question.getString("Content"));
				// Sex 0 picks the first label, any other value the second. Age is added only when
				// positive.
				String sex = question.getInt("Sex") == 0 ? "男" : "女";
				sbUserInfo.append(sex);
				if (question.getInt("Age") > 0)
				{
					sbUserInfo.append("，").append(question.getInt("Age")).append("岁");
				}
				if (question.getJSONArray("Part").length() > 0)
				{
					// Body parts are listed unless the first one is the placeholder string.
					if (!question.getJSONArray("Part").getString(0).equals("请选择"))
					{
						for (int i = 0; i < question.getJSONArray("Part").length(); i++)
						{
							sbUserInfo.append("，").append(question.getJSONArray("Part").get(i));
						}
					}

				}
				if (question.getInt("Cost") != 0)
				{
					sbUserInfo.append("| ").append("￥").append(question.getInt("Cost"));
				}
				textUserInfo.setText(sbUserInfo.toString());

				// 清除旧图片
				JSONArray imgIds = question.getJSONArray("Pic");
				// Old thumbnails are removed first, because a reused header would otherwise add a
				// second set.
				llImg.removeAllViews();
				if (imgIds.length() > 0)
				{
					final String[] arrayImage = new String[imgIds.length()];
					for (int i = 0; i < imgIds.length(); i++)
					{
						// Each 70dp thumbnail is tagged with its index and the shared array of
						// full-size URLs. The array is filled in this loop, so it is complete
						// before any tap.
						OImageView imgLayout = new OImageView(activity);
						imgLayout.setIsRoundRect(true);
						imgLayout.setId(R.id.imgLayout_show);
						imgLayout.setScaleType(ImageView.ScaleType.CENTER_CROP);
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (OUtil.dp2px(activity, 70)), (int) (OUtil.dp2px(activity, 70)));
						layoutParams.setMargins(0, 0, (int) OUtil.dp2px(activity, 8), 0);
						imgLayout.setLayoutParams(layoutParams);
						String pathTH = imgIds.getString(i) + Constant.IMG_TH;
						mBitmapUtils.display(imgLayout, "http://images.example/mfpic/" + pathTH);
						llImg.addView(imgLayout);

						imgLayout.setOnClickListener(listener);
						imgLayout.setTag(i);
						imgLayout.setTag(R.id.tag_obj, arrayImage);
						arrayImage[i] = ConnectionCommon.getInstance().REQUEST_PIC_PATH + imgIds.getString(i) + Constant.IMG_SRC;

					}
				}
			}
			catch (JSONException e1)
			{
				e1.printStackTrace();
			}

		}

		final View.OnClickListener listener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The tapped thumbnail's index selects which of the shared photos the viewer shows
				// first.
				int currIndex = (Integer) v.getTag();
				String[] arrayPhotos = (String[]) v.getTag(R.id.tag_obj);

				PhotoExtra photoExtra = new PhotoExtra();
				photoExtra.setDisplayedIndex(currIndex);
				photoExtra.setPhotos(OUtil.asArrayList(arrayPhotos));
				Intent intent = new Intent(activity, PhotoActivity.class);
				photoExtra.putTo(intent);
				activity.startActivity(intent);
			}
		};

		/**
		 * Animation and entry of the clip now playing, used to stop it when another bubble is
		 * tapped.
		 */
		AnimationDrawable preAd;
		JSONObject preEntity = null;

		ImageHandlerCallback callBack = new ImageHandlerCallback()
		{
			@Override
			public void callback(Object address, View view)
			{
				Object identity = view.getTag(R.id.tag_obj_image_identity);
				if (CommonUtility.isNull(identity))
				{
					return;
				}
				String identityStr = identity.toString();
				String str = address.toString();
				String result = RemoteImageDownloader.getFileNameString(identityStr, false);
				// The download is accepted only if the view's identity tag still names the same
				// file. The tag is then replaced with a FilePath-only object pointing at the
				// downloaded address, and the view becomes tappable for playback.
				if (str.contains(result))
				{
					JSONObject obj = new JSONObject();
					try
					{
						obj.put("FilePath", address.toString());
					}
					catch (Exception e)
					{
					}
					view.setTag(obj);
					view.setOnClickListener(ChatAdapter.this);
				}
			}
		};

		class ViewHolder
		{
			TextView text_content, text_user_name, text_date, chat_voice_time;// 聊天内容
			OImageView head_icon; // 头像
			ImageView img, point, chat_type_img_voice;// 图片
			RelativeLayout bg_layout;

		}

		class CustomCompletionListener implements MediaPlayer.OnCompletionListener
		{

			private AnimationDrawable ad;

			CustomCompletionListener(AnimationDrawable ad)
			{
				this.ad = ad;
			}

			@Override
			public void onCompletion(MediaPlayer mp)
			{
				// Resets this clip's animation, releases the player and clears the playing
				// markers; notifyDataSetChanged redraws the rows so no row shows the clip as
				// playing.
				if (ad != null)
				{
					ad.stop();
					ad.selectDrawable(0);
					ad = null;
				}
				mp.release();
				preEntity = null;
				preMPAddress = null;
				// 刷新状态
				notifyDataSetChanged();
			}
		}

		public void stopVoice()
		{
			try
			{
				// Only a player that is currently playing is stopped and released; any exception
				// is ignored.
				if (mp != null && mp.isPlaying())
				{
					mp.stop();
					mp.release();
					if (preAd != null)
					{
						preAd.stop();
						preAd.selectDrawable(0);
						preAd = null;
					}
					preMPAddress = null;
					mp = null;
				}
			}
			catch (Exception e)
			{
			}
		}

		@Override
		public boolean onLongClick(View v)
		{
			try
			{
				JSONObject obj = (JSONObject) v.getTag();
				// A missing FilePath throws and nothing is copied. Only text entries are copied to
				// the clipboard. Returning true consumes the long press, so no click follows.
				String voice_path = obj.getString("FilePath");
				if (CommonUtility.isNull(voice_path))
				{
					DeviceUtility.SystemOperate.copy2Clipboard(activity, obj.getString("Content"));
				}
				else
				{
					CommonUtility.tip(activity, "暂不支持此类型的内容复制");
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			return true;
		}
	}

	/**
	 * 简介：处理聊天记录加载完成、录音音量刷新及录音过短的消息
	 */
	Handler imgHandle = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// Runs on the handler's thread after the network load thread has filled recordArray.
			case 0:
				if (ChatActivityVer205.recordArray != null)
				{
					if (currentItem == null)
					{
						currentItem = new ArrayList<Object>();
					}

					// 没有记录时，助手会话自动生成一条欢迎消息
					if (recordArray.isEmpty())
					{
						// An empty assistant session (uid "0") gets an automatic welcome message
						// with code 3999; any other empty conversation shows empty state 2.
						if (uid.equals("0"))
						{
							isSend = true;
							ziDongshengchengObject("您有什么疑问或者意见建议，都可与蜜肤助手进行交流", 3999);
							list_chat.setContextEmptyType(false, 0);
						}
						else
						{
							list_chat.setContextEmptyType(true, 2);
						}

					}
					else
					{
						list_chat.setContextEmptyType(false, 0);
						list_chat.setSelected(130);
						// Takes the first page like getDBDataByQid but without the CreateTime
						// filter. Rows are appended to currentItem, which is not cleared first.
						if (recordArray.size() < GlobalSettings.addCount)// 只取前addCount条数据
						{
							for (int i = 0; i < recordArray.size(); i++)
							{
								currentItem.add(recordArray.get(i));
							}
						}
						else
						{
							for (int i = 0; i < GlobalSettings.addCount; i++)
							{
								currentItem.add(recordArray.get(i));
							}
							mStartCount = GlobalSettings.addCount;
						}
						if (chatAdapter == null)
						{
							chatAdapter = new ChatAdapter(activity, currentItem);
							list_chat.setAdapter(chatAdapter );
						}
						if (chatAdapter != null)
						{
							// The page is re-sorted with the comparator only if getDBDataByQid
							// created it earlier.
							if (smort != null)
								Collections.sort(currentItem, smort);
							chatAdapter.notifyUpdate(currentItem);
						}
					}
				}
				break;
			case 1:
				setDialogImage();
				break;
			case 2:
				try
				{
					// Waits one second on the handler's thread so the too-short notice stays
					// visible. Then the notice is hidden, the short recording's file is deleted
					// and the dialog is dismissed.
					Thread.sleep(1000);
					ll_time_too_short.setVisibility(View.GONE);
					recordUtil.deleteRecordFile();
					recordUtil = null;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				dialog.dismiss();
				break;
			default:
				break;
			}
		}
	};

}
