/*
 * Runs a chat screen between a patient and a doctor about one question. onCreate reads the
 * question, patient and doctor JSON from the launching intent, fills a header with patient details
 * and picture thumbnails, seeds the message list from the local cache, and registers receivers for
 * pushed messages. Outgoing text, pictures and press-to-talk voice all go through send, which
 * rewrites the shared params_record map, posts it to the handler endpoint (pictures are uploaded
 * first) and inserts the message at index 0 of recordArray. recordArray is kept newest first, and
 * ChatAdapter renders it in reverse, picks a left or right row by sender, and plays one voice clip
 * at a time. The relationship fetched by getUserWrapper decides whether the input bar shows, and
 * finishTip adds a closing footer when the question is done.
 */
package com.mivatec.skin;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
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
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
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
import com.mivatec.skin.extra.QuestionAnswerExtra;
import com.mivatec.skin.intercept.RequestTaskIntercept;
import com.mivatec.skin.net.QuestionGetTask;
import com.mivatec.skin.net.RelationshipGetTask;
import com.mivatec.skin.net.RelationshipSetTask;
import com.mivatec.skin.net.entity.QuestionAnswer;
import com.mivatec.skin.net.entity.Session;
import com.mivatec.skin.net.entity.User;
import com.mivatec.skin.net.entity.UserWrapper;
import com.mivatec.skin.receiver.MessageReceiver;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.ui.TextAddQuotes;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.util.KeyValueUtil;
import com.mivatec.skin.utils.CommonUtility;
import com.mivatec.skin.utils.RemoteVoiceDownloader;
import com.mivatec.skin.vo.ChatVo;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"HandlerLeak", "InflateParams", "ClickableViewAccessibility"})
@TargetApi(11)
public class ChatActivity extends BasicActivity implements PullToRefreshBase.OnRefreshListener<ListView> {

	private PullToRefreshListView list_session;
	EditText edit_sendmessage;
	Button btn_more, btn_send, btn_keyboard,
			btn_voice;
	TextView mEditHint;
	LinearLayout mEditParent;

	TextView btn_press_to_voice;

	ChatAdapter adapter;
	private Dialog dialog;
	RecordingUtil recordUtil;

	// Static, so it is shared by every instance of this activity; it makes startRecord run once
	// per press and is cleared on ACTION_UP.
	private static boolean isClick = false;
	private ImageView img_recording_anim;
	private RelativeLayout ll_cancel_tip, rl_input;
	private LinearLayout ll_recording;
	private RelativeLayout ll_time_too_short;

	// Messages as JSONObjects, newest at index 0. send, the push receiver and loadData insert at
	// the front. The same list is passed to ChatAdapter, which reverses the index when it draws
	// rows, and it is written whole to the cache.
	ArrayList<Object> recordArray = new ArrayList<Object>();

	InputMethodManager imm;

	private HorizontalScrollView mHsvImg;

	public boolean mTreatment;

	User mUser;

	TextAddQuotes text_question_name;

	UserWrapper mUserWrapper;

	// Static and shared across instances. getUserWrapper sets it to this question's Qid when the
	// other side accepts messages, and finishTip sets it to the Qid or to 0.
	public static int currentQid;

	// all is the raw intent JSON. In question mode, question, patient and doctor are its
	// "Question", "Patient_User" and "Doctor_User" objects. In treatment mode only all is set.
	private JSONObject all, patient, doctor, question;
	// These maps are built once in onCreate and reused by each request. params feeds loadData,
	// params_record feeds submitData, and readParams feeds setReaded. Keys a later call does not
	// overwrite carry over from the earlier one.
	HashMap<String, Object> params = new HashMap<String, Object>();
	HashMap<String, Object> params_record = new HashMap<String, Object>();
	HashMap<String, Object> readParams = new HashMap<String, Object>();

	int uid, qid;
	// Paging cursor for loadData. Empty means the first page, which replaces the list and the
	// cache. After each non-empty page it holds the id of that page's last element.
	String startid = "";

