/*
 * Drives the patient app's consultation, chat, rating and push screens under Robolectric against
 * the backend stub. Each test builds a screen from the intent the previous screen started, waits
 * with waitFor for the asynchronous loads, and then checks both the views and the records the
 * backend keeps through Server.records. Every test depends on setup having signed in, reset the
 * static unread count and initialised the push manager first. The helpers at the bottom rebuild
 * list rows through each list's adapter, so the checks see exactly what the adapter renders,
 * headers and footers left out.
 */
package com.mellatro.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.mivatec.skin.ChatActivityVer205;
import com.mivatec.skin.CreateProjectCommentActivity;
import com.mivatec.skin.DollarDetailActivity;
import com.mivatec.skin.MyQuestionDetailActivity;
import com.mivatec.skin.MyTreatmentProjectActivity;
import com.mivatec.skin.QuestionDetailActivity;
import com.mivatec.skin.SessionActivity;
import com.mivatec.skin.net.ConfirmCodeGetTask;
import com.mivatec.skin.net.DoctorReserveCreateTask;
import com.mivatec.skin.net.DoctorReserveStatusTask;
import com.mivatec.skin.net.QuestionGetTask;
import com.mivatec.skin.receiver.MessageReceiver;
import com.mivatec.skin.util.GlobalSettings;
import com.soltazo.common.pullrefresh.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import cn.o.app.json.JsonUtil;
import server.Chats;
import server.Server;

