/*
 * Opens activities that the app's own flow never starts, each with a session built from a seeded
 * user and an intent built the way its caller would build it, then polls the screen until its
 * texts appear. The first test keeps a table of user, intent and expected texts and opens every
 * screen in it. The second chains actions across screens and checks the server's records after
 * each. Shared helpers: open builds an activity through setup, forResult passes a started screen's
 * result back, choose, longPress and row find list rows by their text, confirm and dialogShows
 * handle alerts, and texts walks views together with their adapters' rows. signedOut clears the
 * session, hospitals, symptoms and drafts before each test.
 */
package com.mellatro.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mellatro.patient.ui.SymptomQuestionView;
import com.soltazo.common.pullrefresh.PullToRefreshListView;
import com.mivatec.skin.AccountActivity;
import com.mivatec.skin.BingliDetailActivity;
import com.mivatec.skin.BinglijiaActivity;
import com.mivatec.skin.ChatActivity;
import com.mivatec.skin.ChooseTemplateActivity;
import com.mivatec.skin.Cost2DoctorActivity;
import com.mivatec.skin.CreateBingliActivity;
import com.mivatec.skin.CreateCommentActivity;
import com.mivatec.skin.CreateZhiliaofanganActivity;
import com.mivatec.skin.DoctorProfileEditActivity;
import com.mivatec.skin.HospitalActivity;
import com.mivatec.skin.InvitePatientActivity;
import com.mivatec.skin.InvitePatientFromBingliActivity;
import com.mivatec.skin.InvitePatientPriceSettingActivity;
import com.mivatec.skin.InviteZixunActivity;
import com.mivatec.skin.MyFollowingActivity;
import com.mivatec.skin.MyXuanshangActivity;
import com.mivatec.skin.PriceSettingActivity;
import com.mivatec.skin.RegisterFourthStepActivity;
import com.mivatec.skin.SearchPatientActivity;
import com.mivatec.skin.TipMessageActivity;
import com.mivatec.skin.TixianActivity;
import com.mivatec.skin.UploadZhengshuActivity;
import com.mivatec.skin.ZhengzhuangActivity;
import com.mivatec.skin.ZhiliaofanganActivity;
import com.mivatec.skin.extra.QuestionAnswerExtra;
import com.mivatec.skin.extra.UserExtra;
import com.mivatec.skin.net.ConfirmCodeGetTask;
import com.mivatec.skin.net.QuestionGetTask;
import com.mivatec.skin.net.SymptomPatientTask;
import com.mivatec.skin.net.UserGetTask;
import com.mivatec.skin.net.UserRegistTask;
import com.mivatec.skin.net.entity.Hospital;
import com.mivatec.skin.net.entity.QuestionAnswer;
import com.mivatec.skin.net.entity.User;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.DBUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import cn.o.app.json.JsonUtil;
import server.Server;

/**
 * The screens the patient app never starts (doctor side, older versions), each opened by the intent its code
 * reads, as the seeded doctor 1701 or patient 1702 (stubs/server/data), showing its data.
 */
@RunWith(RobolectricTestRunner.class)
public class UnopenedScreensTest extends BackendTest {

	/**
	 * Seeded ids: the doctor and patient accounts, and the question that the patient asked and the
	 * doctor took.
	 */
	private static final long DOCTOR = 1701;
	private static final long PATIENT = 1702;
	private static final long QUESTION = 1711;

	@Before
	public void signedOut() throws Exception {
		GlobalSettings.sUser = null;
		GlobalSettings.sToken = null;
		GlobalSettings.sUid = 0;
		GlobalSettings.mHospitalItems.clear();
		// Symptoms is set to null here, so screens that need it load it themselves.
		WeldeVel.Symptoms = null;
		// The static drafts are cleared so the answer screen starts without text from a previous
		// test.
		ZhiliaofanganActivity.sDrafts.clear();
	}

