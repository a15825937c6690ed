/*
 * Drives the question and payment screens under Robolectric, with the user signed in before each
 * test. The static pay state in GlobalSettings, the WeChat sent list and the Alipay stub are reset
 * first. Seeded backend records such as doctors, invite codes, coupons and accounts are found
 * through Server.records. Helpers post raw API calls, set a pay password from an SMS code, and top
 * up the balance by sending the payment notice to the order's notify URL. Screens are chained by
 * taking the Intent an Activity started, or started for result, and building the next Activity
 * with it; results go back through receiveResult.
 */
package com.mellatro.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivatec.skin.BuweiActivity;
import com.mivatec.skin.ChatActivityVer205;
import com.mivatec.skin.ChongzhiActivity;
import com.mivatec.skin.Cost2DoctorActivity;
import com.mivatec.skin.Cost2DoctorSuccessActivity;
import com.mivatec.skin.CostOrReward2DoctorActivity;
import com.mivatec.skin.CreateQuestionActivity;
import com.mivatec.skin.CreateQuestionSuccessAndChatActivity;
import com.mivatec.skin.CreateQuestionSuccessfullyActivity;
import com.mivatec.skin.DoctorDetailActivity;
import com.mivatec.skin.DollarDetailActivity;
import com.mivatec.skin.InviteZixunActivity;
import com.mivatec.skin.net.AccountRechargeApplyTask;
import com.mivatec.skin.net.ConfirmCodeGetTask;
import com.mivatec.skin.util.GlobalSettings;
import com.mellatro.patient.wxapi.WXEntryActivity;
import com.mellatro.patient.wxapi.WXPayEntryActivity;
import com.soltazo.common.handler.RequestHandler;
import com.soltazo.common.task.RequestTask;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.net.HttpURLConnection;
import java.net.URL;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import cn.o.app.pay.ali.AlipayTask;
import cn.o.app.util.OUtil;
import server.Server;

/** Asking and paying for a question through the screens: the form, the quota, the pay pages, appointing, invites. */
@RunWith(RobolectricTestRunner.class)
public class AskJobsTest extends BackendTest {

	/** The holder of the seeded coupons (stubs/server/data/Conpon.json). */
	private static final String MOBILE = "13900000016";
	/**
	 * 24 characters, above the 20-character minimum that the too-short test runs into.
	 */
	private static final String CONTENT = "脸上起了很多红色的小疙瘩，已经两个星期了，有点痒";

	@Before
	public void signedIn() throws Exception {
		// The navigate flag, kept pay password, chosen coupon and balance are static and would
		// leak between tests. setNextPaid(false) makes the Alipay stub answer unpaid unless a test
		// sets it again.
		GlobalSettings.isNavigate = false;
		GlobalSettings.mPwd = "";
		GlobalSettings.selectedYouhuiquan = null;
		GlobalSettings.sYue = null;
		WXAPIFactory.SENT.clear();
		AlipayTask.setNextPaid(false);
		signIn(MOBILE, "secret123");
	}

	@Test
	public void askAFreeDoctorWithTwoPhotosAndABodyPart() throws Exception {
		CreateQuestionActivity form = askFrom(doctor(false));
		type(form, R.id.edit_content, CONTENT);

		// Picking photos opens a chooser dialog, and its gallery entry starts a picker for result.
		clickAndIdle(form, R.id.img_upload_pic);
		clickText(ShadowDialog.getLatestDialog(), "从手机相册选择");
		Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
		Intent picked = new Intent();
		// Two URIs in one ClipData, as a multi-select picker returns them; both are expected in
		// the stored question.
		ClipData photos = ClipData.newRawUri("", Uri.fromFile(photo("a.jpg")));
		photos.addItem(new ClipData.Item(Uri.fromFile(photo("b.jpg"))));
		picked.setClipData(photos);
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK, picked);

		clickAndIdle(form, R.id.itemview_buwei);
		Intent parts = shadowOf(form).getNextStartedActivityForResult().intent;
		// The body-part screen is built from the exact request Intent, so its result can go back
		// against that request.
		BuweiActivity buwei = Robolectric.buildActivity(BuweiActivity.class, parts).setup().get();
		ListView list = buwei.findViewById(R.id.list_buwei);
		waitFor(() -> list.getAdapter() != null);
		int face = position(list, "面部");
		// performItemClick needs a row view; a fresh getView row is passed, with the position also
		// used as the id.
		list.performItemClick(list.getAdapter().getView(face, null, list), face, face);
		clickAndIdle(buwei, R.id.text_right);
		// Returns BuweiActivity's result code and Intent to the form as if the screen had
		// finished.
		shadowOf(form).receiveResult(parts, shadowOf(buwei).getResultCode(), shadowOf(buwei).getResultIntent());

