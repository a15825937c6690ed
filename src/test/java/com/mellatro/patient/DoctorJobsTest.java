/*
 * Tests doctor search, the city choice, the doctor page, follows and comments under Robolectric
 * against the backend stub. Before each test the static globals and the location are cleared, so
 * every test starts with nobody signed in and the doctors listed nationwide. Screens are built
 * from the intents their callers start, results are passed back with receiveResult, and list rows
 * rebuilt through the adapter are compared with the backend's records.
 */
package com.mellatro.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.o.app.lbs.amap.AmapLocator;
import cn.o.app.qrcode.CaptureView;
import cn.o.app.ui.OTab;
import com.mivatec.skin.CitySelectActivity;
import com.mivatec.skin.CommentActivity;
import com.mivatec.skin.DoctorDetailActivity;
import com.mivatec.skin.MyFollowingDoctorActivity;
import com.mivatec.skin.QuestionDetailActivity;
import com.mivatec.skin.ScanActivity;
import com.mivatec.skin.SearchActivity;
import com.mivatec.skin.SearchResultActivity;
import com.mivatec.skin.net.AnswerAppraiseSetTask;
import com.mivatec.skin.util.GlobalSettings;
import com.soltazo.common.pullrefresh.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.Server;

/**
 * Finding a doctor, the doctor's page and follows, on the seeded doctors 3201 周晓 and 3203 孙悦 (上海) and 3202 吴峰
 * (北京), and the patient 3211 whose questions 3301 and 3302 孙悦 answered (stubs/server/data).
 */
@RunWith(RobolectricTestRunner.class)
public class DoctorJobsTest extends BackendTest {

	/**
	 * The GlobalSettings fields are static and survive between tests in one process; clearing them
	 * resets the user, token, selected doctor, city and province.
	 */
	@Before
	public void nobodySignedInNowhere() throws Exception {
		GlobalSettings.sUser = null;
		GlobalSettings.sToken = null;
		GlobalSettings.sUid = 0;
		GlobalSettings.mDoc = null;
		GlobalSettings.mCity = null;
		GlobalSettings.mProvince = null;
		// No located province or city, unless a test sets one.
		AmapLocator.setLocation(null, null);
	}

	@Test
	public void choosingACityListsOnlyItsDoctorsInTheirOwnOrder() throws Exception {
		// The appraisal comes before the list loads, so the recommended order can already put the
		// rated doctor first.
		appraise(3301, 5);
		NavigateActivity main = Robolectric.buildActivity(NavigateActivity.class).setup().get();
		View tab = doctorsTab(main);
		PullToRefreshListView doctors = tab.findViewById(R.id.list_morentuijian);
		// nationwide, recommended: the doctor with a good appraisal first
		waitFor(() -> names(doctors).containsAll(Arrays.asList("孙悦", "周晓")));
		assertEquals("孙悦", names(doctors).get(0));
		// each row shows the doctor's hospital and the label of its level
		for (View row : rows(doctors)) {
			assertTrue(!((TextView) row.findViewById(R.id.text_doctor_hospital)).getText().toString().isEmpty());
			// Every row has to show a hospital and a level label that begins with "公立".
			assertTrue(((TextView) row.findViewById(R.id.treatment_hospital_level)).getText().toString().startsWith("公立"));
		}

		// The intent is kept so that the city screen's result can be returned against it.
		Intent open = cities(main);
		CitySelectActivity cities = Robolectric.buildActivity(CitySelectActivity.class, open).setup().get();
		// The hot-city chips sit in the header row of the city list.
		ViewGroup hot = header(cities).findViewById(R.id.rec_loc_layout);
		waitFor(() -> chip(hot, "上海") != null);
		assertTrue(chip(hot, "全国") != null);
		chip(hot, "上海").performClick();
		// Choosing a chip closes the city screen at once, with its choice as the result.
		assertTrue(cities.isFinishing());
		shadowOf(main).receiveResult(open, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());

		// only 上海's doctors, in their own order (周晓 before 孙悦)
		List<String> shanghai = new ArrayList<String>();
		JSONArray users = Server.records("User");
		for (int i = 0; i < users.length(); i++) {
			JSONObject user = users.getJSONObject(i);
			// Doctors are users with User_Type 2; taken in stored order, they give the order that
			// is expected.
			if (user.getInt("User_Type") == 2 && "上海".equals(user.optString("City"))) {
				shanghai.add(user.getString("Name"));
			}
		}
		// The stored order differs from the recommended order seen above, so the next check shows
		// the city list really uses its own order.
		assertTrue(shanghai.indexOf("周晓") < shanghai.indexOf("孙悦"));
		waitFor(() -> names(doctors).equals(shanghai));
		assertEquals("上海", ((TextView) tab.findViewById(R.id.btn_left)).getText().toString());
	}