/**
 * Consultations, the chat with the doctor, rating the answer and the push messages, through their screens, for
 * the seeded patient 13900001331: question 1341 answered by doctor 1330 and not yet rated, question 1342 being
 * answered by him.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest extends BackendTest {

	/**
	 * Token the doctor's side writes with when Chats.doctorSends puts messages into the patient's
	 * threads.
	 */
	private static final String DOCTOR_TOKEN = "chat-doctor-1330";
	private static final long ANSWERED = 1341;
	private static final long ANSWERING = 1342;

	private Application app;

	@Before
	public void signedInWithPush() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Repeated in every setup because the push tests hand their payloads to this same
		// instance.
		PushManager.getInstance().initialize(app); // as SplashActivity does
		// The count is static and survives between tests, so it is cleared here; the badge check
		// expecting "1" then counts only the current test's push.
		MessageReceiver.noReadCount = 0;
		// sent(), user() and question() read GlobalSettings.sUid and sToken, so they rely on this
		// sign-in having run.
		signIn("13900001331", "chat1331");
	}

	@Test
	public void myConsultationsListMyQuestionsByStatus() {
		MyQuestionDetailActivity mine = Robolectric.buildActivity(MyQuestionDetailActivity.class).setup().get();
		PullToRefreshListView list = mine.findViewById(R.id.list_question_detail);
		// Tab labels carry counts that arrive asynchronously, so the wait is on the label; the
		// screen opens on the in-progress tab, whose single question is still waiting for an
		// answer.
		waitFor(() -> "已完成 (1)".equals(label(mine, R.id.solved)));
		assertEquals("解答中 (1)", label(mine, R.id.solving));
		assertEquals("[待解答]", texts(rows(list), R.id.text_xuanshang_status).toString());

		// Switching tabs reloads the list, and its only row is then the answered question that has
		// not been rated yet.
		mine.findViewById(R.id.solved).performClick();
		waitFor(() -> texts(rows(list), R.id.text_xuanshang_status).equals(List.of("待评价")));

		clickFirstRow(list);
		// The detail screen receives the question as JSON in "identity_key", so the Qid is checked
		// inside that string.
		Intent detail = shadowOf(mine).getNextStartedActivity();
		assertEquals(QuestionDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertTrue(detail.getStringExtra("identity_key").contains("\"Qid\":" + ANSWERED));
	}

	@Test
	public void sentTextAndPhotoAreStoredShownAndLoadAgain() throws Exception {
		// written while the phone was off: no push came, the chat's history brings it
		Chats.doctorSends(DOCTOR_TOKEN, ANSWERING, GlobalSettings.sUid, "请问起病多久了？");
		QuestionDetailActivity question = question(ANSWERING);
		// The question's own row has the button that opens its chat; the intent is kept so the
		// same chat can be rebuilt further down.
		firstRow(question.findViewById(R.id.list_question_detail)).findViewById(R.id.chakanhuihua).performClick();
		Intent open = shadowOf(question).getNextStartedActivity();
		ActivityController<ChatActivityVer205> controller = Robolectric.buildActivity(ChatActivityVer205.class, open)
				.setup();
		ChatActivityVer205 chat = controller.get();
		waitFor(() -> thread(chat).contains("请问起病多久了？"));

		((EditText) chat.findViewById(R.id.edit_sendmessage)).setText("两周了，越来越痒");
		chat.findViewById(R.id.btn_send).performClick();
		// sent() counts the backend's Dialog records for this user, so a length of 1 means the
		// server stored exactly the typed message.
		waitFor(() -> sent().length() == 1);
		assertEquals("两周了，越来越痒", sent().getJSONObject(0).getString("Content"));
		// Oldest first: the doctor's earlier message, then the patient's reply.
		assertEquals("[请问起病多久了？, 两周了，越来越痒]", thread(chat).toString());

		chat.findViewById(R.id.btn_more).performClick();
		// The more button opens a dialog, and click() searches its decor view for the option
		// carrying that label.
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从手机相册选择");
		// A real file on disk, so the result below can point at a file URI that the chat can read.
		File photo = new File(app.getCacheDir(), "rash.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			out.write("rash".getBytes(StandardCharsets.UTF_8));
		}
		// Answers the gallery request the chat started, the way a picker would, with the file's
		// URI as data.
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(photo)));
		waitFor(() -> sent().length() == 2);
		// Only the prefix of the stored picture name is fixed; the rest is chosen by the server.
		assertTrue(sent().getJSONObject(1).getJSONArray("Pic").getString(0).startsWith("pic"));
		assertEquals(1, pictures(chat));

		// the doctor writes while the chat is open: the push brings it into the thread
		assertTrue(Chats.deliver(Chats.doctorSends(DOCTOR_TOKEN, ANSWERING, GlobalSettings.sUid, "先别抓，明天给您方案")));
		waitFor(() -> thread(chat).contains("先别抓，明天给您方案"));

		// The first chat is destroyed before the rebuild from the same intent, so the second
		// screen has to load everything again.
		controller.pause().stop().destroy();
		ChatActivityVer205 again = Robolectric.buildActivity(ChatActivityVer205.class, open).setup().get();
		// The photo row has no visible chat_text, so three texts plus one picture account for all
		// four messages.
		waitFor(() -> thread(again).size() == 3);
		assertEquals("[请问起病多久了？, 两周了，越来越痒, 先别抓，明天给您方案]", thread(again).toString());
		assertEquals(1, pictures(again));
	}

	@Test
	public void historyLongerThanAPageIsKeptForTheNextVisit() throws Exception {
		// One message more than a page holds; with an addCount of 10, eleven messages are written.
		for (int i = 1; i <= GlobalSettings.addCount + 1; i++) {
			Chats.doctorSends(DOCTOR_TOKEN, ANSWERING, GlobalSettings.sUid, "消息" + i);
		}
		QuestionDetailActivity question = question(ANSWERING);
		firstRow(question.findViewById(R.id.list_question_detail)).findViewById(R.id.chakanhuihua).performClick();
		Intent open = shadowOf(question).getNextStartedActivity();
		ActivityController<ChatActivityVer205> controller = Robolectric.buildActivity(ChatActivityVer205.class, open)
				.setup();
		// The first visit shows exactly one page, not all addCount + 1 messages.
		waitFor(() -> thread(controller.get()).size() == GlobalSettings.addCount);
		controller.pause().stop().destroy();

		ActivityController<ChatActivityVer205> reopened = Robolectric.buildActivity(ChatActivityVer205.class, open)
				.setup();
		ChatActivityVer205 again = reopened.get();
		// one page shows; pulling down brings the older message
		waitFor(() -> thread(again).size() == GlobalSettings.addCount);
		// Checked right afterwards with no waitFor, so the older message has to be added during
		// this call; this only works because the history kept from the first visit is reused.
		again.onPullDownToRefresh(null);
		assertEquals(GlobalSettings.addCount + 1, thread(again).size());
		reopened.pause().stop().destroy();
	}

	@Test
	public void ratingIsStoredAndClosesTheQuestionScreen() throws Exception {
		QuestionDetailActivity question = question(ANSWERED);
		// The rating button sits in the answered question's own row.
		firstRow(question.findViewById(R.id.list_question_detail)).findViewById(R.id.btn_comment_parent).performClick();
		CreateProjectCommentActivity rate = Robolectric
				.buildActivity(CreateProjectCommentActivity.class, shadowOf(question).getNextStartedActivity()).setup()
				.get();
		ViewGroup good = rate.findViewById(R.id.good_comment);
		// The four "good" tags load asynchronously; clicking before they appear would select
		// nothing.
		waitFor(() -> good.getChildCount() == 4);
		click(good, "解答专业");
		((EditText) rate.findViewById(R.id.reserve_comment)).setText("很快就好了");
		rate.findViewById(R.id.submit_comment).performClick();

		// Submitting closes the rating screen and also the question screen it came from.
		waitFor(() -> rate.isFinishing() && question.isFinishing());
		JSONObject appraise = Server.records("Appraise").getJSONObject(0);
		assertEquals(ANSWERED, appraise.getLong("Qid"));
		// The stored content is the chosen tag and the typed text joined by a comma.
		assertEquals("解答专业,很快就好了", appraise.getString("Content"));
		// The question's Is_Appraise flag turns 1 once it is rated.
		assertEquals(1, questionField(ANSWERED, "Is_Appraise"));
	}

	@Test
	public void answerPushOpensTheConversationsAndCouponPushTheCoupons() throws Exception {
		// Answer pushes arrive as an array of Key/Value objects built by pair(): type 2003
		// together with the question id, the doctor uid and the text shown.
		JSONArray answered = new JSONArray().put(pair("id", "m1")).put(pair("Type", 2003))
				.put(pair("Title", "您的问题已被解答")).put(pair("question.qid", "" + ANSWERED)).put(pair("doctor.uid", 1330))
				.put(pair("content", "林医生已解答您的问题"));
		PushManager.deliverPayload(answered.toString().getBytes(StandardCharsets.UTF_8));
		// Returns once the first notification's content text matches.
		Notification notification = waitForNotification("林医生已解答您的问题");
		assertEquals("您的问题已被解答", shadowOf(notification).getContentTitle().toString());
		// getSavedIntent gives the intent that the notification's pending intent wraps, that is,
		// the screen a tap opens.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(SessionActivity.class.getName(), open.getComponent().getClassName());
		List<String> broadcasts = new ArrayList<String>();
		// Collects the action of every broadcast the app has sent, so the check below does not
		// depend on their order.
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			broadcasts.add(sent.getAction());
		}
		assertTrue(broadcasts.containsAll(List.of("com.mivatec.skin.myinfo_item.receiver", "main_session_point")));
		// the "me" tab: the patient's sex and age, and the unread notice on its badge
		NavigateActivity main = Robolectric.buildActivity(NavigateActivity.class).setup().get();
		// Child 3 of the tab bar is the "me" tab.
		main.mTab.getChildAt(3).performClick();
		// The badge view may not exist until the tab has been shown, hence the null check before
		// isShown.
		waitFor(() -> main.findViewById(R.id.text_tip_msg_num) != null && main.findViewById(R.id.text_tip_msg_num).isShown());
		assertEquals("1", text(main, R.id.text_tip_msg_num));
		// The age is worked out from the current year and the seeded birth year 1988, so the check
		// holds whatever year the clock shows.
		assertEquals("男，" + (Calendar.getInstance().get(Calendar.YEAR) - 1988) + "岁", text(main, R.id.text_patient_id));

		SessionActivity sessions = Robolectric.buildActivity(SessionActivity.class, open).setup().get();
		PullToRefreshListView list = sessions.findViewById(R.id.ver_205_list_session);
		waitFor(() -> texts(rows(list), R.id.text_doctor_name).contains("林医生"));
		clickFirstRow(list);
		Intent chat = shadowOf(sessions).getNextStartedActivity();
		assertEquals(ChatActivityVer205.class.getName(), chat.getComponent().getClassName());
		// The chat receives the doctor's uid as a string extra.
		assertEquals("1330", chat.getStringExtra("uid"));

		// Switches the list to notices, where the pushed text has become a row.
		sessions.findViewById(R.id.ver_205_notify_parent).performClick();
		waitFor(() -> texts(rows(list), R.id.text_tip_content).contains("林医生已解答您的问题"));
		clickFirstRow(list);
		// The notice opens the question only after a fetch, so the test waits until an activity
		// has actually been started.
		waitFor(() -> shadowOf(sessions).peekNextStartedActivity() != null);
		assertEquals(QuestionDetailActivity.class.getName(),
				shadowOf(sessions).getNextStartedActivity().getComponent().getClassName());

		// A plain object with key "coupon" takes a different path from the Key/Value array, and
		// its notification opens the coupons.
		PushManager.deliverPayload("{\"key\":\"coupon\",\"value\":\"您获得一张10元优惠券\"}".getBytes(StandardCharsets.UTF_8));
		Notification coupon = waitForNotification("您获得一张10元优惠券");
		assertEquals(DollarDetailActivity.class.getName(),
				shadowOf(coupon.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void reservationPushOpensTheBookingAndItsDoctorsChat() throws Exception {
		ConfirmCodeGetTask.ConfirmCodeGetRequest sms = new ConfirmCodeGetTask.ConfirmCodeGetRequest();
		sms.mobile = "13900001331";
		// Requests the SMS code first so that confirmCode() can read it back for the booking.
		run(new ConfirmCodeGetTask(), sms);
		DoctorReserveCreateTask.DoctorReserveCreateRequest book = new DoctorReserveCreateTask.DoctorReserveCreateRequest();
		book.time = "2016-05-01 否";
		book.treatmentprojectid = "2";
		book.userid = "" + GlobalSettings.sUid;
		book.mobile = sms.mobile;
		book.validatecode = confirmCode(sms.mobile);
		// The new reservation's id comes back in ResultMessage and is put into the push below.
		String id = run(new DoctorReserveCreateTask(), book).ResultMessage;
		DoctorReserveStatusTask.DoctorReserveStatusRequest hospital = new DoctorReserveStatusTask.DoctorReserveStatusRequest();
		// Plays the hospital marking the booked treatment as consumed.
		hospital.status = "已消费";
		hospital.doctorid = "3002";
		hospital.userid = book.userid;
		run(new DoctorReserveStatusTask(), hospital);

		PushManager.deliverPayload(("{\"type\":\"reserve\",\"status\":\"已消费\",\"reserveid\":" + id + "}")
				.getBytes(StandardCharsets.UTF_8));
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The reservation notification is posted under id 1.
		waitFor(() -> shadowOf(manager).getNotification(1) != null);
		Notification notification = shadowOf(manager).getNotification(1);
		// The ticker names the booked project and the new status.
		assertEquals("您预约项目(果酸换肤)已消费", notification.tickerText.toString());
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MyTreatmentProjectActivity.class.getName(), open.getComponent().getClassName());

		MyTreatmentProjectActivity booking = Robolectric.buildActivity(MyTreatmentProjectActivity.class, open).setup()
				.get();
		// The booking screen fills in its doctor asynchronously.
		waitFor(() -> "王磊".equals(((TextView) booking.findViewById(R.id.text_doctor_name)).getText().toString()));
		booking.findViewById(R.id.online_session).performClick();
		ChatActivityVer205 chat = Robolectric
				.buildActivity(ChatActivityVer205.class, shadowOf(booking).getNextStartedActivity()).setup().get();
		assertEquals("王磊", ((TextView) chat.findViewById(R.id.text_nav)).getText().toString());
		// The chat opened from the booking stays open with the doctor's name as its title.
		assertFalse(chat.isFinishing());
	}

	@Test
	public void followUpsAfterTheAnswerRunOutAfterFive() throws Exception {
		QuestionDetailActivity question = question(ANSWERED);
		firstRow(question.findViewById(R.id.list_question_detail)).findViewById(R.id.chakanhuihua).performClick();
		ChatActivityVer205 chat = Robolectric
				.buildActivity(ChatActivityVer205.class, shadowOf(question).getNextStartedActivity()).setup().get();
		EditText edit = chat.findViewById(R.id.edit_sendmessage);
		// the user taps the field first (Robolectric's activity keeps the focus it is told)
		shadowOf(chat).setCurrentFocus(edit);
		// After each send the hint shows the follow-ups left, 5 - count; after the second send it
		// offers 3. Once the fifth is sent, no hint is checked.
		for (int i = 1; i <= 5; i++) {
			final int count = i;
			edit.setText("追问" + i);
			chat.findViewById(R.id.btn_send).performClick();
			waitFor(() -> sent().length() == count);
			waitFor(() -> count == 5 || ("您还有" + (5 - count) + "条追问").equals(String.valueOf(edit.getHint())));
		}
		// With the follow-ups used up, the input row is hidden and the follow-up visit button
		// shows instead.
		waitFor(() -> chat.findViewById(R.id.rl_input).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.qi_dong_sui_fang).getVisibility());
	}

	@Test
	public void clientIdIsKeptForTheSignedInUser() throws Exception {
		// True once the client id reaches the app; the server then stores it on the signed-in
		// user's record.
		assertTrue(PushManager.deliverClientId("getui-client-1"));
		waitFor(() -> "getui-client-1".equals(user().optString("GT_ClientID")));
	}

	// ---- backend and screens

	/** The chat messages the signed-in user sent, as the backend keeps them. */
	private static JSONArray sent() {
		// JSON errors are rethrown as AssertionError so that this can be called inside waitFor
		// lambdas, which cannot throw checked exceptions.
		try {
			JSONArray mine = new JSONArray();
			JSONArray dialogs = Server.records("Dialog");
			// Keeps the records in stored order, so index 0 is the user's first message.
			for (int i = 0; i < dialogs.length(); i++) {
				if (dialogs.getJSONObject(i).getLong("Uid") == GlobalSettings.sUid) {
					mine.put(dialogs.getJSONObject(i));
				}
			}
			return mine;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static JSONObject user() {
		try {
			JSONArray users = Server.records("User");
			for (int i = 0; i < users.length(); i++) {
				if (users.getJSONObject(i).getLong("Uid") == GlobalSettings.sUid) {
					return users.getJSONObject(i);
				}
			}
			// An empty object when the user is absent, so optString returns "" and the wait keeps
			// polling.
			return new JSONObject();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static int questionField(long qid, String field) throws Exception {
		JSONArray questions = Server.records("Question");
		for (int i = 0; i < questions.length(); i++) {
			if (questions.getJSONObject(i).getLong("Qid") == qid) {
				// getInt means the field has to hold a number; a missing question fails the test
				// below.
				return questions.getJSONObject(i).getInt(field);
			}
		}
		throw new AssertionError("no question " + qid);
	}

	/** Opens a question of the patient as the consultations list opens it. */
	private QuestionDetailActivity question(long qid) throws Exception {
		QuestionGetTask.QuestionGetRequest get = new QuestionGetTask.QuestionGetRequest();
		get.qids = new ArrayList<Long>();
		get.qids.add(qid);
		get.token = GlobalSettings.sToken;
		// Fetches the question as the app does, with the signed-in token, and passes the first
		// result's JSON in "identity_key", like the consultations list.
		String json = JsonUtil.convert(run(new QuestionGetTask(), get).Res.get(0)).toString();
		Intent intent = new Intent(app, QuestionDetailActivity.class).putExtra("identity_key", json);
		return Robolectric.buildActivity(QuestionDetailActivity.class, intent).setup().get();
	}

	private static JSONObject pair(String key, Object value) throws Exception {
		// One Key/Value element of an answer push's array.
		return new JSONObject().put("Key", key).put("Value", value);
	}

	private Notification waitForNotification(String text) {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Only the entry at index 0 of the manager's list is compared.
		waitFor(() -> shadowOf(manager).size() > 0 && text.equals(shadowOf(shadowOf(manager).getAllNotifications()
				.get(0)).getContentText().toString()));
		return shadowOf(manager).getAllNotifications().get(0);
	}

	/** The text of a tab of my consultations. */
	private static String label(MyQuestionDetailActivity mine, int tab) {
		// Each tab is a group whose first child is the label text.
		return ((TextView) ((ViewGroup) mine.findViewById(tab)).getChildAt(0)).getText().toString();
	}

	/** The rows of a list as its adapter makes them, headers left out. */
	private static List<View> rows(PullToRefreshListView list) {
		ListView view = list.getListView();
		ListAdapter adapter = view.getAdapter();
		List<View> rows = new ArrayList<View>();
		// A null adapter gives no rows; otherwise rows run from after the headers up to the
		// footers, each newly made by getView with no view to reuse.
		int end = adapter == null ? 0 : adapter.getCount() - view.getFooterViewsCount();
		for (int i = view.getHeaderViewsCount(); i < end; i++) {
			rows.add(adapter.getView(i, null, view));
		}
		return rows;
	}

	private static View firstRow(PullToRefreshListView list) {
		waitFor(() -> rows(list).size() > 0);
		return rows(list).get(0);
	}

	/** Taps the first row of a list, as its item click listener hears it. */
	private static void clickFirstRow(PullToRefreshListView list) {
		ListView view = list.getListView();
		// ListView positions count the headers, so the first real row sits at the header count;
		// the id passed is 0.
		view.performItemClick(firstRow(list), view.getHeaderViewsCount(), 0);
	}

	/** The texts of the visible views with the id in the rows, in row order. */
	private static List<String> texts(List<View> rows, int id) {
		List<String> texts = new ArrayList<String>();
		for (View row : rows) {
			View view = row.findViewById(id);
			// Rows without a visible TextView of that id add nothing, so the list can be shorter
			// than the rows.
			if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
				texts.add(((TextView) view).getText().toString());
			}
		}
		return texts;
	}

	/** The texts of a chat thread, oldest first. */
	private static List<String> thread(ChatActivityVer205 chat) {
		return texts(rows(chat.findViewById(R.id.list_session)), R.id.chat_text);
	}

	private static int pictures(ChatActivityVer205 chat) {
		int count = 0;
		for (View row : rows(chat.findViewById(R.id.list_session))) {
			// A row counts when its image layout is visible.
			count += row.findViewById(R.id.imgLayout_show).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		return count;
	}

	/** Clicks the views showing the text in the tree. */
	private static void click(View root, String text) {
		// Depth-first over the whole tree, clicking every TextView whose text matches rather than
		// stopping at the first.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			root.performClick();
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				click(((ViewGroup) root).getChildAt(i), text);
			}
		}
	}
}
