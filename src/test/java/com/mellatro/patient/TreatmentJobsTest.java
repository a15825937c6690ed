/*
 * Robolectric tests that drive the treatment screens and check the backend's records through
 * Server.records. They mix taps on views with direct task runs through the inherited run, signIn,
 * confirmCode and waitFor, which set up state without the UI. loggedOut clears the session statics
 * and the list of sent WX requests before each test. Helpers do the plumbing: list unwraps the
 * pull-to-refresh views, names reads one text view from every adapter row, and started and next
 * consume the next started intent and build its activity. detail, book and hospitalSets prepare
 * data through tasks, and pickNextYear and scrollToEnd act out the date picker and a scroll to the
 * end of a list.
 */
package com.mellatro.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.mivatec.skin.CommentListActivity;
import com.mivatec.skin.CreateProjectCommentActivity;
import com.mivatec.skin.CreateQuestionSuccessfullyActivity;
import com.mivatec.skin.LoginActivity;
import com.mivatec.skin.MyTreatmentProjectActivity;
import com.mivatec.skin.MyTreatmentProjectListActivity;
import com.mivatec.skin.TreatmentDetailActivity;
import com.mivatec.skin.TreatmentReserveActivity;
import com.mivatec.skin.WebViewActivity;
import com.mivatec.skin.extra.TreatmentProjectItemExtra;
import com.mivatec.skin.net.ConfirmCodeGetTask;
import com.mivatec.skin.net.DoctorReserveCreateTask;
import com.mivatec.skin.net.DoctorReserveStatusTask;
import com.mivatec.skin.net.TreatmentProjectListTask;
import com.mivatec.skin.util.GlobalSettings;
import com.soltazo.common.constant.Constant;
import com.soltazo.common.pullrefresh.PullToRefreshBase;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.o.app.ui.OTab;
import server.Server;

/** The treatment jobs through their screens: browse projects and their comments, book one, track bookings and review. */
@RunWith(RobolectricTestRunner.class)
public class TreatmentJobsTest extends BackendTest {

	/**
	 * This number signs in and receives the code that book sends; the UI booking test types a
	 * different phone and fetches that phone's code instead.
	 */
	private static final String MOBILE = "13900000014";

	@Before
	public void loggedOut() {
		GlobalSettings.sUser = null;
		GlobalSettings.sToken = null;
		GlobalSettings.sUid = 0;
		// SENT collects requests across tests; clearing it makes get(0) in the share check this
		// test's own request.
		WXAPIFactory.SENT.clear();
	}

	@Test
	public void projectDetailCallsSharesAndPagesItsComments() {
		NavigateActivity nav = Robolectric.buildActivity(NavigateActivity.class).setup().get();
		((OTab) nav.findViewById(R.id.tab)).getChildAt(1).performClick();
		waitFor(() -> nav.findViewById(R.id.treatment_parent) != null);
		click(nav, R.id.treatment_parent);
		ListView projects = list(nav, R.id.list_treatment);
		waitFor(() -> names(projects, R.id.treatment_name).equals(List.of("玻尿酸填充", "果酸换肤", "光子嫩肤")));
		// Position 1 is the second of the three projects, and its item id is passed so the
		// listener gets what a real tap would give.
		projects.performItemClick(null, 1, projects.getAdapter().getItemId(1));

		TreatmentDetailActivity detail = next(nav, TreatmentDetailActivity.class);
		assertEquals("北京协和医院", text(detail, R.id.treatment_detail_hospital));
		assertEquals("￥2980", text(detail, R.id.treatment_price));
		assertEquals("￥3800", text(detail, R.id.treatment_price_orgin));
		waitFor(() -> "注射后当天可正常洗脸，一周内避免按压。".equals(text(detail, R.id.treatment_desc)));
		assertEquals("北京市东城区帅府园1号", text(detail, R.id.hospital_address));
		// level, category and the two diseases
		assertEquals(4, ((ViewGroup) detail.findViewById(R.id.skilled)).getChildCount());
		assertEquals(List.of("李静"), names(detail.findViewById(R.id.doctor_list), R.id.text_doctor_name));
		assertEquals(List.of("效果自然，医生很耐心", "法令纹浅了很多", "排队有点久"),
				names(detail.findViewById(R.id.comment_list), R.id.treatment_comment));

		// The phone button starts an ACTION_CALL intent right away; the test reads the intent
		// instead of dialing.
		click(detail, R.id.treatment_tel);
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:010-69156114", call.getDataString());
		// load_more_desc opens a WebViewActivity whose page address is in the extra
		// identity_key_1.
		click(detail, R.id.load_more_desc);
		assertEquals("http://www.share.example/project/1.html",
				started(detail, WebViewActivity.class).getStringExtra("identity_key_1"));
		click(detail, R.id.text_right);
		// The share dialog shows asynchronously; tapping its WX entry must leave exactly one
		// request in SENT, whose page address is checked.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.share_weixin).performClick());
		waitFor(() -> !WXAPIFactory.SENT.isEmpty());
		SendMessageToWX.Req share = (SendMessageToWX.Req) WXAPIFactory.SENT.get(0);
		assertEquals("http://share.example/WeChat/MenuData/projectInfo/projectid/1",
				((WXWebpageObject) share.message.mediaObject).webpageUrl);

		// all comments, five a page
		click(detail, R.id.load_more_comments);
		CommentListActivity comments = next(detail, CommentListActivity.class);
		ListView rows = list(comments, R.id.list_comments);
		// The first page holds five comments; scrolling to the end loads the next page, which adds
		// the sixth and last, at index 5.
		waitFor(() -> names(rows, R.id.treatment_comment).size() == 5);
		scrollToEnd(rows);
		waitFor(() -> names(rows, R.id.treatment_comment).size() == 6);
		assertEquals("术后有点肿，三天消了", names(rows, R.id.treatment_comment).get(5));
		assertEquals("李静", names(rows, R.id.treatment_doctor_name).get(5));
	}