	@Test
	public void theLocatedCityIsOfferedOnlyWhereDoctorsAre() {
		// A city where no seeded doctor works.
		AmapLocator.setLocation("广东省", "广州市");
		NavigateActivity main = Robolectric.buildActivity(NavigateActivity.class).setup().get();
		doctorsTab(main);
		CitySelectActivity cities = Robolectric.buildActivity(CitySelectActivity.class, cities(main)).setup().get();
		View head = header(cities);
		ViewGroup located = head.findViewById(R.id.loc_layout);
		// Two entries: the located city, disabled because it has no doctors, then nationwide.
		waitFor(() -> located.getChildCount() == 2);
		assertTrue(!located.getChildAt(0).isEnabled());
		assertEquals("全国", ((TextView) located.getChildAt(1)).getText().toString());
		assertEquals(View.VISIBLE, head.findViewById(R.id.loc_title_hint).getVisibility());
	}

	@Test
	public void searchByNumberFindsTheDoctorAndAnUnknownNumberNobody() throws Exception {
		SearchResultActivity found = search("13800003202");
		ListView list = found.findViewById(R.id.list_search_doctor_result);
		// An exact phone number matches a single doctor.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("吴峰", ((TextView) row.findViewById(R.id.text_doctor_name)).getText().toString());
		list.performItemClick(row, 0, 0);
		// The row click opens that doctor's page, which carries him as JSON.
		assertEquals(3202, shownDoctor(shadowOf(found).getNextStartedActivity()));

		SearchResultActivity none = search("13800009999");
		// An unknown number shows the empty view and an adapter with no rows.
		waitFor(() -> none.findViewById(R.id.text_empty_content).getVisibility() == View.VISIBLE);
		assertEquals(0, ((ListView) none.findViewById(R.id.list_search_doctor_result)).getAdapter().getCount());
	}

	@Test
	public void aScannedCodeOpensThatDoctorOrThatUser() throws Exception {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		// A code holding a Uid with User_type 2 opens that doctor's page.
		scan(search, "{\"Uid\":3202,\"User_type\":2,\"Method\":\"Follow.Set.Add\"}");
		waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
		assertEquals(3202, shownDoctor(shadowOf(search).getNextStartedActivity()));

		// A link code ending in a user id opens that user's questions instead of a doctor.
		scan(search, "http://www.weldevel.example/UrlControl/Get/1/3211");
		waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
		Intent user = shadowOf(search).getNextStartedActivity();
		assertEquals(QuestionDetailActivity.class.getName(), user.getComponent().getClassName());
		assertEquals(3211, new JSONObject(user.getStringExtra("identity_key")).getLong("Uid"));
		// The "identity_key_1" flag marks the screen as opened for another user.
		assertTrue(user.getBooleanExtra("identity_key_1", false));
	}