	@Test
	public void eachScreenOpensByItsIntentAndShowsItsData() throws Exception {
		// The doctor's session comes first because questionAnswer sends the current token.
		session(DOCTOR);
		String question = JsonUtil.convert(questionAnswer());
		// The first MRUser record is copied with Doctor_Uid put to null, which makes JSONObject
		// remove that key; the Object cast picks put(String, Object) among the overloads.
		String record = Server.records("MRUser").getJSONObject(0).put("Doctor_Uid", (Object) null).toString();
		// The withdraw screen prints this balance, so its row expects the 120.5 amount.
		GlobalSettings.sYue = 120.5;
		GlobalSettings.symptomItemInfo = new SymptomPatientTask.SymptomItemInfo();
		GlobalSettings.symptomItemInfo.Patient_Name = "湿疹";
		// The question is kept both as JSON in the view's static array and as the symptom name in
		// symptomItemInfo, for the screens that read them.
		SymptomQuestionView.array.clear();
		SymptomQuestionView.array.add(new JSONObject(question));
		Hospital.HospitalItem hospital = new Hospital.HospitalItem();
		hospital.Name = "华山医院";
		hospital.FullName = "上海华山医院";
		hospital.Level = "三级甲等";
		hospital.Address = "上海市静安区";
		// The hospital list holds only this item, so the profile and hospital screens show its
		// full name and address.
		GlobalSettings.mHospitalItems.add(hospital);
		ContentValues tip = new ContentValues();
		tip.put("mId", String.valueOf(QUESTION));
		tip.put("message", "郑医生已接单");
		// The tip goes straight into the local TipMessageVo table, which TipMessageActivity lists.
		DBUtil.getInstance(RuntimeEnvironment.getApplication()).insert("TipMessageVo", tip);

		// who is signed in, the intent as its caller builds it, what the screen shows
		Object[][] screens = {
				{ DOCTOR, intent(TixianActivity.class), "提现", "账户余额：120.5元" },
				{ DOCTOR, intent(ZhiliaofanganActivity.class).putExtra("identity_key", question),
						"背上长了很多红色小丘疹，有点痒。", "女，26岁" },
				{ DOCTOR, intent(ChooseTemplateActivity.class), "创建", "湿疹常规处理", "急性湿疹，注意保湿，避免搔抓。" },
				{ DOCTOR, intent(CreateZhiliaofanganActivity.class).putExtra("identity_key_id", "1721")
						.putExtra("identity_key_title", "湿疹常规处理").putExtra("identity_key",
								new String[] { "急性湿疹，注意保湿，避免搔抓。", "丁酸氢化可的松乳膏", "每日两次，外用一周", "湿疹", "湿疹" }),
						"修改解答模板", "湿疹常规处理", "丁酸氢化可的松乳膏" },
				{ DOCTOR, intent(BinglijiaActivity.class), "我的病历夹", "王芳", "03-05 14:20" },
				{ DOCTOR, intent(BingliDetailActivity.class).putExtra("identity_key", record), "王芳", "手部湿疹" },
				{ DOCTOR, intent(CreateBingliActivity.class).putExtra("identity_key",
						new JSONObject(record).getJSONObject("User").toString()), "创建病历", "王芳", "1990-01-01" },
				{ DOCTOR, intent(DoctorProfileEditActivity.class).putExtra("identity_key", true), "提交审核", "郑医生",
						"上海华山医院", "主治医师", "已上传", "未上传" },
				{ DOCTOR, intent(UploadZhengshuActivity.class).putExtra("identity_key", "Certificate")
						.putExtra("identity_key_title", "上传资格证"), "上传资格证", "删除" },
				{ DOCTOR, intent(PriceSettingActivity.class), "￥30", "￥50" },
				{ DOCTOR, intent(InvitePatientPriceSettingActivity.class), "咨询价格设置", "50" },
				{ DOCTOR, intent(InvitePatientActivity.class), "邀请患者" },
				{ DOCTOR, intent(InvitePatientFromBingliActivity.class).putExtra("identity_key", "1731"), "创建患者账号" },
				{ DOCTOR, intent(SearchPatientActivity.class), "用户主页", "扫一扫", "搜索" },
				{ DOCTOR, intent(ZhengzhuangActivity.class), "选择症状", "痤疮", "面部或胸背部粉刺、丘疹、脓疱" },
				{ DOCTOR, intent(RegisterFourthStepActivity.class), "注册成功", "我是医生" },
				{ DOCTOR, intent(HospitalActivity.class, hospitalOf(GlobalSettings.sUser)), "上海华山医院", "上海市静安区",
						"赵敏", "郑医生", "果酸换肤" },
				{ PATIENT, intent(MyXuanshangActivity.class), "我的悬赏", "￥20", "已接单", "背上长了很多红色小丘疹，有点痒。" },
				{ PATIENT, intent(ChatActivity.class).putExtra("identity_key", question), "郑医生",
						"\u201c背上长了很多红色小丘疹，有点痒。\u201d", "女，26岁" },
				{ PATIENT, intent(CreateCommentActivity.class, questionExtra()), "创建评价", "接单医生：郑医生" },
				{ PATIENT, intent(TipMessageActivity.class), "提醒消息", "郑医生已接单" },
				{ PATIENT, intent(MyFollowingActivity.class), "问题（0）", "医生（0）", "患者（0）" },
				{ PATIENT, intent(QuestionCategoryActivity.class), "问题分类", "面部问题", "痤疮" },
				{ PATIENT, intent(KepuXiangguanzixunActivitiy.class), "以下是有关 \" 湿疹\"的咨询项目",
						"背上长了很多红色小丘疹，有点痒。" }, };
		// In each row, element 0 is the uid to sign in, element 1 the intent, and every later
		// element a text that must appear; a screen that finished itself fails with its class
		// name.
		for (Object[] screen : screens) {
			session((Long) screen[0]);
			Activity shown = open((Intent) screen[1]);
			for (int i = 2; i < screen.length; i++) {
				shows(shown, (String) screen[i]);
			}
			assertTrue(shown.getClass().getSimpleName(), !shown.isFinishing());
		}

		// the doctor's patients: ten rows with nothing in them yet, as the fragment makes them
		ListView patients = ((PullToRefreshListView) open(intent(DoctorListActivity.class)).findViewById(R.id.list))
				.getListView();
		// Footers are left out of the count, so exactly ten rows remain.
		assertEquals(10, patients.getCount() - patients.getFooterViewsCount());
	}