	@Test
	public void bookingNeedsTheSmsCodeAndIsListedWithItsStatus() throws Exception {
		// Booking order: request a code, type a wrong one, try to book without a time, then with a
		// time, and only then with the right code.
		signIn(MOBILE, "secret123");
		TreatmentDetailActivity detail = detail(2);
		click(detail, R.id.treatment_reserver);
		TreatmentReserveActivity reserve = next(detail, TreatmentReserveActivity.class);
		type(reserve, R.id.reserve_name, "赵敏");
		type(reserve, R.id.phone, "13800000014");
		reserve.findViewById(R.id.radio_fmale).performClick();
		click(reserve, R.id.btn_get_check);
		waitFor(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
		type(reserve, R.id.phone_check, "wrong");
		click(reserve, R.id.create_reserve);
		// The time check comes before the code reaches the server, so the wrong code is only
		// rejected after pickNextYear.
		assertEquals("请选择您的预约时间", ShadowToast.getTextOfLatestToast());
		pickNextYear(reserve, "下午");
		click(reserve, R.id.create_reserve);
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// The rejected booking leaves no DoctorReserve record and starts no screen.
		assertEquals(0, Server.records("DoctorReserve").length());
		assertNull(shadowOf(reserve).getNextStartedActivity());

		// confirmCode reads the code the server issued for the typed phone, which differs from the
		// signed-in MOBILE.
		type(reserve, R.id.phone_check, confirmCode("13800000014"));
		click(reserve, R.id.create_reserve);
		CreateQuestionSuccessfullyActivity done = next(reserve, CreateQuestionSuccessfullyActivity.class);
		JSONObject booking = Server.records("DoctorReserve").getJSONObject(0);
		assertEquals("果酸换肤", booking.getString("name"));
		assertEquals("赵敏", booking.getString("username"));
		assertEquals("女", booking.getString("sex"));
		assertEquals("13800000014", booking.getString("mobile"));
		// Choosing the afternoon half sets is_afternoon; userid is stored as a string, hence the
		// "" prefix in the comparison.
		assertEquals("是", booking.getString("is_afternoon"));
		assertEquals("" + GlobalSettings.sUid, booking.getString("userid"));
		assertEquals("创建预约成功", text(done, R.id.create));

		click(done, R.id.btn_cost);
		MyTreatmentProjectActivity mine = next(done, MyTreatmentProjectActivity.class);
		waitFor(() -> "待确认".equals(text(mine, R.id.reserve_status)));
		assertEquals(booking.getString("reserve_no"), text(mine, R.id.reserve_num));
		assertTrue(text(mine, R.id.reserve_doctor_time).endsWith(" 下午"));
		// A booking that is still waiting shows no show_erweima view.
		assertEquals(View.GONE, mine.findViewById(R.id.show_erweima).getVisibility());

		// "me" → my projects, by status
		MyTreatmentProjectListActivity list = myProjects();
		ListView rows = list(list, R.id.my_treatment);
		waitFor(() -> names(rows, R.id.treatment_status).equals(List.of("待确认")));
		assertEquals(List.of("果酸换肤"), names(rows, R.id.treatment_name));
		((ViewGroup) list.findViewById(R.id.tab)).getChildAt(2).performClick();
		waitFor(() -> saysEmpty(list.findViewById(R.id.my_treatment)));
		// The empty marker row has no treatment_status view, so names skips it and returns an
		// empty list.
		assertEquals(List.of(), names(rows, R.id.treatment_status));
		((ViewGroup) list.findViewById(R.id.tab)).getChildAt(1).performClick();
		waitFor(() -> names(rows, R.id.treatment_status).equals(List.of("待确认")));
	}

	@Test
	public void consumedBookingIsReviewedAndTheReviewShowsWithTheProject() throws Exception {
		signIn(MOBILE, "secret123");
		// The booking and its status change go around the UI: project 1 is booked, then every
		// booking of this user with doctor 3001 is set to the consumed status.
		book(1);
		hospitalSets("已消费", 3001);

		MyTreatmentProjectListActivity list = myProjects();
		ListView rows = list(list, R.id.my_treatment);
		waitFor(() -> names(rows, R.id.treatment_status).equals(List.of("已消费")));
		// Position 0 is the only row, and id 0 is passed as its id.
		rows.performItemClick(null, 0, 0);
		Intent open = started(list, MyTreatmentProjectActivity.class);
		// The intent is kept so the same booking can be opened again at the end, after the review.
		MyTreatmentProjectActivity mine = Robolectric.buildActivity(MyTreatmentProjectActivity.class, open).setup().get();
		waitFor(() -> "李静".equals(text(mine, R.id.text_doctor_name)));
		assertEquals(View.VISIBLE, mine.findViewById(R.id.create_comment).getVisibility());

		click(mine, R.id.create_comment);
		CreateProjectCommentActivity review = next(mine, CreateProjectCommentActivity.class);
		type(review, R.id.reserve_comment, "恢复很快，很满意");
		click(review, R.id.submit_comment);
		waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(review.isFinishing());
		JSONArray stored = Server.records("TreatmentComment");
		// The review is the last TreatmentComment record, tied to project 1 and to the signed-in
		// uid.
		JSONObject comment = stored.getJSONObject(stored.length() - 1);
		assertEquals(1, comment.getInt("treatmentprojectid"));
		assertEquals(GlobalSettings.sUid, comment.getLong("userid"));

		TreatmentDetailActivity detail = detail(1);
		waitFor(() -> names(detail.findViewById(R.id.comment_list), R.id.treatment_comment).contains("恢复很快，很满意"));
		// The new comment must be listed first on the project's detail.
		assertEquals("恢复很快，很满意", names(detail.findViewById(R.id.comment_list), R.id.treatment_comment).get(0));
		// the booking is reviewed once
		MyTreatmentProjectActivity again = Robolectric.buildActivity(MyTreatmentProjectActivity.class, open).setup().get();
		waitFor(() -> "已消费".equals(text(again, R.id.reserve_status)));
		// Once reviewed, the booking no longer offers create_comment.
		assertEquals(View.GONE, again.findViewById(R.id.create_comment).getVisibility());
	}

	@Test
	public void doctorsTabFiltersProjectsByCategoryAndDisease() {
		NavigateActivity nav = Robolectric.buildActivity(NavigateActivity.class).setup().get();
		((OTab) nav.findViewById(R.id.tab)).getChildAt(1).performClick();
		waitFor(() -> nav.findViewById(R.id.treatment_parent) != null);
		click(nav, R.id.treatment_parent);
		ListView projects = list(nav, R.id.list_treatment);
		// Both the full list of three projects and the category filter view must exist before the
		// filter is used.
		waitFor(() -> names(projects, R.id.treatment_name).size() == 3 && nav.findViewById(R.id.treatment_type) != null);

		click(nav, R.id.treatment_type);
		// treatment_select2 narrows the list to one project, and treatment_select0 resets the list
		// to all three.
		popup().findViewById(R.id.treatment_select2).performClick();
		waitFor(() -> names(projects, R.id.treatment_name).equals(List.of("果酸换肤")));
		// all projects again, from their first page
		click(nav, R.id.treatment_type);
		popup().findViewById(R.id.treatment_select0).performClick();
		waitFor(() -> names(projects, R.id.treatment_name).size() == 3);

		// the diseases the projects treat, as getDisease lists them, after 全部
		click(nav, R.id.treatment_type_filter);
		ListView diseases = (ListView) popup();
		assertEquals(List.of("全部", "痤疮疤痕", "皱纹", "痤疮", "痘印", "色斑"), names(diseases, R.id.item));
		// The row's view is built and passed as a real tap would give it; position 5 is the last
		// disease.
		diseases.performItemClick(diseases.getAdapter().getView(5, null, diseases), 5, 5);
		waitFor(() -> names(projects, R.id.treatment_name).equals(List.of("光子嫩肤")));
		click(nav, R.id.treatment_type_filter);
		// Position 0 is the all entry, which brings back every project.
		diseases.performItemClick(diseases.getAdapter().getView(0, null, diseases), 0, 0);
		waitFor(() -> names(projects, R.id.treatment_name).size() == 3);
	}

	@Test
	public void projectWithoutPriceOrPhoneSaysSo() {
		TreatmentDetailActivity detail = detail(3);
		// Project 3 has no price, so the original-price field carries the consult text and the
		// price is empty; with no comments, the comment section is hidden.
		assertEquals("具体价格请咨询医院", text(detail, R.id.treatment_price_orgin));
		assertEquals("", text(detail, R.id.treatment_price));
		assertEquals("暂无", text(detail, R.id.treatment_desc));
		assertEquals(View.GONE, detail.findViewById(R.id.comments_parent).getVisibility());
		click(detail, R.id.treatment_tel);
		assertEquals("咨询电话暂不可用", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(detail).getNextStartedActivity());
		// booking needs a signed-in user
		click(detail, R.id.treatment_reserver);
		// Without a user, booking starts the login and the detail finishes itself.
		started(detail, LoginActivity.class);
		assertTrue(detail.isFinishing());
	}

	private static View popup() {
		// Popup windows are not in the activity's view tree; the application's shadow keeps the
		// latest one shown.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** The project's detail as the doctors tab opens it, once its detail has loaded. */
	private static TreatmentDetailActivity detail(int id) {
		TreatmentProjectListTask.TreatmentProjectListRequest request = new TreatmentProjectListTask.TreatmentProjectListRequest();
		TreatmentProjectItemExtra extra = new TreatmentProjectItemExtra();
		// Index id - 1 relies on the first page listing the projects in id order from 1.
		extra.setUser(run(new TreatmentProjectListTask(), request).get(id - 1));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TreatmentDetailActivity.class);
		// putTo writes the project into the intent the detail screen reads at start.
		extra.putTo(intent);
		TreatmentDetailActivity detail = Robolectric.buildActivity(TreatmentDetailActivity.class, intent).setup().get();
		// The detail loads its hospital and tags asynchronously, so callers get it only once the
		// address and at least one tag are shown.
		waitFor(() -> !text(detail, R.id.hospital_address).isEmpty() && ((ViewGroup) detail.findViewById(R.id.skilled)).getChildCount() > 0);
		return detail;
	}

	/** Books the project for the signed-in user as the booking screen does. */
	private static void book(int project) throws Exception {
		ConfirmCodeGetTask.ConfirmCodeGetRequest sms = new ConfirmCodeGetTask.ConfirmCodeGetRequest();
		sms.mobile = MOBILE;
		// The code must be requested first so that confirmCode has one to read for MOBILE.
		run(new ConfirmCodeGetTask(), sms);
		DoctorReserveCreateTask.DoctorReserveCreateRequest request = new DoctorReserveCreateTask.DoctorReserveCreateRequest();
		// Next year keeps the date in the future whatever day the test runs.
		request.time = (Calendar.getInstance().get(Calendar.YEAR) + 1) + "-03-01 不是";
		request.treatmentprojectid = "" + project;
		request.userid = "" + GlobalSettings.sUid;
		request.username = "赵敏";
		request.sex = "女";
		request.mobile = MOBILE;
		request.validatecode = confirmCode(MOBILE);
		// ResultCode 200 means the server accepted the booking; anything else fails the test here
		// instead of later.
		assertEquals(200, run(new DoctorReserveCreateTask(), request).ResultCode);
	}

	/** The hospital's side moves the user's bookings with the doctor on. */
	private static void hospitalSets(String status, long doctor) {
		DoctorReserveStatusTask.DoctorReserveStatusRequest request = new DoctorReserveStatusTask.DoctorReserveStatusRequest();
		request.status = status;
		request.doctorid = "" + doctor;
		request.userid = "" + GlobalSettings.sUid;
		assertEquals(200, run(new DoctorReserveStatusTask(), request).ResultCode);
	}

	/** "我的项目" on the "me" tab. */
	private static MyTreatmentProjectListActivity myProjects() {
		NavigateActivity nav = Robolectric.buildActivity(NavigateActivity.class).setup().get();
		((OTab) nav.findViewById(R.id.tab)).getChildAt(3).performClick();
		waitFor(() -> nav.findViewById(R.id.view_my_project) != null);
		click(nav, R.id.view_my_project);
		return next(nav, MyTreatmentProjectListActivity.class);
	}

	/** Picks the same day next year, in the morning or afternoon, on the booking's date picker. */
	private static void pickNextYear(TreatmentReserveActivity reserve, String half) {
		click(reserve, R.id.treatment_reserve_time);
		Dialog picker = ShadowDialog.getLatestDialog();
		List<NumberPicker> wheels = new ArrayList<NumberPicker>();
		// Wheels are collected in view-tree order: wheel 0 is set to its largest value and wheel 3
		// to the half of the day, 0 for the first half and 1 otherwise.
		collect(picker.getWindow().getDecorView(), NumberPicker.class, wheels);
		wheels.get(0).setValue(wheels.get(0).getMaxValue());
		wheels.get(3).setValue(half.equals("上午") ? 0 : 1);
		List<TextView> texts = new ArrayList<TextView>();
		collect(picker.getWindow().getDecorView(), TextView.class, texts);
		for (TextView text : texts) {
			// The OK button is found by the platform's ok string, so it matches whatever the
			// current resources give.
			if (text.getText().toString().equals(reserve.getString(android.R.string.ok))) {
				text.performClick();
			}
		}
	}

	private static <T> void collect(View view, Class<T> type, List<T> found) {
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		// The walk does not go into a NumberPicker, so the wheels' own inner views are never
		// collected as text views or extra pickers.
		for (int i = 0; view instanceof ViewGroup && !(view instanceof NumberPicker) && i < ((ViewGroup) view).getChildCount(); i++) {
			collect(((ViewGroup) view).getChildAt(i), type, found);
		}
	}

	/** Whether the list shows that the answer held nothing. */
	private static boolean saysEmpty(View list) {
		List<TextView> texts = new ArrayList<TextView>();
		collect(list, TextView.class, texts);
		for (TextView text : texts) {
			// Only a visible text equal to Constant.CONTENT_EMPTY counts, so a hidden empty marker
			// does not make the list look empty.
			if (text.isShown() && Constant.CONTENT_EMPTY.contentEquals(text.getText())) {
				return true;
			}
		}
		return false;
	}

	/** Scrolls the list to its end and lets it stop there, as a finger would. */
	private static void scrollToEnd(ListView list) {
		// let frames be drawn, so that the list lays its rows out
		waitFor(() -> {
			// Each round lets 20 ms of frames run and scrolls by one list height, until the last
			// visible position is the adapter's last item, footers included.
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			list.scrollListBy(list.getHeight());
			return list.getLastVisiblePosition() == list.getAdapter().getCount() - 1;
		});
		try {
			// A scroll made in code reports no idle state, so the listener in the private field
			// mOnScrollListener is called with SCROLL_STATE_IDLE to run the load-more step; any
			// reflection failure fails the test.
			Field listener = AbsListView.class.getDeclaredField("mOnScrollListener");
			listener.setAccessible(true);
			((AbsListView.OnScrollListener) listener.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static ListView list(Activity activity, int id) {
		// The pull-to-refresh view wraps the ListView that holds the adapter.
		return ((PullToRefreshBase<ListView>) activity.findViewById(id)).getRefreshableView();
	}

	/** The texts of the view in the list's rows (headers and footers have none). */
	private static List<String> names(ListView list, int textId) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			// Each row is built fresh with no convert view, so rows off screen are read too; rows
			// without the id, such as headers and footers, are skipped.
			TextView label = list.getAdapter().getView(i, null, list).findViewById(textId);
			if (label != null) {
				names.add(label.getText().toString());
			}
		}
		return names;
	}

	private static Intent started(Activity from, Class<? extends Activity> cls) {
		// The loop waits until an intent is recorded, peeking without consuming it, then takes it
		// off.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		return Robolectric.buildActivity(cls, started(from, cls)).setup().get();
	}



}