	@Test
	public void aScannedUsersPageStaysOpenAndListsTheirQuestions() throws Exception {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		scan(search, "http://www.weldevel.example/UrlControl/Get/1/3211");
		waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
		QuestionDetailActivity user = Robolectric
				.buildActivity(QuestionDetailActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
		ListView questions = ((PullToRefreshListView) user.findViewById(R.id.list_question_detail)).getListView();
		// Counts only the real rows: the two questions that doctor answered.
		waitFor(() -> questions.getCount() - questions.getHeaderViewsCount() - questions.getFooterViewsCount() == 2);
		assertFalse(user.isFinishing());
	}

	@Test
	public void aFollowedDoctorIsListedUntilUnfollowed() throws Exception {
		// Following requires a signed-in user.
		signIn("13800004101", "doc4101");
		// A second doctor is followed first, so the following list holds two names.
		follow(doctorPage(3202), "关注成功");
		DoctorDetailActivity page = doctorPage(3201);
		follow(page, "关注成功");
		// After the follow the button shows one follower.
		assertEquals("1人喜欢", ((TextView) page.findViewById(R.id.doctor_favourable)).getText().toString());

		Intent mine = new Intent(page, MyFollowingDoctorActivity.class).putExtra("follow_doctor", true)
				.putExtra("identity_key", true);
		ActivityController<MyFollowingDoctorActivity> controller = Robolectric
				.buildActivity(MyFollowingDoctorActivity.class, mine).setup();
		MyFollowingDoctorActivity following = controller.get();
		PullToRefreshListView list = following.findViewById(R.id.list_myfollowing);
		// Names in the order the following list loads them.
		waitFor(() -> names(list).equals(Arrays.asList("周晓", "吴峰")));

		list.getListView().performItemClick(rows(list).get(0), 0, 0);
		Intent again = shadowOf(following).getNextStartedActivity();
		assertEquals(3201, shownDoctor(again));
		follow(Robolectric.buildActivity(DoctorDetailActivity.class, again).setup().get(), "取消关注成功");
		// Pausing and resuming makes the screen load its list again, which drops the unfollowed
		// doctor.
		controller.pause().resume();
		waitFor(() -> names(list).equals(Arrays.asList("吴峰")));
		// One Follow record is left after the unfollow.
		assertEquals(1, Server.records("Follow").length());
	}

	@Test
	public void theCommentScreenShowsTheDoctorsCommentCount() throws Exception {
		// A single appraisal, so the page and the list both show one comment.
		appraise(3301, 5);
		DoctorDetailActivity page = doctorPage(3203);
		View comments = page.findViewById(R.id.doctor_comment_parent);
		// The page's counters load asynchronously; the answer count covers both seeded questions.
		waitFor(() -> comments.getVisibility() == View.VISIBLE && tip(page, R.id.comment_head).equals("1个评论")
				&& tip(page, R.id.question_head).equals("2次解答"));

		comments.performClick();
		CommentActivity list = Robolectric.buildActivity(CommentActivity.class, shadowOf(page).getNextStartedActivity())
				.setup().get();
		PullToRefreshListView shown = list.findViewById(R.id.list_comment);
		assertEquals("孙悦大夫的1个评价",
				((TextView) header(shown.getListView()).findViewById(R.id.text_header)).getText().toString());
		waitFor(() -> rows(shown).size() == 1);
		assertEquals("风团很快消了", ((TextView) rows(shown).get(0).findViewById(R.id.text_comment_content)).getText().toString());

		page.findViewById(R.id.ll_comment).performClick();
		// The default of -1 separates a missing extra from the expected value of 1.
		assertEquals(1, shadowOf(page).getNextStartedActivity().getIntExtra("identity_key_2", -1));
	}

	/** The main screen's doctors tab, shown. */
	private static View doctorsTab(NavigateActivity main) {
		((OTab) main.findViewById(R.id.tab)).getChildAt(1).performClick();
		// Child 1 of the tab bar is the doctors tab; its list exists only once the fragment has
		// been inflated.
		View tab = main.findViewById(R.id.doctor_fragment);
		waitFor(() -> tab.findViewById(R.id.list_morentuijian) != null);
		return tab;
	}

	/** The city choice the doctors tab opens (it fetches the cities itself when the app has none yet). */
	private static Intent cities(NavigateActivity main) {
		main.findViewById(R.id.doctor_fragment).findViewById(R.id.btn_left).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	/** The patient 3211 appraises the answer to the question. */
	private static void appraise(long qid, int level) {
		AnswerAppraiseSetTask.AnswerAppraiseSetRequest request = new AnswerAppraiseSetTask.AnswerAppraiseSetRequest();
		// Uses the patient's token directly, without signing in, and demands result code 200.
		request.Token = "doctor-jobs-3211";
		request.qid = qid;
		request.level = level;
		request.content = "风团很快消了";
		assertEquals(200, run(new AnswerAppraiseSetTask(), request).ResultCode);
	}

	/** The doctor's page, opened with the doctor as the lists pass him. */
	private static DoctorDetailActivity doctorPage(long uid) throws Exception {
		JSONArray users = Server.records("User");
		JSONObject doctor = null;
		for (int i = 0; i < users.length(); i++) {
			// Keeps the last record whose Uid matches, and its full JSON goes into "identity_key"
			// the way the lists pass it.
			doctor = users.getJSONObject(i).getLong("Uid") == uid ? users.getJSONObject(i) : doctor;
		}
		Intent open = new Intent().putExtra("identity_key", doctor.toString());
		return Robolectric.buildActivity(DoctorDetailActivity.class, open).setup().get();
	}

	private static void follow(DoctorDetailActivity page, String toast) {
		View button = page.findViewById(R.id.doctor_favourable);
		// Waits until the button is enabled and its follower count is loaded before tapping.
		waitFor(() -> button.isEnabled() && ((TextView) button).getText().toString().endsWith("人喜欢"));
		// Cleared so that a toast left from an earlier follow cannot satisfy the wait.
		ShadowToast.reset();
		button.performClick();
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The doctors tab's search, as it opens it, with the number typed in. */
	private static SearchResultActivity search(String number) {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		((EditText) search.findViewById(R.id.edit_keyword)).setText(number);
		search.findViewById(R.id.btn_search).performClick();
		return Robolectric.buildActivity(SearchResultActivity.class, shadowOf(search).getNextStartedActivity()).setup()
				.get();
	}

	/** Opens the scanner from the search screen and hands it the code; the result goes back to the search. */
	private static void scan(SearchActivity search, String code) {
		search.findViewById(R.id.text_right).performClick();
		Intent open = shadowOf(search).getNextStartedActivity();
		ScanActivity scanner = Robolectric.buildActivity(ScanActivity.class, open).setup().get();
		// Hands the code to the open scanner, which finishes with it as the result; that result is
		// then returned to the search screen.
		CaptureView.capture(code);
		assertTrue(scanner.isFinishing());
		shadowOf(search).receiveResult(open, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
	}

	private static long shownDoctor(Intent intent) throws Exception {
		assertEquals(DoctorDetailActivity.class.getName(), intent.getComponent().getClassName());
		// Checks the intent targets the doctor page and reads the doctor's Uid from its JSON
		// extra.
		return new JSONObject(intent.getStringExtra("identity_key")).getLong("Uid");
	}

	private static String tip(Activity page, int item) {
		// The counter's text is the second child of the item's first child group.
		ViewGroup left = (ViewGroup) ((ViewGroup) page.findViewById(item)).getChildAt(0);
		return ((TextView) left.getChildAt(1)).getText().toString();
	}

	private static View header(Activity cities) {
		return header((ListView) cities.findViewById(R.id.country_lvcountry));
	}

	private static View header(ListView list) {
		// Position 0 of a HeaderViewListAdapter is the first header view; the cast requires the
		// list to have headers.
		return ((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list);
	}

	private static TextView chip(ViewGroup chips, String text) {
		for (int i = 0; i < chips.getChildCount(); i++) {
			if (text.equals(((TextView) chips.getChildAt(i)).getText().toString())) {
				return (TextView) chips.getChildAt(i);
			}
		}
		// Null when no chip has that text, so waits can keep polling.
		return null;
	}

	private static List<View> rows(PullToRefreshListView list) {
		ListView view = list.getListView();
		ListAdapter adapter = view.getAdapter();
		List<View> rows = new ArrayList<View>();
		// Same row rule as in the chat tests: headers and footers are left out, and a null adapter
		// gives none.
		int end = adapter == null ? 0 : adapter.getCount() - view.getFooterViewsCount();
		for (int i = view.getHeaderViewsCount(); i < end; i++) {
			rows.add(adapter.getView(i, null, view));
		}
		return rows;
	}

	private static List<String> names(PullToRefreshListView list) {
		List<String> names = new ArrayList<String>();
		for (View row : rows(list)) {
			// Every row has to contain a doctor-name TextView.
			names.add(((TextView) row.findViewById(R.id.text_doctor_name)).getText().toString());
		}
		return names;
	}
}