	@Test
	public void theScreensActionsChangeTheRecordsTheyShow() throws Exception {
		// withdrawing: card number, bank and holder typed or chosen, the pay password, then the account's records
		session(DOCTOR);
		GlobalSettings.sYue = 120.5;
		Activity tixian = open(intent(TixianActivity.class));
		// Each field starts a screen for a result: forResult opens it, fills it, waits until it
		// finishes, and passes the result back, which sets the field.
		click(tixian, R.id.text_bank_card_num);
		forResult(tixian, input -> {
			type(input, R.id.edit_common, "6222020200001234");
			click(input, R.id.text_right);
		});
		click(tixian, R.id.text_kaihuyinhang);
		forResult(tixian, banks -> {
			choose(banks.findViewById(R.id.list_common_data), "招商银行");
			click(banks, R.id.text_right);
		});
		click(tixian, R.id.text_kaihu_xingming);
		forResult(tixian, input -> {
			type(input, R.id.edit_common, "郑医生");
			click(input, R.id.text_right);
		});
		type(tixian, R.id.text_tixianjine_value, "100");
		click(tixian, R.id.btn_submit);
		// The pay-password dialog appears only after submitting, and its password is typed before
		// confirming.
		waitFor(() -> dialogShows("请输入交易密码"));
		((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.edit_pay_password)).setText("123456");
		confirm("请输入交易密码");
		waitFor(() -> "提现请求成功".equals(ShadowToast.getTextOfLatestToast()));
		Activity account = open(intent(AccountActivity.class));
		// money_2 shows the account's records, which must now include the 100 just withdrawn.
		click(account, R.id.money_2);
		shows(account, "100元");

		// the answer to the question, and its symptom picked in the symptom list, move it to answered
		Activity answer = open(intent(ZhiliaofanganActivity.class).putExtra("identity_key",
				JsonUtil.convert(questionAnswer())));
		type(answer, R.id.edit_patient_zhengzhunag_gaishu, "汗疱疹，外用炉甘石洗剂");
		click(answer, R.id.itemview_question_category);
		forResult(answer, symptoms -> {
			choose(symptoms.findViewById(R.id.list_zhengzhuang), "湿疹");
			click(symptoms, R.id.text_right);
		});
		click(answer, R.id.txt_tijiao_jieda);
		// Submitting moves the question to Status 3 and stores the typed text and the chosen
		// symptom; the symptom list prints as a one-item list.
		waitFor(() -> questionAnswer().Question.Status == 3);
		assertEquals("汗疱疹，外用炉甘石洗剂", questionAnswer().Answer.Malady);
		assertEquals("[湿疹]", questionAnswer().Answer.Symptom.toString());

		// a template made, then the seeded one dropped by a long press
		Activity template = open(intent(CreateZhiliaofanganActivity.class));
		type(template, R.id.edit_template_name, "痤疮外用");
		type(template, R.id.edit_patient_zhengzhunag_gaishu, "阿达帕林凝胶每晚一次");
		click(template, R.id.text_right);
		waitFor(template::isFinishing);
		Activity templates = open(intent(ChooseTemplateActivity.class));
		shows(templates, "痤疮外用");
		longPress(((PullToRefreshListView) templates.findViewById(R.id.list_template)).getRefreshableView(),
				"湿疹常规处理");
		confirm("确认删除当前模板吗？");
		// The seeded template is deleted, so only the new template remains.
		waitFor(() -> Server.records("TempleAnswer").length() == 1);

		// a case record made, an account opened for its patient, then the record dropped
		Activity bingli = open(intent(CreateBingliActivity.class));
		click(bingli, R.id.text_patient_name);
		// The name screen is opened without passing a result back; the record list must still show
		// the name afterwards.
		Activity name = open(shadowOf(bingli).getNextStartedActivity());
		type(name, R.id.edit_common, "李雷");
		click(name, R.id.text_right);
		waitFor(name::isFinishing);
		Activity records = open(intent(BinglijiaActivity.class));
		shows(records, "李雷");
		Activity regist = open(intent(InvitePatientFromBingliActivity.class).putExtra("identity_key",
				String.valueOf(GlobalSettings.sBingLi.Uid)));
		type(regist, R.id.edit_tel, "13900001733");
		click(regist, R.id.btn_create_invite);
		confirm("患者邀请信息已发送");
		JSONArray users = Server.records("User");
		// Creating the account appends a User record named after the record's patient.
		assertEquals("李雷", users.getJSONObject(users.length() - 1).getString("Name"));
		longPress(((PullToRefreshListView) records.findViewById(R.id.list_doctor_binglijia)).getRefreshableView(),
				"李雷");
		confirm("确认删除这个病历吗？");
		// Deleting the new record leaves one MRUser record.
		waitFor(() -> Server.records("MRUser").length() == 1);

		// prices: the asking price, then the invited patients' price
		Activity prices = open(intent(PriceSettingActivity.class));
		click(prices, R.id.itemview_set_ask_price);
		Activity cost = open(shadowOf(prices).getNextStartedActivity());
		type(cost, R.id.edit_common, "55");
		click(cost, R.id.text_right);
		waitFor(cost::isFinishing);
		Activity invitePrice = open(intent(InvitePatientPriceSettingActivity.class));
		type(invitePrice, R.id.edit_price, "45");
		click(invitePrice, R.id.text_right);
		waitFor(invitePrice::isFinishing);
		Activity pricesShown = open(intent(PriceSettingActivity.class));
		// Reopening the price screen must show both new prices.
		shows(pricesShown, "￥55");
		shows(pricesShown, "￥45");

		// an invitation code sent to a patient, which the patient's consulting screen accepts
		Activity invite = open(intent(InvitePatientActivity.class));
		type(invite, R.id.edit_tel, "13900001702");
		click(invite, R.id.btn_create_invite);
		confirm("邀请发送成功");
		// The doctor is serialized before the session switches to the patient, whose consulting
		// screen receives it as an extra.
		String doctor = JsonUtil.convert(GlobalSettings.sUser);
		session(PATIENT);
		Activity zixun = open(intent(InviteZixunActivity.class).putExtra("identity_key", doctor));
		JSONArray codes = Server.records("InviteCode");
		// The most recent InviteCode record is the one just sent.
		type(zixun, R.id.edit_invite_code, codes.getJSONObject(codes.length() - 1).getString("Invite_Code"));
		click(zixun, R.id.btn_invite_zixun);
		waitFor(() -> shadowOf(zixun).peekNextStartedActivity() != null);
		assertEquals(Cost2DoctorActivity.class.getName(),
				shadowOf(zixun).getNextStartedActivity().getComponent().getClassName());

		// the patient's reward cancelled: its sum back on the balance
		Activity rewards = open(intent(MyXuanshangActivity.class));
		shows(rewards, "手指缝起了小水疱，夜里很痒。");
		ListView rows = ((PullToRefreshListView) rewards.findViewById(R.id.list_my_xuanshang)).getRefreshableView();
		View reward = rows.getAdapter().getView(row(rows, "手指缝起了小水疱，夜里很痒。"), null, rows);
		assertTrue(withText(reward, "取消悬赏").performClick());
		((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.edit_pay_password)).setText("123456");
		confirm("请输入交易密码");
		waitFor(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast()));
		// Cancelling the reward refunds its sum, leaving a balance of 15 in the second Account
		// record.
		assertEquals(15, Server.records("Account").getJSONObject(1).getDouble("Balance"), 0.001);

