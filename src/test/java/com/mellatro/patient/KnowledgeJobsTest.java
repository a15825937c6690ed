/*
 * Exercises the home tab and the question, search, article, symptom, pharmacy and
 * free-consultation screens on seeded data with the backend BackendTest runs, most tests starting
 * signed out. Screens are opened by tapping what a user taps and building the activity from the
 * Intent left on the Robolectric shadow. List contents are read by rendering each data row of an
 * adapter between its header and footer views, and results are checked both on screen and in
 * Server.records. Static session fields and WeldeVel.Symptoms are cleared before each test so
 * nothing carries over.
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
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.mellatro.patient.ui.QuestionCategoryFragment;
import com.mivatec.skin.CreateQuestionActivity;
import com.mivatec.skin.DoctorDetailActivity;
import com.mivatec.skin.DoctorYizhenActivity;
import com.mivatec.skin.FavourableDetailActivity;
import com.mivatec.skin.InformationActivity;
import com.mivatec.skin.InformationDetailActivity;
import com.mivatec.skin.KepuHaoyaoshiActivity;
import com.mivatec.skin.PersonHomeActivity;
import com.mivatec.skin.QuestionDetailActivity;
import com.mivatec.skin.SearchQuestionActivity;
import com.mivatec.skin.net.QuestionGetTask;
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
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import cn.o.app.json.JsonUtil;
import cn.o.app.util.OUtil;
import server.Server;

/**
 * The home tab and the knowledge jobs, on the seeded questions 101-106 (101 and 104 asked by 3101, answered by the
 * doctors 3001 and 3002), the articles 1 and 2 and the free-consultation day with one place left at doctor 3001
 * and one at 3002 (stubs/server/data).
 */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeJobsTest extends BackendTest {

	private static final String ASKED_101 = "手背上起了很多小红疹，很痒，抓破了会渗水，是湿疹吗？";

	/**
	 * Clears the static user, token and uid so each test starts signed out, and sets
	 * WeldeVel.Symptoms to null so it is not reused from an earlier test.
	 */
	@Before
	public void nobodySignedIn() throws Exception {
		GlobalSettings.sUser = null;
		GlobalSettings.sToken = null;
		GlobalSettings.sUid = 0;
		WeldeVel.Symptoms = null;
	}

	/**
	 * Opens the 湿疹 chip's question list, checks that an answered row shows its doctor and
	 * diagnosis while signed out, then applies the sex filter and the age filter and checks that
	 * each step shrinks the list to matching profiles.
	 */
	@Test
	public void symptomChipListsItsQuestionsAndTheFiltersNarrowThem() {
		NavigateActivity home = Robolectric.buildActivity(NavigateActivity.class).setup().get();
		Intent open = clickChip(home, "湿疹");
		assertEquals(SymptomQuestionActivity.class.getName(), open.getComponent().getClassName());
		SymptomQuestionActivity list = Robolectric.buildActivity(SymptomQuestionActivity.class, open).setup().get();
		PullToRefreshListView questions = list.findViewById(R.id.list_question);
		waitFor(() -> contents(questions).contains(ASKED_101));
		assertTrue(contents(questions).contains("孩子胳膊肘内侧皮肤粗糙发红，晚上痒得睡不好。"));
		// signed out, an answered row shows its doctor and diagnosis
		View answered = rows(questions).get(contents(questions).indexOf(ASKED_101));
		assertEquals("李静", text(answered, R.id.text_doctor_name));
		assertEquals("\"手部湿疹，可外用丁酸氢化可的松乳膏\"", text(answered, R.id.text_zhenduan));
		assertFalse(contents(questions).contains("脸上长痘反复发作，额头和下巴最多，怎么办？"));
		// The unfiltered count is kept so the wait below can tell that the filter has actually
		// been applied.
		int all = rows(questions).size();

		// women only, then adult women only: each row shows the asker's sex and age
		list.findViewById(R.id.sex_filter).performClick();
		list.mSexView.findViewById(R.id.sex_3).performClick();
		waitFor(() -> contents(questions).contains(ASKED_101) && rows(questions).size() < all);
		List<String> women = texts(rows(questions), R.id.text_profile);
		assertTrue(women.toString(), women.stream().allMatch(profile -> profile.startsWith("女  |  ")));
		list.findViewById(R.id.age_filter).performClick();
		list.mAgeView.findViewById(R.id.age_4).performClick();
		waitFor(() -> contents(questions).contains(ASKED_101) && rows(questions).size() < women.size());
		for (String profile : texts(rows(questions), R.id.text_profile)) {
			// The regex keeps only the digits before 岁, so "女  |  30岁…" gives 30, which must lie
			// between 19 and 45.
			int age = Integer.parseInt(profile.replaceAll("^女  \\|  (\\d+)岁.*$", "$1"));
			assertTrue(profile, age >= 19 && age <= 45);
		}
		assertEquals("年龄(成年)", ((TextView) list.findViewById(R.id.age_arrow)).getText().toString());
	}

	/**
	 * Searches 长痘 and expects every row to contain the keyword; a new search screen then lists the
	 * keyword first in its history.
	 */
	@Test
	public void searchFindsOnlyMatchingQuestionsAndKeepsTheKeyword() {
		SearchQuestionActivity search = search("长痘");
		PullToRefreshListView found = search.findViewById(R.id.list_questions);
		waitFor(() -> contents(found).contains("脸上长痘反复发作，额头和下巴最多，怎么办？"));
		assertTrue(contents(found).stream().allMatch(content -> content.contains("长痘")));

		SearchQuestionActivity again = Robolectric.buildActivity(SearchQuestionActivity.class).setup().get();
		AdapterView<?> history = again.findViewById(R.id.list_keywords);
		// The history row carries the keyword as its tag, not just as its text.
		assertEquals("长痘", history.getAdapter().getView(0, null, (ViewGroup) history).getTag());
	}

	/**
	 * Signed in, opens question 101 from a search, checks its answer, follows and unfollows the
	 * asker from the asker's page, then follows the asker again from the question's own button.
	 */
	@Test
	public void questionShowsItsAnswerAndTheAskerCanBeFollowed() throws Exception {
		signIn("13900001001", "know1001");
		SearchQuestionActivity search = search("抓破了会渗水");
		PullToRefreshListView found = search.findViewById(R.id.list_questions);
		waitFor(() -> contents(found).contains(ASKED_101));
		clickRow(found, contents(found).indexOf(ASKED_101));
		QuestionDetailActivity detail = Robolectric
				.buildActivity(QuestionDetailActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
		PullToRefreshListView shown = detail.findViewById(R.id.list_question_detail);
		View question = rows(shown).get(0);
		assertEquals("手部湿疹，可外用丁酸氢化可的松乳膏", text(question, R.id.text_jieda_result));
		assertEquals("李静", text(question, R.id.doctor_name));

		// the asker's page lists the asker's answered questions, and its button follows and unfollows the asker
		detail.findViewById(R.id.person_detail_head).performClick();
		PersonHomeActivity asker = Robolectric
				.buildActivity(PersonHomeActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		PullToRefreshListView asked = asker.findViewById(R.id.list);
		assertEquals("小雨", text(asker, R.id.text_patient_name));
		waitFor(() -> contents(asked).size() == 2);
		assertTrue(contents(asked).get(0).startsWith("脸上长痘"));
		TextView followAsker = asker.findViewById(R.id.guanzhu);
		followAsker.performClick();
		waitFor(() -> "取消关注".equals(followAsker.getText().toString()));
		// The follow is stored with the asker's uid as Following_Id and the signed-in user as
		// Follower_Uid, which is what myFollows filters on.
		assertEquals(3101, myFollows().get(0).getLong("Following_Id"));
		followAsker.performClick();
		waitFor(() -> "关注".equals(followAsker.getText().toString()));
		assertTrue(myFollows().isEmpty());

		TextView follow = detail.findViewById(R.id.guanzhu);
		// Waits until the question screen's button shows 关注, matching the follow that was just
		// removed, before tapping it.
		waitFor(() -> "关注".equals(follow.getText().toString()));
		follow.performClick();
		waitFor(() -> "取消关注".equals(follow.getText().toString()));
		JSONObject stored = myFollows().get(0);
		assertEquals(3101, stored.getLong("Following_Id"));
		// Following_Target_Type 0 is what this button stores; collecting the question in the next
		// test stores 1.
		assertEquals(0, stored.getInt("Following_Target_Type"));
	}

	/**
	 * Fetches question 104 and hands it to the detail screen as a list row would, then checks that
	 * the collect button stores and removes a follow of type 1 and switches its label each time.
	 */
	@Test
	public void collectingAQuestionTogglesWithItsLabel() throws Exception {
		signIn("13900001004", "know1004");
		QuestionGetTask.QuestionGetRequest get = new QuestionGetTask.QuestionGetRequest();
		get.qids = new ArrayList<Long>();
		get.qids.add(104L);
		// as a question list hands a row on
		Intent open = new Intent().putExtra("identity_key", JsonUtil.convert(run(new QuestionGetTask(), get).Res.get(0)));
		QuestionDetailActivity detail = Robolectric.buildActivity(QuestionDetailActivity.class, open).setup().get();
		View question = rows(detail.findViewById(R.id.list_question_detail)).get(0);

		question.findViewById(R.id.btn_guanzhu_parent).performClick();
		waitFor(() -> "已收藏".equals(text(question, R.id.btn_guanzhu)));
		assertEquals(1, myFollows().get(0).getInt("Following_Target_Type"));
		assertEquals(104, myFollows().get(0).getLong("Following_Id"));
		question.findViewById(R.id.btn_guanzhu_parent).performClick();
		waitFor(() -> "收藏".equals(text(question, R.id.btn_guanzhu)));
		assertEquals(0, myFollows().size());
	}

	/**
	 * Opens an article from the latest list, collects it, and finds it listed alone under the
	 * collections tab of the same article screen.
	 */
	@Test
	public void collectedArticleShowsInTheCollections() throws Exception {
		signIn("13900001002", "know1002");
		NavigateActivity home = Robolectric.buildActivity(NavigateActivity.class).setup().get();
		home.findViewById(R.id.info_more).performClick();
		InformationActivity articles = Robolectric
				.buildActivity(InformationActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		PullToRefreshListView latest = articles.findViewById(R.id.latest_information);
		waitFor(() -> titles(latest).contains("春季如何预防湿疹复发"));
		clickRow(latest, titles(latest).indexOf("春季如何预防湿疹复发"));
		InformationDetailActivity article = Robolectric
				.buildActivity(InformationDetailActivity.class, shadowOf(articles).getNextStartedActivity()).setup().get();
		assertEquals("春季如何预防湿疹复发", ((TextView) article.findViewById(R.id.info_title)).getText().toString());

		article.findViewById(R.id.text_right_left).performClick();
		// The collect request is asynchronous, so the test waits for the server record before
		// checking its IID.
		waitFor(() -> Server.records("InformationFollow").length() == 1);
		assertEquals(1, Server.records("InformationFollow").getJSONObject(0).getLong("IID"));
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));

		articles.findViewById(R.id.collection_information_parent).performClick();
		PullToRefreshListView collected = articles.findViewById(R.id.collection_information);
		waitFor(() -> titles(collected).equals(list("春季如何预防湿疹复发")));
	}

	/**
	 * Follows the 痤疮 chip to its symptom page: treatments, the page's info link, a drug that opens
	 * the pharmacy with a signed URL, then the symptom's questions tab and doctors tab.
	 */
	@Test
	public void symptomPageLeadsToThePharmacyWithASignedUrl() throws Exception {
		NavigateActivity home = Robolectric.buildActivity(NavigateActivity.class).setup().get();
		SymptomActivity symptom = Robolectric.buildActivity(SymptomActivity.class, clickChip(home, "痤疮")).setup().get();
		assertTrue(((TextView) symptom.findViewById(R.id.brief)).getText().toString().startsWith("痤疮是毛囊皮脂腺"));
		// its treatments
		AdapterView<?> treatments = symptom.findViewById(R.id.normal_list);
		waitFor(() -> showing(treatments, "果酸换肤") != null);
		symptom.findViewById(R.id.bingli_brief_more).performClick();
		Intent page = shadowOf(symptom).getNextStartedActivity();
		assertEquals(SymptomInfoActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://www.share.example/kepu/cuochuang.html", page.getStringExtra("url"));
		View drug = withText(symptom.findViewById(R.id.drug_layout), "阿达帕林凝胶");
		drug.performClick();
		Intent open = shadowOf(symptom).getNextStartedActivity();
		assertEquals(KepuHaoyaoshiActivity.class.getName(), open.getComponent().getClassName());

		KepuHaoyaoshiActivity pharmacy = Robolectric.buildActivity(KepuHaoyaoshiActivity.class, open).setup().get();
		// The pharmacy screen loads its URL in the WebView during setup, so the shadow already has
		// it.
		String url = shadowOf((WebView) pharmacy.findViewById(R.id.goto_haoyaoshi)).getLastLoadedUrl();
		// the parameters sorted by name, with the entrance the request is sent for, then the secret key
		String sign = OUtil.md5("UserState=1&entrance=" + GlobalSettings.orderInterface
				+ "&fd_uuid=mfyl&method=register&openId=0&seekKey=阿达帕林凝胶" + GlobalSettings.secretKey).toUpperCase();
		// The URL must list the parameters in this fixed order and carry the keyword URL-encoded,
		// while the signature was computed over the sorted, unencoded values.
		assertEquals("http://api.ehaoyao.com/webrGoodsList.do?method=register&openId=0&UserState=1&fd_uuid=mfyl&seekKey="
				+ URLEncoder.encode("阿达帕林凝胶", "UTF-8") + "&entrance=" + GlobalSettings.orderInterface + "&sign=" + sign,
				url);

		// the symptom's questions and doctors
		ViewGroup tabs = symptom.findViewById(R.id.tab_bar);
		tabs.getChildAt(1).performClick();
		waitFor(() -> symptom.findViewById(R.id.list_question) != null
				&& contents(symptom.findViewById(R.id.list_question)).size() == 1);
		assertTrue(contents(symptom.findViewById(R.id.list_question)).get(0).startsWith("脸上长痘"));
		symptom.findViewById(R.id.kepu_zixun_more).performClick();
		SymptomQuestionActivity more = Robolectric
				.buildActivity(SymptomQuestionActivity.class, shadowOf(symptom).getNextStartedActivity()).setup().get();
		assertEquals("痤疮", ((TextView) more.findViewById(R.id.text_nav)).getText().toString());
		tabs.getChildAt(2).performClick();
		waitFor(() -> symptom.findViewById(R.id.list_morentuijian) != null
				&& texts(rows(symptom.findViewById(R.id.list_morentuijian)), R.id.text_doctor_name).contains("王磊"));
	}

	/**
	 * Runs the splash so the home data is cached, then taps the first recommended doctor card and
	 * expects that doctor's page with Uid 3001 in the extra.
	 */
	@Test
	public void theSplashCachesTheHomeAndARecommendedDoctorsCardOpensHisPageAtTheFirstTap() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		// The splash fetches the home data asynchronously, so the main screen is built only once
		// it has been cached.
		waitFor(() -> !GlobalSettings.getHomePageData(RuntimeEnvironment.getApplication()).isEmpty());
		NavigateActivity home = Robolectric.buildActivity(NavigateActivity.class).setup().get();
		android.support.v4.view.ViewPager cards = home.findViewById(R.id.recomend_doc);
		// once the home's doctors have come (the main screen keeps them for the next start)
		waitFor(() -> cards.getAdapter() != null && !GlobalSettings.getDiseaseData(RuntimeEnvironment.getApplication()).isEmpty());
		shadowOf(home).clearNextStartedActivities(); // only what the tap opens
		((View) cards.getAdapter().instantiateItem(cards, 0)).performClick();
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(DoctorDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(3001, new JSONObject(open.getStringExtra("identity_key")).getLong("Uid"));
	}

	/**
	 * A doctor list kept from an earlier start with fewer doctors than the home now recommends
	 * must not break a tap on a card past its end.
	 */
	@Test
	public void aRecommendedDoctorsCardBeyondTheDoctorsKeptFromAnEarlierStartDoesNotCrash() throws Exception {
		// an earlier start kept the doctors of a home that recommended only 3001; the home now recommends 3001 and 3002
		GlobalSettings.setDiseaseData(RuntimeEnvironment.getApplication(), "[{\"Uid\":3001,\"Name\":\"李静\"}]");
		NavigateActivity home = Robolectric.buildActivity(NavigateActivity.class).setup().get();
		android.support.v4.view.ViewPager cards = home.findViewById(R.id.recomend_doc);
		waitFor(() -> cards.getAdapter() != null);
		shadowOf(home).clearNextStartedActivities();
		((View) cards.getAdapter().instantiateItem(cards, 1)).performClick();
		// The second card has no kept doctor, so the tap must start no screen.
		assertEquals(null, shadowOf(home).getNextStartedActivity());
	}

	/**
	 * Takes a free-consultation place at the first doctor, which opens the question screen and
	 * stores an unpaid order, then checks on a second visit that this place shows none left and
	 * that the other doctor's place is refused for the day.
	 */
	@Test
	public void freeConsultationDayTakesAPlaceAndRefusesWhenNoneIsLeft() throws Exception {
		signIn("13900001003", "know1003");
		ActivityController<DoctorYizhenActivity> first = openFreeConsultationDay();
		DoctorYizhenActivity day = first.get();
		PullToRefreshListView doctors = day.findViewById(R.id.list_morentuijian);
		waitFor(() -> texts(rows(doctors), R.id.text_treatment_num).equals(list("剩余:1", "剩余:1")));

		clickRow(doctors, 0);
		waitFor(() -> shadowOf(day).peekNextStartedActivity() != null);
		Intent ask = shadowOf(day).getNextStartedActivity();
		assertEquals(CreateQuestionActivity.class.getName(), ask.getComponent().getClassName());
		assertEquals(3001, new JSONObject(ask.getStringExtra("identity_key_doctor_info")).getLong("Uid"));
		// The order is stored at the tap, before any question is asked, with status 待支付.
		JSONObject order = Server.records("ActivityOrder").getJSONObject(0);
		assertEquals(String.valueOf(GlobalSettings.sUid), order.getString("cuser"));
		assertEquals("待支付", order.getString("status"));

		// the place is taken; the other doctor's place is refused too: one place a day
		ActivityController<DoctorYizhenActivity> second = openFreeConsultationDay();
		PullToRefreshListView now = second.get().findViewById(R.id.list_morentuijian);
		waitFor(() -> texts(rows(now), R.id.text_treatment_num).equals(list("剩余:0", "剩余:1")));
		clickRow(now, 0);
		assertEquals("义诊名额已满", ShadowToast.getTextOfLatestToast());
		clickRow(now, 1);
		waitFor(() -> "每天只有一次参与义诊机会，欢迎您明天继续参与活动".equals(ShadowToast.getTextOfLatestToast()));
		// The refused taps stored no further order.
		assertEquals(1, Server.records("ActivityOrder").length());
		// their places-left polling ends with them
		first.destroy();
		second.destroy();
	}

	/** The signed-in user's follows the backend keeps. */
	private static List<JSONObject> myFollows() throws Exception {
		// Keeps only follows whose Follower_Uid equals the uid signIn stored in
		// GlobalSettings.sUid.
		List<JSONObject> mine = new ArrayList<JSONObject>();
		JSONArray follows = Server.records("Follow");
		for (int i = 0; i < follows.length(); i++) {
			if (follows.getJSONObject(i).getLong("Follower_Uid") == GlobalSettings.sUid) {
				mine.add(follows.getJSONObject(i));
			}
		}
		return mine;
	}

	/** The home tab's "义诊" ad, as the user taps it, after its "美金" ad opened the referral screen. */
	private ActivityController<DoctorYizhenActivity> openFreeConsultationDay() {
		// The entrance view is hidden until the home data arrives, so the ads are tapped only once
		// it is visible.
		NavigateActivity home = Robolectric.buildActivity(NavigateActivity.class).setup().get();
		View entrance = home.findViewById(R.id.yizhen_entrance_view);
		waitFor(() -> entrance.getVisibility() == View.VISIBLE);
		android.support.v4.view.ViewPager ads = entrance.findViewById(R.id.vp);
		((View) ads.getAdapter().instantiateItem(ads, 1)).performClick();
		// Taking this Intent clears the referral screen's start, so the wait below sees only the
		// second tap's Intent.
		assertEquals(FavourableDetailActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		((View) ads.getAdapter().instantiateItem(ads, 0)).performClick();
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(DoctorYizhenActivity.class.getName(), open.getComponent().getClassName());
		return Robolectric.buildActivity(DoctorYizhenActivity.class, open).setup();
	}

	/** Types the keyword into the search screen the home tab's nav button opens, and searches. */
	private static SearchQuestionActivity search(String keyword) {
		// Returns as soon as the search is tapped; callers wait for the results.
		NavigateActivity home = Robolectric.buildActivity(NavigateActivity.class).setup().get();
		QuestionCategoryFragment tab = home.findViewById(R.id.question_fragment);
		tab.findViewById(R.id.text_right).performClick();
		SearchQuestionActivity search = Robolectric
				.buildActivity(SearchQuestionActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		((EditText) search.findViewById(R.id.edit_search)).setText(keyword);
		search.findViewById(R.id.text_right).performClick();
		return search;
	}

	/** Taps the home tab's symptom chip and returns the screen it opens. */
	private static Intent clickChip(Activity home, String symptom) {
		// Waits until a chip row shows the symptom, then returns the Intent its tap started rather
		// than a built screen.
		AdapterView<?> categories = home.findViewById(R.id.question_fragment).findViewById(R.id.list);
		waitFor(() -> showing(categories, symptom) != null);
		showing(categories, symptom).performClick();
		return shadowOf(home).getNextStartedActivity();
	}

	/** The view showing the text in the list's rows, or null. */
	private static View showing(AdapterView<?> list, String text) {
		// Renders each row fresh and returns the first view in it showing the text.
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View found = withText(adapter.getView(i, null, (ViewGroup) list), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The view showing the text in the tree, or null. */

	private static List<View> rows(PullToRefreshListView list) {
		// getCount includes the header and footer views, so the data rows are the positions
		// between them: with 1 header, 1 footer and a count of 5, positions 1 to 3.
		AdapterView<?> view = list.getListView();
		ListAdapter adapter = list.getListView().getAdapter();
		List<View> rows = new ArrayList<View>();
		int end = adapter == null ? 0 : adapter.getCount() - list.getListView().getFooterViewsCount();
		for (int i = list.getListView().getHeaderViewsCount(); i < end; i++) {
			rows.add(adapter.getView(i, null, (ViewGroup) view));
		}
		return rows;
	}

	private static void clickRow(PullToRefreshListView list, int row) {
		// performItemClick counts header views in its position, so the data row index is offset by
		// them.
		int position = list.getListView().getHeaderViewsCount() + row;
		list.getListView().performItemClick(rows(list).get(row), position, position);
	}

	/**
	 * The question text of each row, in list order.
	 */
	private static List<String> contents(PullToRefreshListView list) {
		return texts(rows(list), R.id.text_content);
	}

	/**
	 * The article title of each row, in list order.
	 */
	private static List<String> titles(PullToRefreshListView list) {
		return texts(rows(list), R.id.item_information_title);
	}

	private static List<String> texts(List<View> rows, int id) {
		List<String> texts = new ArrayList<String>();
		for (View row : rows) {
			texts.add(text(row, id));
		}
		return texts;
	}

	/**
	 * Assumes every row has the id; a missing id fails the test with a NullPointerException
	 * instead of returning null.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Builds an ArrayList so equals can compare it directly with the lists texts() returns.
	 */
	private static List<String> list(String... items) {
		List<String> list = new ArrayList<String>();
		for (String item : items) {
			list.add(item);
		}
		return list;
	}
}