	// Opens the question's pictures in the photo viewer at the tapped index
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The index and the shared URL array are set on each thumbnail by the loop in
			// onCreate. The viewer therefore gets every picture of the question, opened at the one
			// that was tapped.
			int position = (Integer) v.getTag();
			String[] pics = (String[]) v.getTag(R.id.tag_obj);
			PhotoExtra extra = new PhotoExtra();
			extra.setDisplayedIndex(position);
			extra.setPhotos(OUtil.asArrayList(pics));
			Intent intent = new Intent(activity, PhotoActivity.class);
			extra.putTo(intent);
			activity.startActivity(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
				
		list_session = (PullToRefreshListView) findViewById(R.id.list_session);
		edit_sendmessage = (EditText) findViewById(R.id.edit_sendmessage);
		btn_more = (Button) findViewById(R.id.btn_more);
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_keyboard = (Button) findViewById(R.id.btn_keyboard);
		btn_press_to_voice = (TextView) findViewById(R.id.btn_press_to_voice);
		btn_voice = (Button) findViewById(R.id.btn_voice);
		rl_input = (RelativeLayout) findViewById(R.id.rl_input);
		mEditParent = (LinearLayout) findViewById(R.id.edit_sendmessage_parent);
		mEditHint = (TextView) findViewById(R.id.edit_hint);
		imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// Chooses between the two shapes of the "identity_key" extra: a question bundle (false) or
		// a single User (true).
		mTreatment = getIntent().getBooleanExtra("treatment", false);

		init();

		// The header views are read from this container only in question mode. In treatment mode
		// the header is left as inflated.
		LinearLayout headView = findViewById(R.id.item_chat_head,
				LinearLayout.class);

		recordUtil = new RecordingUtil(this.activity);

		try {
			// Any JSON or missing-key failure in this block jumps to the catch below. Header
			// fields after the failing line then stay unset, but list setup continues.
			all = new JSONObject(getIntent().getStringExtra("identity_key"));
			if (!mTreatment) {
				text_question_name = (TextAddQuotes) headView
						.findViewById(R.id.text_question_name);
				TextView textUserInfo = (TextView) headView
						.findViewById(R.id.text_user_info);
				mHsvImg = (HorizontalScrollView) headView
						.findViewById(R.id.hsv_imgs);
				LinearLayout llImg = (LinearLayout) headView
						.findViewById(R.id.ll_imgs);

				mHsvImg.setVisibility(View.GONE);

				boolean isDoctor = CommonUtility.isDoctor();

				question = all.getJSONObject("Question");
				patient = all.getJSONObject("Patient_User");
				doctor = all.getJSONObject("Doctor_User");

				// uid is the doctor's Uid, not the current user's. It keys the cache, is the
				// relationship target in getUserWrapper, and is sent with the unread broadcasts.
				qid = question.getInt("Qid");
				uid = doctor.getInt("Uid");

				// Placed after qid and uid are assigned so the broadcasts carry real values rather
				// than 0.
				notifiSessionViewNoRead();

				// Status 3 adds the finished footer right away. At this point getUserWrapper has
				// not run yet, so finishTip finds mUserWrapper null and leaves the input bar to
				// the relationship callback.
				if (question.getInt("Status") == 3) {
					finishTip();
				}
				// Builds "<sex label>, <age>" and then, when any history list is non-empty,
				// appends the joined lists. For example, Sex 0, Age 30, MedicalHistory [A, B],
				// Allergen [C] and the rest empty gives a builder of "A、B、C、". The full line ends
				// with that builder, and the step below trims the last separator.
				StringBuilder sb = new StringBuilder();
				sb.append((question.getInt("Sex") == 0) ? "男" : "女")
						.append("，").append(question.getInt("Age")).append("岁");

				String nation = patient.getString("Nation");
				if (!CommonUtility.isNull(nation)) {
				}
				if (patient.getInt("Marital_Status") == 0) {
				}

				StringBuilder otherInfoBuilder = new StringBuilder();

				String bingshi = CommonUtility.convertJSONArray2String(
						question.getJSONArray("MedicalHistory"), "、");
				String guoMinShi = CommonUtility.convertJSONArray2String(
						question.getJSONArray("DrugAllergen"), "、");
				String puTongYaoWuGuoMin = CommonUtility
						.convertJSONArray2String(
								question.getJSONArray("Allergen"), "、");
				String jiaren = CommonUtility.convertJSONArray2String(
						question.getJSONArray("FamilyMedicalHistory"), "、");

				if (!CommonUtility.isNull(bingshi)) {
					otherInfoBuilder.append(bingshi).append("、");
				}
				if (!CommonUtility.isNull(guoMinShi)) {
					otherInfoBuilder.append(guoMinShi).append("、");
				}
				if (!CommonUtility.isNull(puTongYaoWuGuoMin)) {
					otherInfoBuilder.append(puTongYaoWuGuoMin).append("、");
				}
				if (!CommonUtility.isNull(jiaren)) {
					otherInfoBuilder.append(jiaren);
				}

				if (!CommonUtility.isNull(otherInfoBuilder)) {
					sb.append("，").append("对").append(otherInfoBuilder);
				}

				// Only one trailing separator is removed. This covers the case where
				// FamilyMedicalHistory, the one list appended without a separator, was empty.
				String c = sb.toString();
				if (c.endsWith("、")) {
					c = c.substring(0, c.length() - 1);
				}
				textUserInfo.setText(c);

				// Each picture becomes a 70dp rounded, centre-cropped thumbnail with an 8dp right
				// margin. removeAllViews first keeps a second pass from doubling them.
				JSONArray pics = question.getJSONArray("Pic");
				llImg.removeAllViews();
				if (pics.length() > 0) {
					final String[] picStrs = new String[pics.length()];
					for (int i = 0; i < pics.length(); i++) {
						OImageView layout1 = new OImageView(activity);
						layout1.setIsRoundRect(true);
						layout1.setId(R.id.imgLayout_show);
						layout1.setScaleType(ImageView.ScaleType.CENTER_CROP);

						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
								(int) OUtil.dp2px(activity, 70), (int) OUtil
										.dp2px(activity, 70));
						layoutParams.setMargins(0, 0,
								(int) OUtil.dp2px(activity, 8), 0);
						layout1.setLayoutParams(layoutParams);

						// The thumbnail loads the IMG_TH variant of the stored name. The viewer
						// array below uses REQUEST_PIC_PATH plus the IMG_SRC variant.
						String path = pics
								.getString(i)
								+ Constant.IMG_TH;

						mBitmapUtils
								.display(
										layout1,
										"http://img.host.example/mfpic/"
												+ path);

						llImg.addView(layout1);
						layout1.setOnClickListener(listener);
						// The tag holds the position, and every thumbnail shares the single
						// picStrs array. The array is filled on this same pass, after setTag, so
						// all entries are set before any tap can read them. With 3 pictures,
						// tapping the second opens the viewer at index 1 of a 3-element list.
						layout1.setTag(i);
						layout1.setTag(R.id.tag_obj, picStrs);

						picStrs[i] = ConnectionCommon.getInstance().REQUEST_PIC_PATH
								+ pics.getString(i) + Constant.IMG_SRC;
					}
				}

				TextView questionTip = (TextView) headView
						.findViewById(R.id.text_question_tip);

				int status = question.getInt("Status");

				// A doctor sees the patient's name as the title, gets the right-hand action while
				// status is not 3, and sees the guidance tip. A patient sees the doctor's name.
				if (isDoctor) {
					setNavTitle(patient.getString("Name"));
					if (status != 3) {
						setNavRightBtn("创建解答");
					}
					TextView textDoctorTip = (TextView) headView
							.findViewById(R.id.text_doctor_tip);
					textDoctorTip
							.setText(Html
									.fromHtml("<font color='#777777'>您可以通过图文对话与患者了解病情，问诊完成后请点击右上角</font> "
											+ "<font color='#49d29d'>创建解答</font> "
											+ "<font color='#777777'>按钮，为患者创建一份正式解答意见，创建解答意见后这个问题会被关闭</font>"));
					textDoctorTip.setVisibility(View.VISIBLE);
				} else {
					setNavTitle(doctor.getString("Name"));
				}

				if (status == 3) {
					questionTip.setText("解答完成");
				}
			} else {
				// Treatment mode maps the whole extra onto User and only sets the title. qid, uid,
				// question and doctor keep their defaults.
				mUser = JsonUtil.convert(all.toString(), User.class);
				setNavTitle(mUser.Name);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Loading at the bottom edge is turned off, and the refresh callbacks are registered on
		// this activity.
		list_session.setPullLoadEnabled(false);
		list_session.setOnRefreshListener(this);

		// The adapter gets all so it can read Doctor_User for avatars and Answer.Qid for
		// question-row taps.
		adapter = new ChatAdapter(this.activity, recordArray, all);
		list_session.setAdapter(adapter);
		list_session.setSelected(130);

		// Any touch on the list hides the soft keyboard. Returning false leaves the event
		// unconsumed, so scrolling and row clicks still work.
		list_session.getRefreshableView()
				.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						CommonUtility.hideKeyboard(activity, v);
						return false;
					}
				});

		// Reads the cached messages for this doctor's uid, so the screen fills before any network
		// reply arrives.
		ArrayList<CacheCommon> caches = dbUtil.queryCache(this.getClass()
				.getSimpleName(), uid);
		if (caches.size() > 0) {
			String data = caches.get(0).data;
			JSONArray array;
			try {
				array = new JSONArray(data);
				StringBuilder sb = new StringBuilder();
				sb.append("[");
				int size = array.length();
				// Rebuilds a JSON array as text, keeping only records sent by the doctor (uid) or
				// the current user (sUid). For example, with uid 7 and sUid 9, records with Uid 7,
				// 5 and 9 keep the first and third.
				for (int i = 0; i < size; i++) {
					JSONObject obj = array.getJSONObject(i);
					String uidtmp = obj.getString("Uid");
					if (uidtmp.equals("" + uid) || uidtmp.equals(""+GlobalSettings.sUid)) {
						// The builder starts as "[", length 1, so a comma goes before every kept
						// record except the first.
						if (sb.length() > 1) {
							sb.append(",");
						}
						sb.append(obj.toString());
					}
				}
				sb.append("]");
				JSONArray tmpArray = new JSONArray(sb.toString());
				CommonUtility.putAll(recordArray, tmpArray, true);
				adapter.notifyUpdate();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try {
			// params is the list query for loadData (page size 10). startid is added on each call.
			params.put("api", "Dialog.Send");
			params.put("qid", qid);
			params.put("pagesize", 10);
			params.put("token", GlobalSettings.sToken);
			params.put("IS_new", 1);
			params.put("appname", GlobalSettings.APP_NAME);

			// params_record is the base of every outgoing message. send adds or removes Content,
			// Pic, psv and FileLength per message type.
			params_record.put("qid", qid);
			params_record.put("token", GlobalSettings.sToken);
			params_record.put("api", "Dialog.Send");
			params_record.put("Uid", doctor.getString("Uid"));
			params_record.put("appname", GlobalSettings.APP_NAME);

			// readParams marks messages read. setReaded fills "ids" each time.
			readParams.put("api", "Answer.Session.Received");
			readParams.put("qid", qid);
			readParams.put("appname", GlobalSettings.APP_NAME);
			readParams.put("token", GlobalSettings.sToken);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Swaps the send button and the "more" button. Any non-empty text shows send; an empty
		// field shows more.
		edit_sendmessage.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				if (!CommonUtility.isNull(arg0)) {
					btn_send.setVisibility(View.VISIBLE);
					btn_more.setVisibility(View.GONE);
				} else {
					btn_send.setVisibility(View.GONE);
					btn_more.setVisibility(View.VISIBLE);
				}
			}
		});

		// Returning false leaves the event unconsumed here. If no view consumes it, it reaches the
		// activity's onTouchEvent, which runs the recording.
		btn_press_to_voice.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return false;
			}
		});

		 // receiver takes pushed messages and finish notices. itemReceiver takes the question ids
		 // that ChatAdapter broadcasts for question rows. Both are unregistered in onDestroy.
		 IntentFilter filter = new IntentFilter(
		 "com.mivatec.skin.chating.receiver");
		 IntentFilter itemFilter = new IntentFilter(
		 "xxx_ooo");
		 // RECEIVER_NOT_EXPORTED exists from API 33 and limits delivery to broadcasts sent by this
		 // app. Older versions use the unflagged overload.
		 if (Build.VERSION.SDK_INT >= 33) {
			 registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
			 registerReceiver(itemReceiver, itemFilter, Context.RECEIVER_NOT_EXPORTED);
		 } else {
			 registerReceiver(receiver, filter);
			 registerReceiver(itemReceiver, itemFilter);
		 }

		// Fetches the relationship with the doctor. Its callback decides whether the input bar and
		// hint show.
		getUserWrapper();

		NotificationManager notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears the message notification that uses MessageReceiver.notifyId once the chat is
		// opened.
		notificationManager.cancel(MessageReceiver.notifyId);

	}

	private void initQuestion() {
		QuestionGetTask task = new QuestionGetTask();
		QuestionGetTask.QuestionGetRequest req = new QuestionGetTask.QuestionGetRequest();
		req.appname = GlobalSettings.APP_NAME;
		req.token = GlobalSettings.sToken;
		req.qids = new ArrayList<Long>();
		req.qids.add(Long.parseLong("" + currentQid));
		task.setRequest(req);
		add(task);
		task.addListener(new NetTaskListener<QuestionGetTask.QuestionGetRequest, QuestionGetTask.QuestionGetResponse>() {

			@Override
			public void onException(
					INetTask<QuestionGetTask.QuestionGetRequest, QuestionGetTask.QuestionGetResponse> task,
					Exception e) {

			}

			@Override
			public void onComplete(
					INetTask<QuestionGetTask.QuestionGetRequest, QuestionGetTask.QuestionGetResponse> task,
					QuestionGetTask.QuestionGetResponse response) {
				if (response != null && response.Res.size() > 0) {
					QuestionAnswer answer = response.Res.get(0);
					try {
						all = JsonUtil.convertToObject(answer);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	// Sends two app broadcasts, one carrying the question id as a string and one carrying the
	// doctor's uid as an int, so other screens can refresh unread state. It runs from onCreate and
	// again from updateReadSate.
	private void notifiSessionViewNoRead() {
		Intent intent = new Intent("com.mivatec.skin.session_noread.receiver");
		intent.putExtra("qid", qid + "");
		sendBroadcast(intent);

		Intent refreshIntent = new Intent("com.mivatec.skin.session_tab.receiver");
		refreshIntent.putExtra("uid", uid);
		getContext().sendBroadcast(refreshIntent);
	}

	// Press-to-talk recording: down starts, moving off the button offers cancel, up sends
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Recording is handled only while the press-to-talk view is on screen, that is, after
		// btn_voice switched the input to voice mode.
		if (!btn_press_to_voice.isShown()) {
			return super.onTouchEvent(event);
		}
		if (!CommonUtility.isExistSDCard()) {
			Toast.makeText(this, "sdcard没有挂载", Toast.LENGTH_LONG).show();
			return false;
		}
		// The button's top-left corner in window coordinates. A touch counts as on the button when
		// it lies below and to the right of that corner.
		int[] location = new int[2];
		btn_press_to_voice.getLocationInWindow(location);
		int btn_rc_Y = location[1];
		int btn_rc_X = location[0];
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (event.getY() > btn_rc_Y && event.getX() > btn_rc_X) {
				btn_press_to_voice.setBackgroundResource(R.drawable.bg_input_pressed);
				showVoiceDialog();
				ll_cancel_tip.setVisibility(View.GONE);
				ll_recording.setVisibility(View.VISIBLE);
				if (recordUtil == null) {
					recordUtil = new RecordingUtil(activity);
				}
				// Only the first DOWN of a press starts the recorder and the volume polling
				// thread. ImgThread stops on its own once isRecording turns false.
				if (!isClick) {
					isClick = true;
					recordUtil.startRecord();
					new Thread(ImgThread).start();
				}
			}
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Sliding off the button swaps the recording view for the cancel tip. Sliding back
			// restores it. These views exist only after showVoiceDialog has built the dialog.
			if (event.getY() > btn_rc_Y && event.getX() > btn_rc_X) {
				if (!CommonUtility.isNull(dialog)) {
					btn_press_to_voice.setBackgroundResource(R.drawable.bg_input_pressed);
					ll_cancel_tip.setVisibility(View.GONE);
					ll_recording.setVisibility(View.VISIBLE);
				}
			} else if (!CommonUtility.isNull(dialog)) {
				ll_cancel_tip.setVisibility(View.VISIBLE);
				ll_recording.setVisibility(View.GONE);
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// UP always clears isClick and stops the recorder, whatever the finger position.
			isClick = false;
			if (!CommonUtility.isNull(recordUtil)) {
				btn_press_to_voice.setBackgroundResource(R.drawable.bg_input);
				recordUtil.stopRecord();
				int voiceTime = recordUtil.getVoiceTime();
				if (voiceTime < 0.8) {
					if (!CommonUtility.isNull(dialog)) {
						ll_time_too_short.setVisibility(View.VISIBLE);
						ll_cancel_tip.setVisibility(View.GONE);
						ll_recording.setVisibility(View.GONE);
						imgHandle.sendEmptyMessage(2);
					}
				} else if (!CommonUtility.isNull(dialog)) {
					// The clip is sent only when release happens over the button, with the
					// recording view showing. If the cancel tip is up, the dialog closes and
					// nothing is sent.
					if (ll_recording.isShown()) {
						String content = recordUtil.getVoicePath();
						if (!CommonUtility.isNull(content)) {
							ChatVo vo = new ChatVo();
							vo.content = content;
							vo.isLocal = true;
							vo.voiceLength = voiceTime;
							vo.contentType = 3;
							send(vo);
							// The next DOWN builds a fresh RecordingUtil, so the sent clip's file
							// and duration are not reused.
							recordUtil = null;
						} else {
							CommonUtility.toast(activity, "发送内容不能为空");
						}
					}
					dialog.dismiss();
					dialog = null;
				}
			}
		}
		return super.onTouchEvent(event);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	@SuppressWarnings("deprecation")
	@Override
	public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {

	}

	// Saves read state and then unregisters the two receivers that onCreate registered.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		updateReadSate();
		CommonUtility.unRegisteReciver(activity, receiver);
		CommonUtility.unRegisteReciver(activity, itemReceiver);
	}

	// On a background thread, copies every record into a new JSONObject, sets readState true where
	// it was false, and saves the copies. Records without readState are copied unchanged. If
	// parsing fails partway, only the records copied so far are saved.
	private void updateReadSate() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				ArrayList<Object> data = new ArrayList<Object>();
				try {
					for (int i = 0; i < recordArray.size(); i++) {
						JSONObject object = new JSONObject(
								recordArray.get(i).toString());
						if (object.has("readState")
								&& !object.getBoolean("readState")) {
							object.put("readState", true);
						}
						data.add(object);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The static put2Cache writes under the literal key "ChatActivity", which equals
				// ChatActivity.class.getSimpleName(), the key loadData uses, keyed again by the
				// doctor's uid.
				put2Cache(data, uid);
				notifiSessionViewNoRead();

			}
		}).start();

	}

	// Stops any playing voice clip when the screen is no longer visible, so audio does not
	// continue in the background.
	@Override
	protected void onStop() {
		super.onStop();
		adapter.stopVoice();

	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			// question is only set in question mode. This re-applies the question text to the
			// quoted header view each time the screen starts.
			if (question != null && !question.toString().equals("")) {
				text_question_name.setTextAddQuotes(
						question.getString("Content"), this);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("NewApi")
	public static class ChatAdapter extends BaseListAdapter implements
			View.OnClickListener, View.OnLongClickListener {

		/**
		 * Playback state shared by all rows. preEntity is the message last played, preAd its
		 * speaker animation, mp the single player, and preMPAddress the path that getView compares
		 * to decide which row animates.
		 */
		JSONObject preEntity = null;
		AnimationDrawable preAd = null;
		MediaPlayer mp = null;
		private String preMPAddress = null;

		/**
		 * Runs when an incoming voice file has been downloaded for a row. It checks that the
		 * downloaded path contains the file name of the identity the row still carries, because a
		 * recycled row may now belong to another message. On a match, it swaps the row's tag for
		 * an object whose FilePath is the local file, so a tap plays it from disk.
		 */
		ImageHandlerCallback callBack = new ImageHandlerCallback() {

			@Override
			public void callback(Object o, View view) {
				Object obj = view.getTag(R.id.tag_obj_image_identity);
				if (!CommonUtility.isNull(obj)) {
					String identity = obj.toString();
					if (o.toString().contains(
							RemoteImageDownloader.getFileNameString(identity,
									false))) {
						{
							JSONObject object = new JSONObject();
							try {
								object.put("FilePath", o.toString());
							} catch (Exception e) {

							}

							view.setTag(object);
							view.setOnClickListener(ChatAdapter.this);
						}
					}

				}

			}
		};

		public interface IMsgViewType {
			int IMVT_COM_MSG = 0;
			int IMVT_TO_MSG = 1;
		}

		/**
		 * Uses the same reversed index as getView. Messages from the current user get type 1 and
		 * the rest type 0, with 0 also used on any exception.
		 */
		@Override
		public int getItemViewType(int position) {

			JSONObject item = (JSONObject) getItem(list.size() - position - 1);

			int type = 0;
			try {
				boolean isMine = item.getInt("Uid") == GlobalSettings.sUser.Uid;
				type = !isMine ? IMsgViewType.IMVT_COM_MSG
						: IMsgViewType.IMVT_TO_MSG;
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			return type;

		}

		/**
		 * Two types keep the ListView from handing a right-side row to a left-side message.
		 * getView can therefore pick the layout only when inflating.
		 */
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		protected BitmapUtils mBitmapUtils;

		private JSONObject all, doctor, patient;

		/**
		 * Reads Doctor_User and Patient_User once. If all lacks them, the JSONException is caught
		 * and doctor stays null.
		 */
		public ChatAdapter(Activity activity, ArrayList<Object> array,
				JSONObject all) {
			super(activity, array);
			mBitmapUtils = new BitmapUtils(activity);
			this.all = all;
			try {
				doctor = all.getJSONObject("Doctor_User");
				patient = all.getJSONObject("Patient_User");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// The list holds the newest message first; rows are shown oldest first
			final int i = list.size() - position - 1;

			JSONObject object = (JSONObject) getItem(i);

			try {
				boolean isMine = object.getInt("Uid") == GlobalSettings.sUser.Uid;

				ViewHolder viewHolder;

				// A new row inflates the right layout for the user's own messages and the left one
				// for others. It wires image, click and long-click handlers once and stores the
				// holder for reuse.
				if (CommonUtility.isNull(convertView)) {
					viewHolder = new ViewHolder();

					if (isMine) {
						convertView = inflater.inflate(
								R.layout.item_chatting_msg_text_right, null);
					} else {
						convertView = inflater.inflate(
								R.layout.item_chatting_msg_text_left, null);
					}
					viewHolder.text_date = (TextView) convertView
							.findViewById(R.id.tv_sendtime);
					viewHolder.head_icon = (OImageView) convertView
							.findViewById(R.id.iv_userhead);
					viewHolder.text_content = (TextView) convertView
							.findViewById(R.id.chat_text);
					viewHolder.img = (ImageView) convertView
							.findViewById(R.id.imgLayout_show);
					viewHolder.img.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							String url = v.getTag().toString();
							PhotoExtra extra = new PhotoExtra();
							ArrayList<String> urls = new ArrayList<String>();
							urls.add(url);
							extra.setPhotos(urls);
							Context context = v.getContext();
							Intent intent = new Intent(context,
									PhotoActivity.class);
							extra.putTo(intent);
							context.startActivity(intent);
						}
					});
					viewHolder.chat_type_img_voice = (ImageView) convertView
							.findViewById(R.id.chat_type_img_voice);
					viewHolder.bg_layout = (RelativeLayout) convertView
							.findViewById(R.id.layout_chat_parent);
					viewHolder.chat_voice_time = (TextView) convertView
							.findViewById(R.id.chat_voice_time);
					viewHolder.bg_layout.setOnClickListener(this);
					viewHolder.bg_layout.setOnLongClickListener(this);
					
					CommonUtility.setViewHolderTag(convertView, viewHolder);
				} else {
					viewHolder = (ViewHolder) CommonUtility.getViewHolderTag(convertView);
				}

				// preTime comes from index i+1, the older message drawn just above this row. For
				// example, with [m3, m2, m1] newest first, position 0 is i=2 (m1), which has no
				// older neighbour and always shows its date. Position 1 is i=1 (m2) and hides its
				// date when its formatted time equals m1's.
				String preTime = null;
				Session session = JsonUtil.convert(object.toString(),
						Session.class);
				if (i < (getCount() - 1)) {
					Session presession = JsonUtil.convert(
							((JSONObject) getItem(i + 1)).toString(),
							Session.class);
					preTime = CommonUtility.getTimeDiff(CommonUtility
							.formatDateSession(presession.CreateTime.toString(),
									0, 16), 0, 16);
				}
				String currentTime = CommonUtility.getTimeDiff(
						CommonUtility.formatDateSession(
								session.CreateTime.toString(), 0, 16), 0, 16);
				if (currentTime.equals(preTime)) {
					viewHolder.text_date.setVisibility(View.GONE);
				} else {
					viewHolder.text_date.setVisibility(View.VISIBLE);
					viewHolder.text_date.setText(currentTime);
				}
				// The user's own rows show the user's picture. Other rows use the doctor's Pic,
				// each with the thumbnail suffix.
				String iconPath = "";
				if (isMine) {
					iconPath = GlobalSettings.sUser.Pic
							+ Constant.IMG_TH;
				} else {
					iconPath = doctor.getString("Pic") + Constant.IMG_TH;
				}
				// A recycled row may still carry a voice-bubble width, so the size is reset to
				// wrap content before it is set again.
				RelativeLayout.LayoutParams linearParams = (android.widget.RelativeLayout.LayoutParams) viewHolder.bg_layout
						.getLayoutParams();
				linearParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
				linearParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;

				// Rows whose usertype is one of three listed codes show a bundled drawable, looked
				// up by field name through reflection. If that lookup fails, the outer catch skips
				// the rest of the binding.
				if (object.has("usertype")) {

					int dataCode = Integer.valueOf(object.getString("usertype"));

					if (dataCode == 2001 || dataCode == 2003
							|| dataCode == 3999) {
						Field field = R.drawable.class
								.getField("chat_mifi_session_head_img");
						int resID = field.getInt(new R.drawable());
						viewHolder.head_icon.setImageResource(resID);
					} else {
						CommonUtility
								.displayHeadImageOnly(
										viewHolder.head_icon,
										mBitmapUtils,
										"http://img.host.example/mfpic/"
												+ iconPath,
										convertView.getResources(),
										GlobalSettings.sUser.Sex);
					}
				} else {
					CommonUtility
							.displayHeadImageOnly(
									viewHolder.head_icon,
									mBitmapUtils,
									"http://img.host.example/mfpic/" + iconPath,
									convertView.getResources(),
									GlobalSettings.sUser.Sex);
				}

				// A non-empty FilePath makes this a voice row: the speaker icon shows, and the
				// text and image are hidden.
				String voice_path = object.getString("FilePath");
				
				if (!CommonUtility.isNull(voice_path)) {
					viewHolder.chat_type_img_voice.setVisibility(View.VISIBLE);
					viewHolder.text_content.setVisibility(View.GONE);
					viewHolder.img.setVisibility(View.GONE);
					final AnimationDrawable drawable1 = (AnimationDrawable) viewHolder.chat_type_img_voice
							.getBackground();

					// The speaker animation runs only on the row whose file name matches the clip
					// now playing. Every other row, and every row when nothing is playing, is
					// reset to frame 0. post delays start and stop until the view is attached.
					if (!CommonUtility.isNull(preMPAddress)) {

						String curr = RemoteImageDownloader.getFileNameString(
								voice_path, false);
						String playing = RemoteImageDownloader
								.getFileNameString(preMPAddress, false);

						if (curr.equals(playing)) {
							viewHolder.chat_type_img_voice
									.post(new Runnable() {

										@Override
										public void run() {
											drawable1.start();
										}
									});
						} else {
							viewHolder.chat_type_img_voice
									.post(new Runnable() {

										@Override
										public void run() {
											drawable1.stop();
											drawable1.selectDrawable(0);
										}
									});
						}
					}else {
						viewHolder.chat_type_img_voice
								.post(new Runnable() {

									@Override
									public void run() {
										drawable1.stop();
										drawable1.selectDrawable(0);
									}
								});
					}

					// Only other people's clips are downloaded. The row is tagged with the remote
					// path so the callback can confirm the row still shows that message.
					if (!isMine) {
						CommonUtility.setImageIdentityTag(
								viewHolder.bg_layout, voice_path);
						RemoteVoiceDownloader.downloadVoice(voice_path,
								new ImageHandler(activity, callBack,
										viewHolder.bg_layout));
					}

					viewHolder.bg_layout.setTag(R.id.tag_obj,
							viewHolder.chat_type_img_voice);
					DisplayMetrics dm = new DisplayMetrics();
					activity.getWindowManager().getDefaultDisplay()
							.getMetrics(dm);

					// Width is 45dp plus 10dp per second, with at least 3 seconds counted.
					// FileLength "5" gives 95dp, which is 190px at density 2; "1" is raised to 3
					// and gives 75dp. A value of 0 leaves the wrap width. The label always shows
					// the original value followed by a double quote.
					String voice_time = object.getString("FileLength");
					if (!CommonUtility.isNull(voice_time)) {
						int voiceTime = Integer.parseInt(voice_time);
						if (voiceTime > 0) {
							if (voiceTime < 3) {
								voiceTime = 3;
							}
							int width = (CommonUtility.dip2px(activity,
									45) + CommonUtility.dip2px(activity, 10)
									* voiceTime);
							linearParams.width = width;
							viewHolder.bg_layout.setLayoutParams(linearParams);
						}
						viewHolder.chat_voice_time
								.setText(CommonUtility.isNull(voice_time) ? ""
										: (voice_time + "\""));
					}
					viewHolder.chat_voice_time.setVisibility(View.VISIBLE);
				} else {
					viewHolder.chat_type_img_voice.setVisibility(View.GONE);
					if (!CommonUtility.isNull(object.getString("Content"))) {
						String content = object.getString("Content");
						// Underlines and colours the first occurrence of the marker phrase. The
						// span length 8 is that phrase's character count, so it covers exactly the
						// marker.
						if (content.contains("请至问题详情查看")) {
							SpannableString span = new SpannableString(content);
							int index = content.indexOf("请至问题详情查看");
							span.setSpan(new UnderlineSpan(), index, index + 8,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							span.setSpan(new ForegroundColorSpan(Color
									.parseColor("#06B025")), index, index + 8,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							viewHolder.text_content.setText(span);
						} else {
							viewHolder.text_content.setText(content);
						}
						viewHolder.text_content.setVisibility(View.VISIBLE);
						viewHolder.img.setVisibility(View.GONE);

					} else if (object.getJSONArray("Pic").length() > 0) {
						viewHolder.text_content.setVisibility(View.GONE);
						viewHolder.img.setVisibility(View.VISIBLE);
						String chatImagePath = object.getJSONArray("Pic") .getString(0)
								+ Constant.IMG_TH;
						CommonUtility.setImageIdentityTag(viewHolder.img, chatImagePath);
						mBitmapUtils.display(
								viewHolder.img,
								"http://img.host.example/mfpic/"
										+ chatImagePath);

						viewHolder.img.setTag("http://img.host.example/mfpic/"
								+ object.getJSONArray("Pic").getString(0)
								+ Constant.IMG_SRC);
					}

					
					// A locally sent image keeps its file path in Content, as send stores it, so
					// the image is loaded from that path and tagged with it. This overrides the
					// text branch above.
					if (object.has("local") && object.getBoolean("local")) {
						viewHolder.img.setVisibility(View.VISIBLE);
						viewHolder.text_content.setVisibility(View.GONE);
						mBitmapUtils.display(viewHolder.img,
								object.getString("Content"));
						viewHolder.img.setTag(object.getString("Content"));
					}

					viewHolder.chat_voice_time.setVisibility(View.GONE);
				}
				// bg_layout's tag is the message object that onClick and onLongClick read. For an
				// incoming voice row, the download callback later replaces it with the local-file
				// object.
				viewHolder.bg_layout.setTag(object);
				convertView.setTag(object);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

		/**
		 * Handles taps on a message bubble. Question rows open question details; voice rows start,
		 * switch or stop playback.
		 */
		@Override
		public void onClick(View view) {
			JSONObject object = (JSONObject) view.getTag();
			if (!CommonUtility.isNull(object)) {
				try {
					// For a question row, if its Qid matches the Answer held in all, the detail
					// screen opens with that bundle. Otherwise the Qid is broadcast to the
					// activity's itemReceiver, which fetches that question through
					// getItemQuestionData and then opens it.
					if (object.has("Session_Type")
							&& (object.getInt("Session_Type")) == 1) {

						Intent intent = new Intent(activity,
								QuestionDetailActivity.class);
						long qid = Long.valueOf(object.getString("Qid"));
						if (Long.valueOf(all.getJSONObject("Answer").getString(
								"Qid")) == qid) {
							intent.putExtra("identity_key", all.toString());
							activity.startActivity(intent);
						} else {
							Intent i = new Intent();
							i.putExtra("qid", "" + qid);
							i.setAction("xxx_ooo");
							activity.sendBroadcast(i);
						}
					} else {
						String filePath = object.getString("FilePath");
						if (!CommonUtility.isNull(filePath)) {
							ImageView imageview = (ImageView) view
									.getTag(R.id.tag_obj);
							final AnimationDrawable ad = (AnimationDrawable) imageview
									.getBackground();

							// Tapping the playing row again stops it and returns, which makes the
							// bubble a toggle. Tapping the same row after its clip ended falls
							// through and plays it again.
							if (preEntity == object) {
								if (mp != null && mp.isPlaying()) {
									mp.stop();
									mp.release();
									if (preAd != null) {
										preAd.stop();
										preAd.selectDrawable(0);
										preAd = null;
									}
									mp = null;
									return;
								}
							} else {
								// Switching to another row stops and releases the previous player
								// and resets its animation, so only one clip plays at a time.
								if (preEntity != null && mp != null) {
									mp.stop();
									mp.release();
									mp = null;
									if (preAd != null) {
										preAd.stop();
										preAd.selectDrawable(0);
										preAd = null;
									}
								}
							}

							// prepare is synchronous, so a local path or a URL both block until
							// ready. Any failure lands in the catches below and nothing plays.
							preMPAddress = filePath;

							mp = new MediaPlayer();
							mp.setDataSource(preMPAddress);
							mp.prepare();
							mp.start();
							ad.start();
							preEntity = object;
							preAd = ad;
							mp.setOnCompletionListener(new CustomCompletionListener(ad));
						}
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * Called from onStop. It stops and releases only while a clip is playing and clears the
		 * animation and the playing path.
		 */
		public void stopVoice(){
			try {
				if (mp != null && mp.isPlaying()) {
					mp.stop();
					mp.release();
					if (preAd != null) {
						preAd.stop();
						preAd.selectDrawable(0);
						preAd = null;
					}
					preMPAddress = null;
					mp = null;
				}
			} catch (Exception e) {
			}
		}

		/**
		 * Copies Content to the clipboard for text rows and shows a tip for voice rows. Returning
		 * true consumes the long press, so the normal click does not also fire.
		 */
		@Override
		public boolean onLongClick(View view) {

			try {
				JSONObject object = (JSONObject) view.getTag();
				String voice_path = object.getString("FilePath");
				if (CommonUtility.isNull(voice_path)) {
					DeviceUtility.SystemOperate.copy2Clipboard(activity,
							object.getString("Content"));
				} else {
					CommonUtility.tip(activity, "暂不支持此类型的内容复制");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return true;
		}
		
		/**
		 * Holds the animation of the row that started playback. When the clip ends, it resets that
		 * animation and releases the player. It also clears preEntity and preMPAddress so later
		 * getView calls show every row as idle.
		 */
		class CustomCompletionListener implements MediaPlayer.OnCompletionListener {
			private AnimationDrawable ad;

			CustomCompletionListener(AnimationDrawable ad){

				this.ad = ad;

			}
			@Override
			public void onCompletion(MediaPlayer mp) {
				if(ad != null){
					ad.stop();
					ad.selectDrawable(0);
					ad = null;
				}
				mp.release();
				
				preEntity = null;
				preMPAddress = null;
			}


		}

		class ViewHolder {
			TextView text_date;
			ImageView chat_type_img_voice;
			OImageView head_icon;
			TextView text_content, chat_voice_time;
			RelativeLayout bg_layout;
			ImageView img;
		}
	}

	private void setZhuiWen() {
		if (mUserWrapper != null) {
			RelationshipSetTask task = new RelationshipSetTask();
			RelationshipSetTask.RelationshipSetRequest req = new RelationshipSetTask.RelationshipSetRequest();
			req.is_follow = 1;
			req.token = GlobalSettings.sToken;
			req.rsuid = uid;

			task.addListener(new NetTaskListener<RelationshipSetTask.RelationshipSetRequest, RelationshipSetTask.RelationshipSetResponse>() {

				@Override
				public void onComplete(
						INetTask<RelationshipSetTask.RelationshipSetRequest, RelationshipSetTask.RelationshipSetResponse> task,
						RelationshipSetTask.RelationshipSetResponse response) {
					if (response != null && response.ResultCode == 200) {
						getUserWrapper();
					}
				}

				@Override
				public void onException(
						INetTask<RelationshipSetTask.RelationshipSetRequest, RelationshipSetTask.RelationshipSetResponse> task,
						Exception e) {

				}
			});
			task.setRequest(req);
			add(task);
		}

	}

	// Asks for the current user's relationship with the doctor. A 200 reply with at least one user
	// stores it in mUserWrapper and sets the input state.
	private void getUserWrapper() {
		RelationshipGetTask task = new RelationshipGetTask();
		RelationshipGetTask.RelationshipGetRequest req = new RelationshipGetTask.RelationshipGetRequest();
		req.appname = GlobalSettings.APP_NAME;
		req.token = GlobalSettings.sToken;
		req.rsuids = new ArrayList<Long>();
		try {
			req.rsuids.add(doctor.getLong("Uid"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		task.setRequest(req);
		task.addListener(new NetTaskListener<RelationshipGetTask.RelationshipGetRequest, RelationshipGetTask.RelationshipGetResponse>() {

			@Override
			public void onComplete(
					INetTask<RelationshipGetTask.RelationshipGetRequest, RelationshipGetTask.RelationshipGetResponse> task,
					RelationshipGetTask.RelationshipGetResponse response) {
				if (response != null && response.ResultCode == 200
						&& response.Res.Users.size() > 0) {
					mUserWrapper = response.Res.Users.get(0);
					// If IS_RSAcceptMSG is 1, the input shows without the hint and currentQid is
					// set. Otherwise, Is_Follow_Able 1 shows the input with the hint, and anything
					// else hides the input and the keyboard.
					if (mUserWrapper.RelationShip.IS_RSAcceptMSG == 1) {
						rl_input.setVisibility(View.VISIBLE);
						mEditHint.setVisibility(View.GONE);
						try {
							currentQid = question.getInt("Qid");
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
					else {
						if (mUserWrapper.RelationShip.Is_Follow_Able == 1) {
							rl_input.setVisibility(View.VISIBLE);
							mEditHint.setVisibility(View.VISIBLE);
						} else {
							rl_input.setVisibility(View.GONE);
							imm.hideSoftInputFromWindow(
									edit_sendmessage.getWindowToken(), 0);
						}
					}
				}

			}

			@Override
			public void onException(
					INetTask<RelationshipGetTask.RelationshipGetRequest, RelationshipGetTask.RelationshipGetResponse> task,
					Exception e) {

			}

		});

		add(task);

	}

	// Routes the screen's buttons: more opens the photo sheet, send posts text, voice and keyboard
	// switch input modes, and the detail and right-hand actions open other screens.
	@Override
	public void onClick(View view) {
		super.onClick(view);
		int i = view.getId();
		if (i == R.id.btn_more) {
			onClickMore();

		} else if (i == R.id.btn_send) {
			String content = edit_sendmessage.getText().toString();
			if (!CommonUtility.isNull(content)) {
				ChatVo vo = new ChatVo();
				// This is the same relationship state in which getUserWrapper shows the hint (no
				// message acceptance, but follow-up allowed). Text sent in that state gets a fixed
				// prefix.
				if (mUserWrapper != null
						&& mUserWrapper.RelationShip != null
						&& mUserWrapper.RelationShip.IS_RSAcceptMSG == 0
						&& mUserWrapper.RelationShip.Is_Follow_Able == 1) {

					vo.content = "追问：" + content;
				} else {
					vo.content = content;
				}

				vo.contentType = 1;
				send(vo);
				edit_sendmessage.setText(null);
			} else {
				CommonUtility.toast(activity, "发送内容不能为空");
			}

		} else if (i == R.id.btn_voice) {
			// Voice mode hides the text field and shows press-to-talk, which turns on the
			// recording path in onTouchEvent. The keyboard button reverses this.
			mEditParent.setVisibility(View.GONE);
			btn_voice.setVisibility(View.GONE);
			btn_keyboard.setVisibility(View.VISIBLE);
			btn_press_to_voice.setVisibility(View.VISIBLE);
			CommonUtility.hideKeyboard(activity, view);

		} else if (i == R.id.btn_keyboard) {
			mEditParent.setVisibility(View.VISIBLE);
			btn_voice.setVisibility(View.VISIBLE);
			btn_keyboard.setVisibility(View.GONE);
			btn_press_to_voice.setVisibility(View.GONE);

		} else if (i == R.id.rl_question_detail) {
			Intent intent = new Intent(activity, QuestionDetailActivity.class);
			intent.putExtra("identity_key", all.toString());
			activity.startActivity(intent);

		} else if (i == R.id.text_right) {
			// Without a logged-in user this opens login. A doctor goes to the solution screen with
			// the raw bundle. A patient goes to the comment screen only if the converted
			// QuestionAnswer could be put into the intent.
			if (!CommonUtility.isNull(GlobalSettings.sUser)) {
				if (CommonUtility.isDoctor()) {
					Intent intent = new Intent(activity,
							ZhiliaofanganActivity.class);
					intent.putExtra("identity_key", all.toString());
					activity.startActivity(intent);
				} else {
					Intent intent = new Intent(activity,
							CreateProjectCommentActivity.class);
					QuestionAnswer data = null;
					try {
						data = (QuestionAnswer) JsonUtil.convertFromObject(all,
								QuestionAnswer.class);
					} catch (Exception e) {
						e.printStackTrace();
					}
					QuestionAnswerExtra extra = new QuestionAnswerExtra();
					extra.setQuestionAnswer(data);
					if (extra.putTo(intent)) {
						activity.startActivity(intent);
					}

				}
			} else {
				activity.startActivity(new Intent(activity, LoginActivity.class));
			}
		}
	}

	// Fetches a page of session messages after startid. Each non-empty page is merged into
	// recordArray, marked read on the server, and scrolled into view, and startid moves on to the
	// page's last id.
	void loadData() {
		params.put("startid", startid);
		RequestTaskIntercept.requestIntercept(activity, "mf_test/handler.aspx",
				new RequestHandler(activity, new HandlerCallback() {

					@Override
					public void callback(Object o) {
						if (!CommonUtility.isNull(o)) {
							list_session.doComplete();
							JSONObject object = (JSONObject) o;

							if (CommonUtility.response200(object)) {
								try {
									JSONArray array = object.getJSONObject(
											"Res").getJSONArray("Session");
									if (array.length() > 0) {
										// On the first page the list is cleared and the raw page
										// replaces the cache for this uid. Later pages are only
										// merged.
										if (CommonUtility.isNull(startid)) {
											recordArray.clear();
											dbUtil.saveOrUpdate(
							    						ChatActivity.class.getSimpleName(),
							    						array.toString(), uid);
										}
										
										CommonUtility.putAll(recordArray, array,
												true);
										adapter.notifyUpdate(recordArray);

										if (array.length() > 0) {
											// Joins the page's ids with commas, for example
											// "11,12,13". An element without an id is skipped
											// together with its comma.
											StringBuilder ids = new StringBuilder();
											int length = array.length();
											for (int i = 0; i < length; i++) {
												try {
													ids.append(array
															.getJSONObject(i)
															.getString("id"));
													if (i < length - 1) {
														ids.append(",");
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
											setReaded(ids.toString());
										}

										// The first page scrolls to the bottom. Later pages keep
										// the view at the boundary where the new rows end, using
										// setSelection below API 11.
										if (CommonUtility.isNull(startid)) {
											list_session
													.getListView()
													.smoothScrollToPosition(
															list_session
																	.getListView()
																	.getBottom());
										} else {
											if (DeviceUtility.DeviceInfo
													.getSystemSDKVersion() >= 11) {
												list_session
														.getListView()
														.smoothScrollToPositionFromTop(
																array.length(),
																0, 0);
											} else {
												list_session.getListView()
														.setSelection(
																array.length());
											}

										}
										startid = array.getJSONObject(
												array.length() - 1).getString(
												"id");
									}
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						}
					}
				}), false, params);
	}

	// Builds the local copy of an outgoing message and starts the matching network path. The copy
	// is then inserted at the front of recordArray and shown at once, without waiting for the
	// reply.
	void send(ChatVo chatVo) {
		JSONObject object = new JSONObject();
		try {
			object.put("Qid", qid);
			object.put("Uid", GlobalSettings.sUser.Uid);
			object.put("readState", true);
			// Voice (type 3) stores the file path and length. Text and image store Content with an
			// empty FilePath, which makes getView treat them as non-voice. An image's Content is
			// its local path and carries "local".
			if (chatVo.contentType == 3) {
				object.put("FilePath", chatVo.content);
				object.put("FileLength", chatVo.voiceLength);
			} else {
				object.put("Content", chatVo.content);
				object.put("FilePath", "");
			}
			object.put("type", chatVo.contentType);
			JsonDate date = new JsonDate();
			date.setTime(System.currentTimeMillis());
			object.put("CreateTime", date);
			if (chatVo.isLocal) {
				object.put("local", true);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// params_record is shared between sends, so each type removes the other types' keys.
		// Otherwise a voice file from an earlier send could be attached again to a text message.
		if (chatVo.contentType == 1) {
			params_record.put("Content", chatVo.content);
			params_record.remove("Pic");
			params_record.remove("psv");
			submitData();
		} else if (chatVo.contentType == 2) {
			params_record.put("Pic", chatVo.content);
			params_record.remove("Content");
			params_record.remove("psv");
			uploadPic(chatVo.content);
		} else if (chatVo.contentType == 3) {
			params_record.remove("Content");
			params_record.remove("Pic");
			params_record.put("FileLength", chatVo.voiceLength);
			params_record.put("psv", new File(chatVo.content));
			submitData();
		}

		// Inserting at index 0 keeps recordArray newest first, and the whole list is written to
		// the cache.
		put2Cache(object);
		adapter.notifyUpdate();
		list_session.getListView().smoothScrollToPosition(
				list_session.getListView().getBottom());
	}

	// Marks the given comma-separated ids as read. Whatever the result, it broadcasts so the chat
	// list can refresh.
	void setReaded(String readids) {
		readParams.put("ids", readids);
		RequestTaskIntercept.requestIntercept(activity, "mf_test/handler.aspx",
				new RequestHandler(activity, new HandlerCallback() {
					@Override
					public void callback(Object o) {
						Intent intent = new Intent(
								"com.mivatec.skin.chat_list.receiver");
						sendBroadcast(intent);
					}
				}), false, readParams);

	}

	// Posts params_record. On a 200 reply it notifies the chat list. If the reply reports
	// FollowTimes_Remain as 0, the input bar is hidden. A missing field is caught and ignored.
	void submitData() {
		RequestTaskIntercept.requestIntercept(activity, "mf_test/handler.aspx",
				new RequestHandler(activity, new HandlerCallback() {

					@Override
					public void callback(Object o) {
						if (!CommonUtility.isNull(o)) {
							JSONObject object = (JSONObject) o;
							if (CommonUtility.response200(object)) {
								Intent intent = new Intent(
										"com.mivatec.skin.chat_list.receiver");
								sendBroadcast(intent);
							}
							try {
								int num = object.getJSONObject("Res").getInt(
										"FollowTimes_Remain");
								if (num == 0) {
									rl_input.setVisibility(View.GONE);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}), false, params_record);
	}

	// Uploads the picture with its own request map, so params_record is untouched until callback
	// takes the returned path.
	void uploadPic(String path) {
		if (!CommonUtility.isNull(path)) {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("token", GlobalSettings.sToken);
			params.put("pic", new File(path));
			params.put("api", "SYS.UploadPic");
			RequestTaskIntercept.requestIntercept(activity, "mf_test/handler.aspx",
					new RequestHandler(activity, callback), false, params);
		}
	}

	// On a 200 reply, Res is the stored picture path. It goes into params_record as Pic, and then
	// the message is submitted.
	HandlerCallback callback = new HandlerCallback() {

		@Override
		public void callback(Object o) {
			if (!CommonUtility.isNull(o)) {
				JSONObject object = (JSONObject) o;
				try {
					if (CommonUtility.response200(object)) {
						String path = object.getString("Res");
						params_record.put("Pic", path);
						submitData();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	};

	// Offers two sources, camera and gallery. Both finish in onPicPhotoComplete with the file path
	// of the returned uri.
	protected void onClickMore() {
		ArrayList<OActionSheet.OActionItem> dataProvider = new ArrayList<OActionSheet.OActionItem>();

		OActionSheet.OActionItem item = new OActionSheet.OActionItem();
		item.setText("拍照");
		dataProvider.add(item);

		item = new OActionSheet.OActionItem();
		item.setText("从手机相册选择");
		dataProvider.add(item);

		OActionSheet<OActionSheet.OActionItem> actionSheet = new OActionSheet<OActionSheet.OActionItem>(
				this);
		actionSheet.setCancel("取消");
		actionSheet.setDataProvider(dataProvider);
		actionSheet.show(false, true);
		actionSheet
				.setOnActionItemClickListener(new OActionSheet.OnActionItemClickListener<OActionSheet.OActionItem>() {

					@Override
					public void onItemClick(
							OActionSheet<OActionSheet.OActionItem> sheet,
							View v, int position, OActionSheet.OActionItem dataItem) {
						if (position == 0) {
							TakePhotoTask task = new TakePhotoTask(
									ChatActivity.this, 2);
							task.takePhoto();
							task.setListener(new TakePhotoTask.TakePhotoListener() {

								@Override
								public void onComplete(Uri uri) {
									onPicPhotoComplete(uri.getPath());
								}
							});
						}
						if (position == 1) {
							PickPhotoTask task = new PickPhotoTask(
									ChatActivity.this, 3);
							task.pickPhoto();
							task.setListener(new PickPhotoTask.PickPhotoListener() {

								@Override
								public void onComplete(Uri uri) {
									onPicPhotoComplete(uri.getPath());
								}
							});
						}
					}
				});

	}

	// Sends the picture as a local image (type 2), which getView draws from the file path until
	// the list is reloaded.
	protected void onPicPhotoComplete(String path) {
		ChatVo vo = new ChatVo();
		vo.content = path;
		vo.contentType = 2;
		vo.isLocal = true;
		send(vo);
	}

	// Saves a prepared list, such as the read-state copy from updateReadSate, under the fixed key
	// and the given uid. Static so it can be called from the worker thread without the activity.
	public static void put2Cache(ArrayList<Object> data, int uid) {
		if (!CommonUtility.isNull(data)) {
			dbUtil.saveOrUpdate(
					"ChatActivity",
					data, uid);
		}
	}

	// Same cache key and uid as the onCreate query.
	void put2Cache(JSONObject object) {
		if (!CommonUtility.isNull(recordArray)) {
			recordArray.add(0, object);
			dbUtil.saveOrUpdate(
					getClass().getSimpleName(),
					recordArray, uid);
		}
	}

	// Every broadcast first refreshes the relationship. A finish flag adds the finished footer.
	// Otherwise the extra is a JSON key/value array, and its content is shown only when the
	// receiver uid is the current user and the content's Qid is this question.
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				getUserWrapper();
				boolean isFinish = intent.getBooleanExtra("identity_key_1",
						false);
				if (isFinish) {
					finishTip();
				} else {
					String tmp = intent.getStringExtra("identity_key");
					if (tmp == null || tmp.trim().equals("")) {
						return;
					}
					JSONArray array = new JSONArray(tmp);
					JSONObject receiver = KeyValueUtil.get(array,
							"receiver.uid");

					// Rejects pushes whose content carries no Qid
					int pushQid = new JSONObject(KeyValueUtil.get(array, "content")
							.getString("Value")).getInt("Qid");

					// A push for another user or another question is dropped, so chats open at the
					// same time do not mix messages.
					if (GlobalSettings.sUser.Uid == receiver.getInt("Value")
							&& pushQid == qid) {
						JSONObject oo = new JSONObject(KeyValueUtil.get(array,
								"content").getString("Value"));
						setReaded(oo.getString("id"));
						// Marks the pushed message read on the server, then adds it as the newest
						// item so it is drawn at the bottom.
						recordArray.add(0, oo);
						adapter.notifyUpdate();
						list_session.getListView().smoothScrollToPosition(
								list_session.getListView().getBottom());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	// Polls the recorder volume every 200ms while recording and posts message 1 so the main thread
	// can update the level image. The loop ends when recordUtil is nulled or stops recording.
	private Runnable ImgThread = new Runnable() {
		public void run() {
			while (!CommonUtility.isNull(recordUtil)
					&& recordUtil.isRecording()) {
				try {
					Thread.sleep(200);
					voiceValue = recordUtil.getVolume();
					imgHandle.sendEmptyMessage(1);

				} catch (Exception e) {

					e.printStackTrace();
				}
			}
		}
	};
	private int voiceValue;

	// Message 1 updates the volume image. Message 2 closes the too-short tip: it hides the tip,
	// deletes the recorded file, clears recordUtil so the next press builds a new one, and
	// dismisses the dialog.
	Handler imgHandle = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				setDialogImage();
				break;
			case 2:
				try {
					Thread.sleep(1000);
					ll_time_too_short.setVisibility(View.GONE);
					recordUtil.deleteRecordFile();
					recordUtil = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
				dialog.dismiss();
				break;

			}
		}
	};

	// Maps the last volume reading to one of eleven level images. For example, 450 falls in the
	// 400–800 band and shows the third image. Anything above 20000 shows the top image.
	void setDialogImage() {
		if (voiceValue < 200.0) {
			img_recording_anim.setImageResource(R.drawable.record_volume_1);
		} else if (voiceValue > 200.0 && voiceValue < 400) {
			img_recording_anim.setImageResource(R.drawable.record_volume_2);
		} else if (voiceValue > 400.0 && voiceValue < 800) {
			img_recording_anim.setImageResource(R.drawable.record_volume_3);
		} else if (voiceValue > 800.0 && voiceValue < 1600) {
			img_recording_anim.setImageResource(R.drawable.record_volume_4);
		} else if (voiceValue > 1600.0 && voiceValue < 3200) {
			img_recording_anim.setImageResource(R.drawable.record_volume_5);
		} else if (voiceValue > 3200.0 && voiceValue < 5000) {
			img_recording_anim.setImageResource(R.drawable.record_volume_6);
		} else if (voiceValue > 5000.0 && voiceValue < 7000) {
			img_recording_anim.setImageResource(R.drawable.record_volume_7);
		} else if (voiceValue > 7000.0 && voiceValue < 10000.0) {
			img_recording_anim.setImageResource(R.drawable.record_volume_8);
		} else if (voiceValue > 10000.0 && voiceValue < 14000.0) {
			img_recording_anim.setImageResource(R.drawable.record_volume_9);
		} else if (voiceValue > 14000.0 && voiceValue < 17000.0) {
			img_recording_anim.setImageResource(R.drawable.record_volume_10);
		} else if (voiceValue > 17000.0 && voiceValue < 20000.0) {
			img_recording_anim.setImageResource(R.drawable.record_volume_11);
		} else if (voiceValue > 20000.0) {
			img_recording_anim.setImageResource(R.drawable.record_volume_11);
		}
	}

	// Receives the Qid broadcast by ChatAdapter for question rows not held in all, and fetches
	// that question so its details can open.
	BroadcastReceiver itemReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			long qid = Long.valueOf(intent.getStringExtra("qid"));
			getItemQuestionData(qid);
		}
	};

	// The dialog and its three state views are built only once. Later presses show the same dialog
	// again, and onTouchEvent toggles its views.
	void showVoiceDialog() {
		if (CommonUtility.isNull(dialog)) {
			dialog = new Dialog(activity, R.style.recordDialogStyle);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			dialog.setContentView(R.layout.recording_dialog);

			img_recording_anim = (ImageView) dialog
					.findViewById(R.id.img_recording_anim);
			ll_cancel_tip = (RelativeLayout) dialog
					.findViewById(R.id.ll_cancel_tip);
			ll_recording = (LinearLayout) dialog
					.findViewById(R.id.ll_recording);
			ll_time_too_short = (RelativeLayout) dialog
					.findViewById(R.id.ll_time_too_short);
		}

		dialog.show();
	}

	// Adds a footer under the list. A doctor gets closing text and loses the input bar. A
	// patient's input depends on the relationship and, if no review was written yet, the footer
	// becomes a link to the review screen.
	void finishTip() {
		try {
			View chatFinishView = LayoutInflater.from(activity).inflate(
					R.layout.include_chat_finish, null);
			TextView textFinishView = (TextView) chatFinishView
					.findViewById(R.id.text_chat_finish);
			list_session.getListView().addFooterView(chatFinishView);

			if (CommonUtility.isDoctor()) {
				textFinishView.setText("问题解答完毕");
				rl_input.setVisibility(View.GONE);
			} else {

				int isAppraise = question.getInt("Is_Appraise");

				// When either flag allows messages, the input stays open without the hint and
				// currentQid stays pointed at this question. Otherwise currentQid is reset to 0.
				if (mUserWrapper == null) {
					// relationship not loaded yet; getUserWrapper sets the input state
				} else if (mUserWrapper.RelationShip.IS_RSAcceptMSG == 1
						|| mUserWrapper.RelationShip.Is_Follow_Able == 1) {
					rl_input.setVisibility(View.VISIBLE);
					mEditHint.setVisibility(View.GONE);
					currentQid = question.getInt("Qid");
				} else {
					if (mUserWrapper.RelationShip.Is_Follow_Able == 1) {
						rl_input.setVisibility(View.VISIBLE);
						mEditHint.setVisibility(View.VISIBLE);
					} else {
						rl_input.setVisibility(View.GONE);
					}
					currentQid = 0;
				}

				// Is_Appraise 1 shows plain closing text. Any other value makes the footer
				// clickable and hides the right-hand nav button.
				if (isAppraise == 1) {// 已写评价

					textFinishView.setText("解答完毕");
				} else {// 未写评价 0
					textFinishView
							.setText(Html
									.fromHtml("<font color='#ffffff'>解答完毕，</font>"
											+ "<font color='#ff7f00'>创建评价</font>"));
					chatFinishView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(activity,
									CreateProjectCommentActivity.class);
							intent.putExtra("identity_key", question.toString());
							QuestionAnswerExtra extra = new QuestionAnswerExtra();
							QuestionAnswer data = null;
							try {
								data = (QuestionAnswer) JsonUtil
										.convertFromObject(question,
												QuestionAnswer.class);
							} catch (Exception e) {
								e.printStackTrace();
							}
							extra.setQuestionAnswer(data);
							if (extra.putTo(intent)) {
								activity.startActivity(intent);
							}
						}
					});
					setNavRightBtnGone();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Fetches one question by id. If the reply has at least one result, the first one is converted
	// to JSON and opened in the detail screen. Exceptions are only printed.
	public void getItemQuestionData(long qid) {
		QuestionGetTask task = new QuestionGetTask();
		QuestionGetTask.QuestionGetRequest req = new QuestionGetTask.QuestionGetRequest();
		req.qids = new ArrayList<Long>();
		req.qids.add(qid);
		req.token = GlobalSettings.sToken;

		task.addListener(new NetTaskListener<QuestionGetTask.QuestionGetRequest, QuestionGetTask.QuestionGetResponse>() {

			@Override
			public void onComplete(
					INetTask<QuestionGetTask.QuestionGetRequest, QuestionGetTask.QuestionGetResponse> task,
					QuestionGetTask.QuestionGetResponse response) {
				if (response != null && response.Res.size() > 0) {
					QuestionAnswer answer = response.Res.get(0);
					Intent intent = new Intent(activity,
							QuestionDetailActivity.class);
					try {
						intent.putExtra("identity_key",
								JsonUtil.convert(answer).toString());
						activity.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onException(
					INetTask<QuestionGetTask.QuestionGetRequest, QuestionGetTask.QuestionGetResponse> task,
					Exception e) {
				e.printStackTrace();

			}
		});

		task.setRequest(req);
		add(task);
	}
}