		// a new doctor: registration's last step keeps him a doctor, his title is chosen, his papers add up,
		// his review is asked for
		ConfirmCodeGetTask.ConfirmCodeGetRequest sms = new ConfirmCodeGetTask.ConfirmCodeGetRequest();
		sms.mobile = "13900001709";
		run(new ConfirmCodeGetTask(), sms);
		UserRegistTask.UserRegistRequest registDoctor = new UserRegistTask.UserRegistRequest();
		registDoctor.mobile = sms.mobile;
		registDoctor.pwd = "doctor1709";
		registDoctor.confirmCode = confirmCode(sms.mobile);
		registDoctor.User_Type = 2;
		// Registering returns the new user but sets no session, so user, token and uid are set
		// here the way session does.
		GlobalSettings.sUser = run(new UserRegistTask(), registDoctor).Res;
		GlobalSettings.sToken = GlobalSettings.sUser.Token;
		GlobalSettings.sUid = GlobalSettings.sUser.Uid;
		Activity fourth = open(intent(RegisterFourthStepActivity.class));
		click(fourth, R.id.rl_is_doctor);
		waitFor(() -> shadowOf(fourth).peekNextStartedActivity() != null);
		// Tapping the doctor choice must lead to the profile editor, with no certificate uploaded
		// yet.
		Activity profile = open(shadowOf(fourth).getNextStartedActivity());
		assertEquals(DoctorProfileEditActivity.class, profile.getClass());
		assertEquals("未上传", ((TextView) profile.findViewById(R.id.text_zigezheng_value)).getText().toString());
		click(profile, R.id.text_doctor_title);
		Activity titles = open(shadowOf(profile).getNextStartedActivity());
		choose((ListView) titles.findViewById(R.id.list_common_data), "主任医师");
		click(titles, R.id.text_right);
		waitFor(titles::isFinishing);
		users = Server.records("User");
		assertEquals("[\"主任医师\"]", users.getJSONObject(users.length() - 1).getJSONArray("Professional").toString());
		Activity shown = open(intent(DoctorProfileEditActivity.class).putExtra("identity_key", true));
		assertEquals("主任医师", ((TextView) shown.findViewById(R.id.text_doctor_title_value)).getText().toString());
		Activity papers = open(intent(UploadZhengshuActivity.class).putExtra("identity_key", "Certificate"));
		for (int i = 0; i < 2; i++) {
			click(papers, R.id.text_right);
			assertTrue(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从手机相册选择").performClick());
			File photo = new File(papers.getCacheDir(), "paper" + i + ".png");
			Files.copy(new File("stubs/server/data/pic.png").toPath(), photo.toPath());
			// The gallery request is answered with a file Uri to a copy of the sample picture in
			// the cache directory, as a picker would return it.
			shadowOf(papers).receiveResult(shadowOf(papers).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
					new Intent().setData(Uri.fromFile(photo)));
			// A final copy of the loop count lets the lambda capture it, since i changes.
			int uploaded = i + 1;
			waitFor(() -> GlobalSettings.sUser.Certificate.size() == uploaded);
		}
		assertEquals(2, ((ListView) papers.findViewById(R.id.list_zhengshu)).getCount());
		click(profile, R.id.text_right);
		confirm("您的申请已提交，审核通过后您便可以参与问题解答。");
		// Asking for review sets Is_Cert to 3 while User_Type stays 2.
		waitFor(() -> GlobalSettings.sUser.Is_Cert == 3);
		assertEquals(2, GlobalSettings.sUser.User_Type);
	}