		clickAndIdle(form, R.id.submit);
		// Waits until the backend holds a question from this user.
		waitFor(() -> myQuestion() != null);
		JSONObject question = myQuestion();
		assertEquals(2, question.getJSONArray("Pic").length());
		assertEquals("面部", question.getJSONArray("Part").getString(0));
		assertEquals(CONTENT, question.getString("Content"));
		assertEquals(doctor(false).getLong("Uid"), question.getLong("Doctor_Uid"));
	}

	@Test
	public void aTooShortTextIsRefused() throws Exception {
		CreateQuestionActivity form = askFrom(doctor(false));
		// Three characters, under the 20-character minimum.
		type(form, R.id.edit_content, "脸上痒");
		clickAndIdle(form, R.id.submit);
		assertEquals("问题描述字数不能少于20字", ShadowToast.getTextOfLatestToast());
		assertEquals(null, myQuestion());
	}

	@Test
	public void theUsedUpQuotaShowsTheShareDialogAndAShareLiftsIt() throws Exception {
		// One question already asked through the API spends the quota before the doctor page
		// opens.
		ask(new HashMap<String, Object>());
		DoctorDetailActivity page = Robolectric.buildActivity(DoctorDetailActivity.class,
				new Intent().putExtra("identity_key", doctor(false).toString())).setup().get();
		clickAndIdle(page, R.id.to_create_question);
		// The share dialog, recognized by weixin_btn, shows instead of a started form.
		dialogWith(R.id.weixin_btn);
		assertEquals(null, shadowOf(page).getNextStartedActivity());

		ShadowDialog.getLatestDialog().findViewById(R.id.weixin_btn).performClick();
		// The share answer comes back through WXEntryActivity, after which the backend holds one
		// Share record.
		Intent back = WXAPIFactory.answer(new BaseResp());
		Robolectric.buildActivity(WXEntryActivity.class, back).setup();
		waitFor(() -> Server.records("Share").length() == 1);

		clickAndIdle(page, R.id.to_create_question);
		// With the share recorded, the same button now starts a screen.
		waitFor(() -> shadowOf(page).getNextStartedActivity() != null);
	}

	@Test
	public void payFromTheBalanceWithACouponAndThePayPassword() throws Exception {
		// A pay password and a balance of 100 are needed before paying from the balance.
		setPayPassword("paypass123");
		topUp(100);
		ActivityController<CostOrReward2DoctorActivity> controller = Robolectric.buildActivity(
				CostOrReward2DoctorActivity.class, payIntent()).setup();
		CostOrReward2DoctorActivity pay = controller.get();
		View coupons = pay.findViewById(R.id.chose_youhuiquan_view);
		// The coupon row becomes clickable only after the balance has loaded.
		waitFor(() -> GlobalSettings.sYue != null && coupons.hasOnClickListeners());
		coupons.performClick();
		DollarDetailActivity picker = Robolectric.buildActivity(DollarDetailActivity.class,
				shadowOf(pay).getNextStartedActivity()).setup().get();
		ListView list = picker.findViewById(R.id.favourable_list);
		// MOBILE holds two seeded coupons. Picking the first finishes the picker, and resume shows
		// that coupon's label.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertTrue(picker.isFinishing());
		controller.pause().resume();
		assertEquals("美金券(10元)", ((TextView) pay.findViewById(R.id.chose_youhuiquan_style)).getText().toString());
		// The option clicked before pay_weixin decides how to pay; check_3 leads to the
		// pay-password dialog.
		clickAndIdle(pay, R.id.check_3);
		clickAndIdle(pay, R.id.pay_weixin);
		Dialog password = dialogWith(R.id.edit_pay_password);
		type(password, R.id.edit_pay_password, "wrongpass1");
		password.findViewById(R.id.button_ok).performClick();
		TextView error = password.findViewById(R.id.code_error);
		waitFor(() -> "交易密码错误".equals(error.getText().toString()));
		// A wrong pay password shows its error inside the dialog and leaves the question unpaid.
		assertEquals(0, myQuestion().getInt("Is_Cost"));

		type(password, R.id.edit_pay_password, "paypass123");
		password.findViewById(R.id.button_ok).performClick();
		waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
		assertEquals(CreateQuestionSuccessfullyActivity.class.getName(),
				shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, myQuestion().getInt("Is_Cost"));
		// Balance is 100 minus the fee plus the 10 the coupon covers: a fee of 30 would leave 80.
		// Coupon id 1 ends with status 1.
		assertEquals(100 - doctor(true).getDouble("Cost") + 10, record("Account", "Uid", GlobalSettings.sUid).getDouble("Balance"), 0.001);
		assertEquals("1", record("Conpon", "id", 1).getString("status"));
	}

	@Test
	public void anUnpaidAlipayAnswerLeavesTheOrderUnpaid() throws Exception {
		// No pay option is clicked. The single order ends with Status 3, and the question stays
		// unpaid.
		CostOrReward2DoctorActivity pay = payPage();
		clickAndIdle(pay, R.id.pay_weixin);
		waitFor(() -> Server.records("Order").length() == 1 && Server.records("Order").optJSONObject(0).optInt("Status") == 3);
		assertEquals(0, myQuestion().getInt("Is_Cost"));
		assertEquals(null, shadowOf(pay).getNextStartedActivity());
	}

	@Test
	public void aRefusedBalancePaymentIsNotShownAsPaid() throws Exception {
		setPayPassword("paypass123");
		topUp(100);
		// the pay password the app kept from a payment before it was set anew
		GlobalSettings.mPwd = OUtil.md5("oldpass123");
		CostOrReward2DoctorActivity pay = payPage();
		waitFor(() -> GlobalSettings.sYue != null);
		clickAndIdle(pay, R.id.check_3);
		clickAndIdle(pay, R.id.pay_weixin);
		// The server refuses the stale password, so the page toasts failure and starts nothing.
		waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, myQuestion().getInt("Is_Cost"));
		assertEquals(null, shadowOf(pay).getNextStartedActivity());
	}

	@Test
	public void aWeChatPayAnswerReachesThePayPage() throws Exception {
		ActivityController<CostOrReward2DoctorActivity> controller = Robolectric.buildActivity(
				CostOrReward2DoctorActivity.class, payIntent()).setup();
		CostOrReward2DoctorActivity pay = controller.get();
		// check_2 makes the pay button send a WeChat PayReq.
		clickAndIdle(pay, R.id.check_2);
		clickAndIdle(pay, R.id.pay_weixin);
		waitFor(() -> !WXAPIFactory.SENT.isEmpty());
		assertTrue(WXAPIFactory.SENT.get(0) instanceof PayReq);

		// The page is paused while the pay callback screen handles the answer; on resume it moves
		// on to the success screen.
		controller.pause();
		PayResp paid = new PayResp();
		Robolectric.buildActivity(WXPayEntryActivity.class, WXAPIFactory.answer(paid)).setup();
		controller.resume();
		assertEquals(CreateQuestionSuccessfullyActivity.class.getName(),
				shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
		// the payment platform's notice pays the question's order
		JSONArray orders = Server.records("Order");
		HttpURLConnection notify = (HttpURLConnection) new URL("http://www.skin-api.example/mf_test/pay_notify.aspx"
				+ "?trade_status=TRADE_SUCCESS&out_trade_no=" + orders.getJSONObject(orders.length() - 1).getString("OrderID")).openConnection();
		// The notice carries the newest order's id, and only after it does the question read as
		// paid.
		assertEquals(200, notify.getResponseCode());
		assertEquals(1, myQuestion().getInt("Is_Cost"));
	}

	@Test
	public void anInvitationCodeOpensThePaidConsultation() throws Exception {
		// The doctor is the one the seeded invite code 8888 belongs to.
		JSONObject doctor = record("InviteCode", "Invite_Code", "8888");
		doctor = record("User", "Uid", doctor.getLong("Doctor_Uid"));
		setPayPassword("paypass123");
		InviteZixunActivity invite = Robolectric.buildActivity(InviteZixunActivity.class,
				new Intent().putExtra("identity_key", doctor.toString())).setup().get();
		// An unknown code is refused with a toast.
		type(invite, R.id.edit_invite_code, "1234");
		clickAndIdle(invite, R.id.btn_invite_zixun);
		waitFor(() -> "您输入的邀请码不存在".equals(ShadowToast.getTextOfLatestToast()));

		type(invite, R.id.edit_invite_code, "8888");
		clickAndIdle(invite, R.id.btn_invite_zixun);
		waitFor(() -> shadowOf(invite).peekNextStartedActivity() != null);
		ActivityController<Cost2DoctorActivity> controller = Robolectric.buildActivity(Cost2DoctorActivity.class,
				shadowOf(invite).getNextStartedActivity()).setup();
		Cost2DoctorActivity cost = controller.get();
		waitFor(() -> GlobalSettings.sYue != null);
		// no balance: the fee page sends the user to recharge the fee, then pays from the balance
		clickAndIdle(cost, R.id.btn_pay_for_yue);
		Intent recharge = shadowOf(cost).getNextStartedActivity();
		assertEquals(ChongzhiActivity.class.getName(), recharge.getComponent().getClassName());
		controller.pause();
		// Tops up exactly the amount the fee page asked for through Cost_Recharge.
		topUp(recharge.getDoubleExtra("Cost_Recharge", 0));
		controller.resume();
		// On resume the balance shows 20.0. The balance ending at 0 below means this equals the
		// fee.
		waitFor(() -> "余额支付（账户余额20.0元）".equals(text(cost, R.id.btn_pay_for_yue)));
		clickAndIdle(cost, R.id.btn_pay_for_yue);
		type(dialogWith(R.id.edit_pay_password), R.id.edit_pay_password, "paypass123");
		ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
		waitFor(() -> shadowOf(cost).peekNextStartedActivity() != null);
		Cost2DoctorSuccessActivity paid = Robolectric.buildActivity(Cost2DoctorSuccessActivity.class,
				shadowOf(cost).getNextStartedActivity()).setup().get();

		// the question written then is the paid one, paid once
		clickAndIdle(paid, R.id.btn_create_question);
		CreateQuestionActivity form = Robolectric.buildActivity(CreateQuestionActivity.class,
				shadowOf(paid).getNextStartedActivity()).setup().get();
		type(form, R.id.edit_content, CONTENT);
		clickAndIdle(form, R.id.submit);
		waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
		assertEquals(CreateQuestionSuccessfullyActivity.class.getName(),
				shadowOf(form).getNextStartedActivity().getComponent().getClassName());
		JSONObject question = myQuestion();
		// The question carries the invite code and counts as paid without a second charge, since
		// the balance stays at 0.
		assertEquals("8888", question.getString("Invite_Code"));
		assertEquals(1, question.getInt("Is_Cost"));
		assertEquals(CONTENT, question.getString("Content"));
		assertEquals(0, record("Account", "Uid", GlobalSettings.sUid).getDouble("Balance"), 0.001);
	}

	@Test
	public void aBalanceShortOfTheFeeIsRechargedFirst() throws Exception {
		JSONObject doctor = record("User", "Uid", record("InviteCode", "Invite_Code", "8888").getLong("Doctor_Uid"));
		setPayPassword("paypass123");
		topUp(5);
		Cost2DoctorActivity cost = Robolectric.buildActivity(Cost2DoctorActivity.class,
				new Intent().putExtra("identity_key", doctor.toString()).putExtra("identity_key_1", "8888")).setup().get();
		// 5.0 is short of the fee, so the button opens recharge instead of the password dialog.
		waitFor(() -> "余额支付（账户余额5.0元）".equals(text(cost, R.id.btn_pay_for_yue)));
		clickAndIdle(cost, R.id.btn_pay_for_yue);
		Intent recharge = shadowOf(cost).getNextStartedActivity();
		assertNotNull(recharge);
		assertEquals(ChongzhiActivity.class.getName(), recharge.getComponent().getClassName());
	}

	@Test
	public void appointingARecommendedDoctorOpensTheChatForThatQuestion() throws Exception {
		JSONObject question = ask(new HashMap<String, Object>());
		CreateQuestionSuccessfullyActivity done = Robolectric.buildActivity(CreateQuestionSuccessfullyActivity.class,
				new Intent().putExtra("identity_key", question.toString())).setup().get();
		// Doctor rows start at index 1, and each row's tag is that doctor's JSON; the first free
		// doctor is clicked.
		ViewGroup doctors = done.findViewById(R.id.ll_recommend_doctor);
		waitFor(() -> doctors.getChildCount() > 1);
		JSONObject doctor = null;
		for (int i = 1; i < doctors.getChildCount() && doctor == null; i++) {
			JSONObject shown = (JSONObject) doctors.getChildAt(i).getTag();
			// Paid doctors are skipped, so appointing needs no payment.
			doctor = shown.getDouble("Cost") > 0 ? null : shown;
			if (doctor != null) {
				doctors.getChildAt(i).performClick();
			}
		}
		waitFor(() -> shadowOf(done).peekNextStartedActivity() != null);
		CreateQuestionSuccessAndChatActivity appointed = Robolectric.buildActivity(
				CreateQuestionSuccessAndChatActivity.class, shadowOf(done).getNextStartedActivity()).setup().get();
		clickAndIdle(appointed, R.id.btn_chat_2_doctor);
		waitFor(() -> shadowOf(appointed).peekNextStartedActivity() != null);

		Intent chat = shadowOf(appointed).getNextStartedActivity();
		assertEquals(ChatActivityVer205.class.getName(), chat.getComponent().getClassName());
		// The chat gets the question id and the doctor's uid and name, and the backend question
		// now names that doctor.
		assertEquals(question.getString("Qid"), chat.getStringExtra("qid"));
		assertEquals(doctor.getString("Uid"), chat.getStringExtra("uid"));
		assertEquals(doctor.getString("Name"), chat.getStringExtra("name"));
		assertEquals(doctor.getLong("Uid"), myQuestion().getLong("Doctor_Uid"));
	}

	/** The question form as the doctor page opens it for the doctor. */
	private CreateQuestionActivity askFrom(JSONObject doctor) {
		// The extras the doctor page passes, so the form targets this doctor.
		Intent intent = new Intent().putExtra("identity_key_doctor_info", doctor.toString())
				.putExtra("identity_key_create_cost_2_doctor", true).putExtra("identity_key_question_edit", true);
		return Robolectric.buildActivity(CreateQuestionActivity.class, intent).setup().get();
	}

	/** The pay page as the question form opens it after a question to the paid doctor. */
	private CostOrReward2DoctorActivity payPage() throws Exception {
		return Robolectric.buildActivity(CostOrReward2DoctorActivity.class, payIntent()).setup().get();
	}

	private Intent payIntent() throws Exception {
		CreateQuestionActivity form = askFrom(doctor(true));
		type(form, R.id.edit_content, CONTENT);
		clickAndIdle(form, R.id.submit);
		// For a paid doctor the form starts the pay page, whose Intent is returned.
		waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
		Intent pay = shadowOf(form).getNextStartedActivity();
		assertEquals(CostOrReward2DoctorActivity.class.getName(), pay.getComponent().getClassName());
		return pay;
	}

	/** A seeded doctor who takes appointments: paid (Cost above 0) or free. */
	private static JSONObject doctor(boolean paid) throws Exception {
		JSONArray users = Server.records("User");
		for (int i = 0; i < users.length(); i++) {
			JSONObject user = users.getJSONObject(i);
			// Precedence makes this (Cost > 0) == paid. Cost defaults to 0 when absent, so a
			// doctor without it counts as free.
			if (user.optInt("User_Type") == 2 && user.optInt("Is_Accept_Appoint") == 1 && user.optDouble("Cost", 0) > 0 == paid) {
				return user;
			}
		}
		// Fails the test when the seed has no matching doctor.
		throw new AssertionError("no seeded doctor");
	}

	/** The signed-in user's (latest) question, or null. */
	private static JSONObject myQuestion() {
		JSONArray questions = Server.records("Question");
		JSONObject mine = null;
		for (int i = 0; i < questions.length(); i++) {
			// Keeps the last match, so a later question replaces an earlier one.
			mine = questions.optJSONObject(i).optLong("Uid") == GlobalSettings.sUid ? questions.optJSONObject(i) : mine;
		}
		return mine;
	}

	/** Waits for a dialog that shows the view id, and returns it. */
	private static Dialog dialogWith(int id) {
		// Takes the latest dialog only once it contains the view, so a dialog without that view,
		// such as the loading one, is passed over.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(id) != null);
		return ShadowDialog.getLatestDialog();
	}

	private static JSONObject record(String entity, String field, Object value) throws Exception {
		JSONArray records = Server.records(entity);
		for (int i = 0; i < records.length(); i++) {
			// Compares as strings, so a numeric value such as 1 matches whether the field is
			// stored as a number or as text.
			if (String.valueOf(value).equals(records.getJSONObject(i).optString(field))) {
				return records.getJSONObject(i);
			}
		}
		throw new AssertionError("no " + entity + " with " + field + " " + value);
	}

	/** Asks a free question, as the form sends it, with the extra fields given; returns the stored question. */
	private static JSONObject ask(Map<String, Object> params) {
		// These four keys overwrite any same keys in params; Res of the answer is the stored
		// question.
		params.put("api", "Question.Set");
		params.put("token", GlobalSettings.sToken);
		params.put("Status", 1);
		params.put("Content", CONTENT);
		return (JSONObject) post(params, RequestTask.TYPE_JSON).opt("Res");
	}

	private void setPayPassword(String password) throws Exception {
		ConfirmCodeGetTask.ConfirmCodeGetRequest sms = new ConfirmCodeGetTask.ConfirmCodeGetRequest();
		sms.mobile = MOBILE;
		// The code must exist before SetPayPwd, which sends the code read from the backend.
		run(new ConfirmCodeGetTask(), sms);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("api", "Account.SetPayPwd");
		params.put("token", GlobalSettings.sToken);
		params.put("PayPwd", password);
		params.put("ConfirmCode", confirmCode(MOBILE));
		assertEquals(200, post(params, RequestTask.TYPE_JSON).getInt("ResultCode"));
	}

	/** Recharges the balance by Alipay; the payment platform then reports the order paid to its Notify_Url. */
	private void topUp(double cost) throws Exception {
		AccountRechargeApplyTask.AccountRechargeApplyRequest req = new AccountRechargeApplyTask.AccountRechargeApplyRequest();
		req.cost = cost;
		req.Pay_Platform = "ali";
		AccountRechargeApplyTask.AccountRechargeApplyResponse order = run(new AccountRechargeApplyTask(), req);
		AtomicReference<Object> notified = new AtomicReference<Object>();
		// Sends the notice as text, the way the payment platform would, and waits for the backend
		// to answer success.
		new RequestTask(RuntimeEnvironment.getApplication(), order.Res.Notify_Url + "?trade_status=TRADE_SUCCESS&out_trade_no="
				+ order.Res.Order.OrderID, new RequestHandler(RuntimeEnvironment.getApplication(), notified::set),
				RequestTask.TYPE_TEXT).execute();
		waitFor(() -> "success".equals(notified.get()));
	}

	private static JSONObject post(Map<String, Object> params, int type) {
		AtomicReference<Object> result = new AtomicReference<Object>();
		// The handler stores whatever answer arrives, and the caller waits for it; TYPE_JSON
		// answers are cast to JSONObject.
		new RequestTask(RuntimeEnvironment.getApplication(), "mf_test/handler.aspx",
				new RequestHandler(RuntimeEnvironment.getApplication(), result::set), type).execute(params);
		waitFor(() -> result.get() != null);
		return (JSONObject) result.get();
	}

	private static File photo(String name) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Seven fixed bytes give the picker a small, non-empty file to hand over.
			out.write(new byte[] { (byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9 });
		}
		return file;
	}

	private static int position(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Builds each row afresh with getView and compares its text_content.
			TextView row = list.getAdapter().getView(i, null, list).findViewById(R.id.text_content);
			if (text.equals(row.getText().toString())) {
				return i;
			}
		}
		throw new AssertionError("no row " + text);
	}

	private static void type(Dialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	private static void clickAndIdle(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Follows every click with waitFor on an always-true condition, so whatever waitFor runs
		// before checking happens after each click.
		waitFor(() -> true);
	}

	/** Clicks the view of the dialog that shows the text. */
	private static void clickText(Dialog dialog, String text) {
		// Searches the dialog's whole window from its decor view; the assert message names the
		// missing text.
		View view = withText(dialog.getWindow().getDecorView(), text);
		assertNotNull("no " + text, view);
		view.performClick();
	}
}