	/** Starts the intent's activity as Android would, through its whole start. */
	@SuppressWarnings("unchecked")
	private static Activity open(Intent intent) throws ClassNotFoundException {
		Class<?> screen = Class.forName(intent.getComponent().getClassName());
		// The cast is unchecked; a class that is not an Activity fails only when it is built.
		return Robolectric.buildActivity((Class<? extends Activity>) screen, intent).setup().get();
	}

	private static Intent intent(Class<?> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}

	private static Intent intent(Class<?> screen, cn.o.app.io.Extra extra) {
		Intent intent = intent(screen);
		// putTo reports whether it wrote the extra, and a false result fails the test.
		assertTrue(extra.putTo(intent));
		return intent;
	}

	/** Signs the seeded user in as LoginActivity keeps a session: user, token and uid. */
	private static void session(long uid) {
		UserGetTask.UserGetRequest get = new UserGetTask.UserGetRequest();
		get.uids = new ArrayList<Long>();
		get.uids.add(uid);
		// The first user returned becomes the session; the token comes from that record and the
		// uid from the argument.
		GlobalSettings.sUser = run(new UserGetTask(), get).Res.get(0);
		GlobalSettings.sToken = GlobalSettings.sUser.Token;
		GlobalSettings.sUid = uid;
	}

	/** The rewarded question 1711 of the patient, taken by the doctor, as Question.Get answers it. */
	private static QuestionAnswer questionAnswer() {
		QuestionGetTask.QuestionGetRequest get = new QuestionGetTask.QuestionGetRequest();
		get.qids = new ArrayList<Long>();
		get.qids.add(QUESTION);
		// The request carries the current session's token, so the result follows whoever session
		// last signed in.
		get.token = GlobalSettings.sToken;
		return run(new QuestionGetTask(), get).Res.get(0);
	}

	private static QuestionAnswerExtra questionExtra() {
		QuestionAnswerExtra extra = new QuestionAnswerExtra();
		extra.setQuestionAnswer(questionAnswer());
		return extra;
	}

	private static UserExtra hospitalOf(User doctor) {
		UserExtra extra = new UserExtra();
		extra.setUser(doctor);
		return extra;
	}

	/** Waits until the screen shows the text. */
	private static void shows(Activity shown, String text) {
		try {
			// On timeout, the error is rethrown with the screen's class and every text it shows,
			// to show what did appear.
			waitFor(() -> texts(shown.getWindow().getDecorView(), new ArrayList<String>()).contains(text));
		} catch (AssertionError e) {
			throw new AssertionError(shown.getClass().getSimpleName() + " shows "
					+ texts(shown.getWindow().getDecorView(), new ArrayList<String>()) + ", not " + text, e);
		}
	}

	/** Opens the screen the activity started for a result, works on it, and hands its result back. */
	private static void forResult(Activity from, Consumer<Activity> work) throws Exception {
		// The started intent is consumed here, and the result code and data are read from the
		// finished screen's shadow.
		Intent started = shadowOf(from).getNextStartedActivity();
		Activity screen = open(started);
		work.accept(screen);
		waitFor(screen::isFinishing);
		shadowOf(from).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/** Taps the list's row that shows the text, once the list has it. */
	private static void choose(ListView list, String text) {
		waitFor(() -> list.getAdapter() != null && row(list, text) >= 0);
		int row = row(list, text);
		// The row's view and position are passed with id 0, and the click must find a listener.
		assertTrue(list.performItemClick(list.getAdapter().getView(row, null, list), row, 0));
	}

	/** Long-presses the list's row that shows the text, once the list has it. */
	private static void longPress(ListView list, String text) {
		waitFor(() -> list.getAdapter() != null && row(list, text) >= 0);
		int row = row(list, text);
		// The listener is called directly, so a list with no long-click listener fails with a
		// NullPointerException.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(row, null, list), row, 0);
	}

	private static int row(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are built fresh with no convert view, and a row counts when any text in it
			// matches exactly.
			if (texts(list.getAdapter().getView(i, null, list), new ArrayList<String>()).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	private static boolean dialogShows(String text) {
		return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null;
	}

	/** Waits for the alert with the title and taps its OK button. */
	private static void confirm(String title) {
		waitFor(() -> dialogShows(title));
		// The OK button is found by its confirm text rather than by id.
		assertTrue(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认").performClick());
	}

	/** Every text the view shows, with the rows its lists' adapters make. */
	private static List<String> texts(View view, List<String> texts) {
		// Unlike the other walkers, hidden views are included, and adapter views are walked
		// through their adapters' rows instead of their children, so rows off screen count too.
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
			Adapter adapter = ((AdapterView<?>) view).getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				texts(adapter.getView(i, null, (ViewGroup) view), texts);
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
		return texts;
	}
}
