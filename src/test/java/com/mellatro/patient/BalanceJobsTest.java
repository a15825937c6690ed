/*
 * Drives the balance screens under Robolectric against the backend that BackendTest runs, signing
 * one seeded account in before each test and checking both what the screens show and what
 * Server.records holds afterwards. Screens are reached as a user reaches them: a click leaves an
 * Intent on the shadow of the current activity, started() waits for it and checks its target, and
 * next() builds and sets up that activity. Payments are finished by hand: WeChat requests are
 * caught in WXAPIFactory.SENT and answered through WXPayEntryActivity while the paying screen is
 * paused, and platformNotifies() plays the platform's notice for the newest order. Static state in
 * GlobalSettings, ChongzhiActivity, AlipayTask and WXAPIFactory is reset first, because those
 * fields outlive a single test.
 */
package com.mellatro.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mivatec.skin.AccountActivity;
import com.mivatec.skin.ChongzhiActivity;
import com.mivatec.skin.DollarDetailActivity;
import com.mivatec.skin.DollarInstructionActivity;
import com.mivatec.skin.FavourableDetailActivity;
import com.mivatec.skin.FavourableFriendsListActivity;
import com.mivatec.skin.MyFollowingQuestionActivity;
import com.mivatec.skin.RegisterFirstStepActivity;
import com.mivatec.skin.RegisterSecondStepActivity;
import com.mivatec.skin.ResetPayPasswordActivity;
import com.mivatec.skin.net.AccountCheckPayPwdTask;
import com.mivatec.skin.net.AccountRechargeApplyTask;
import com.mivatec.skin.net.AccountSetPayPwdTask;
import com.mivatec.skin.net.FollowSetTask;
import com.mivatec.skin.net.InformationFollowSetTask;
import com.mivatec.skin.net.MallGoodsFollowSetTask;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.widget.OTabNew;
import com.soltazo.common.pullrefresh.PullToRefreshBase;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.mellatro.patient.wxapi.WXPayEntryActivity;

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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.o.app.pay.ali.AlipayTask;
import cn.o.app.ui.OTab;
import cn.o.app.util.OUtil;
import server.Server;

/** The balance jobs through their screens: collections, balance and recharge, pay password, coupons and referrals. */
@RunWith(RobolectricTestRunner.class)
public class BalanceJobsTest extends BackendTest {

	/** The mobile the seeded coupons and invitations belong to (stubs/server/data/Conpon.json, Invitation.json). */
	private static final String MOBILE = "13900000016";

	/**
	 * Clears the static session, the recharge amount and the payment fakes before signing in, so
	 * no user, token or captured WeChat request from an earlier test remains; assertions that read
	 * WXAPIFactory.SENT.get(0) depend on the list starting empty.
	 */
	@Before
	public void signedIn() throws Exception {
		GlobalSettings.sUser = null;
		GlobalSettings.sToken = null;
		GlobalSettings.mCostRecharge = null;
		// The recharge screen's static CODE is put back to the same value before every test so a
		// value set during an earlier test does not carry over.
		ChongzhiActivity.CODE = -100001;
		// With this set to false, an Alipay payment started from a screen does not come back paid,
		// which is why anUnpaidRechargeChangesNothing gets 支付失败.
		AlipayTask.setNextPaid(false);
		WXAPIFactory.SENT.clear();
		signIn(MOBILE, "secret123");
	}

	/**
	 * Collects one goods item, one article and one question through the same tasks the item
	 * screens use, then checks that each collections tab of the "me" tab lists exactly that item.
	 */
	@Test
	public void collectionsTabsShowWhatWasCollected() throws Exception {
		// collected as the goods, article and question screens send it
		MallGoodsFollowSetTask.MallGoodsFollowSetRequest goods = new MallGoodsFollowSetTask.MallGoodsFollowSetRequest();
		goods.method = "add";
		goods.mgids = "2";
		run(new MallGoodsFollowSetTask(), goods);
		InformationFollowSetTask.InformationFollowSetRequest article = new InformationFollowSetTask.InformationFollowSetRequest();
		article.Method = "add";
		article.token = GlobalSettings.sToken;
		article.iid = 2L;
		run(new InformationFollowSetTask(), article);
		FollowSetTask.FollowSetRequest question = new FollowSetTask.FollowSetRequest();
		question.qids = new ArrayList<Long>(Arrays.asList(103L));
		question.token = GlobalSettings.sToken;
		run(new FollowSetTask(), question);

		MyFollowingQuestionActivity mine = next(meTab(R.id.view_my_shoucang), MyFollowingQuestionActivity.class);
		AdapterView<?> goodsGrid = refreshable(mine, R.id.list_goods);
		// The goods grid is the screen's first view, so its single row is checked before any tab
		// is switched.
		waitFor(() -> rows(goodsGrid).size() == 1);
		assertEquals("雅漾修护保湿霜", text(rows(goodsGrid).get(0), R.id.good_name));

		OTabNew tabs = mine.findViewById(R.id.tab_collect);
		AdapterView<?> list = refreshable(mine, R.id.list_myfollowing);
		tabs.getChildAt(1).performClick();
		// The article and question tabs fill the same list with one row each, so the wait also
		// needs the article title view; a row count of 1 alone could pass on the other tab's row.
		waitFor(() -> rows(list).size() == 1 && text(rows(list).get(0), R.id.item_information_title) != null);
		assertEquals("长痘了能挤吗", text(rows(list).get(0), R.id.item_information_title));

		tabs.getChildAt(2).performClick();
		waitFor(() -> rows(list).size() == 1 && text(rows(list).get(0), R.id.text_content) != null);
		assertTrue(text(rows(list).get(0), R.id.text_content).startsWith("小腿皮肤干燥脱屑"));
	}

	/**
	 * Chooses the 100 option from the recharge dialog, pays it with WeChat, lets the platform
	 * notify the server, and expects both the balance and a completed record of 100, not of the 10
	 * bonus named in the option's label.
	 */
	@Test
	public void aPaidRechargeRaisesTheBalanceAndAddsARecord() throws Exception {
		ActivityController<AccountActivity> controller = account();
		AccountActivity account = controller.get();
		waitFor(() -> "0.00".equals(text(account, R.id.text_money)));
		click(account, R.id.btn_chongzhi);
		assertTrue(waitForDialogRow("充值¥100.0元  (送¥10.0元)").performClick());

		Intent opened = started(account, ChongzhiActivity.class);
		ActivityController<ChongzhiActivity> paying = Robolectric.buildActivity(ChongzhiActivity.class, opened).setup();
		assertEquals("100.0", text(paying.get(), R.id.edit_money));
		click(paying.get(), R.id.btn_pay_wechat);
		// The click sends its PayReq asynchronously, so nothing is answered until it has reached
		// SENT.
		waitFor(() -> !WXAPIFactory.SENT.isEmpty());
		paying.pause();
		// The paying screen is paused while the WeChat answer is delivered and resumed afterwards,
		// as when returning from the WeChat app, and only then shows its result dialog.
		Robolectric.buildActivity(WXPayEntryActivity.class, WXAPIFactory.answer(new PayResp())).setup();
		paying.resume();
		waitForDialogRow("充值成功");
		// The success dialog comes from the client's side only; the balance and the record change
		// only after this server notice marks the order paid.
		platformNotifies();
		// the recharge's broadcast reaches the account screen before the user is back there
		ShadowLooper.idleMainLooper();

		// Pausing and resuming the account screen makes it load the balance and the records again.
		controller.pause().resume();
		waitFor(() -> "100.00".equals(text(account, R.id.text_money)));
		AdapterView<?> records = refreshable(account, R.id.listview_account_record);
		waitFor(() -> rows(records).size() == 1);
		View record = rows(records).get(0);
		assertEquals("+100元", text(record, R.id.text_money));
		assertEquals("已完成", text(record, R.id.text_operate));
		// The date view carries the record's kind after a full-width comma, the same split
		// labels() relies on.
		assertTrue(text(record, R.id.text_date).endsWith("，充值"));
	}

	/**
	 * A cancelled WeChat payment and an Alipay payment that does not come back paid must leave no
	 * account record and a zero balance.
	 */
	@Test
	public void anUnpaidRechargeChangesNothing() throws Exception {
		ActivityController<ChongzhiActivity> controller = Robolectric.buildActivity(ChongzhiActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ChongzhiActivity.class).putExtra("Cost_Recharge", 50.0)).setup();
		ChongzhiActivity recharge = controller.get();
		click(recharge, R.id.btn_pay_wechat);
		waitFor(() -> !WXAPIFactory.SENT.isEmpty());
		// The prepayId WeChat receives is the OrderID of the order the server created for this
		// recharge.
		assertEquals(Server.records("Order").getJSONObject(0).getString("OrderID"), ((PayReq) WXAPIFactory.SENT.get(0)).prepayId);
		PayResp cancelled = new PayResp();
		// An answer carrying this errCode, instead of the default PayResp's, makes the screen show
		// 充值失败.
		cancelled.errCode = -2;
		controller.pause();
		Robolectric.buildActivity(WXPayEntryActivity.class, WXAPIFactory.answer(cancelled)).setup();
		controller.resume();
		waitForDialogRow("充值失败");
		// The first screen is destroyed before the second is built, so only the second screen's
		// dialog is showing when waitForDialogRow scans the shown dialogs.
		controller.pause().stop().destroy();

		recharge = Robolectric.buildActivity(ChongzhiActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ChongzhiActivity.class).putExtra("Cost_Recharge", 50.0)).setup().get();
		click(recharge, R.id.btn_pay_ali);
		waitForDialogRow("支付失败");

		// Neither failed payment left a record in AccountDetail.
		assertEquals(0, Server.records("AccountDetail").length());
		AccountActivity account = account().get();
		waitFor(() -> "0.00".equals(text(account, R.id.text_money)));
	}

	/**
	 * Walks the pay-password path from the account screen: mobile, a confirmation dialog, the SMS
	 * code from the backend, then the new password; a mismatched pair is refused on the device,
	 * and a matching pair is then accepted by a payment check.
	 */
	@Test
	public void aPayPasswordSetWithTheConfirmCodeIsAcceptedByAPayment() throws Exception {
		AccountActivity account = account().get();
		waitFor(() -> "交易密码".equals(text(account, R.id.text_right)));
		click(account, R.id.text_right);
		RegisterFirstStepActivity first = next(account, RegisterFirstStepActivity.class);
		type(first, R.id.edit_tel, MOBILE);
		click(first, R.id.btn_register);
		assertTrue(waitForDialogRow("确认").performClick());
		RegisterSecondStepActivity second = next(first, RegisterSecondStepActivity.class);
		waitFor(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
		type(second, R.id.edit_sms_code, confirmCode(MOBILE));
		click(second, R.id.btn_submit);
		ResetPayPasswordActivity reset = next(second, ResetPayPasswordActivity.class);

		type(reset, R.id.edit_password, "paypass123");
		type(reset, R.id.edit_confirm_password, "paypass124");
		click(reset, R.id.btn_submit);
		assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
		JSONArray accounts = Server.records("Account");
		// The last Account record's PayPwd is still empty, so the mismatched pair never reached
		// the server.
		assertEquals("", accounts.getJSONObject(accounts.length() - 1).getString("PayPwd"));

		type(reset, R.id.edit_confirm_password, "paypass123");
		click(reset, R.id.btn_submit);
		assertTrue(waitForDialogRow("确认").performClick());
		assertTrue(reset.isFinishing());

		// The same password passes the payment check with 200, while a different one gets -2001.
		assertEquals(200, payWith("paypass123"));
		assertEquals(-2001, payWith("paypass124"));
	}

	/**
	 * Checks the coupon count on the "me" tab, the coupon list and its sum, the instruction
	 * screen, the WeChat share of the invitation link and the list of invited friends for the
	 * seeded mobile.
	 */
	@Test
	public void couponsAndInvitedFriendsListWhatTheStandInHolds() throws Exception {
		NavigateActivity nav = meTabShown();
		waitFor(() -> "2张".equals(text(nav, R.id.text_tip_msg_favourable)));
		click(nav, R.id.view_tip_favourable);
		DollarDetailActivity coupons = next(nav, DollarDetailActivity.class);
		waitFor(() -> "共2张，可节省15元".equals(text(coupons, R.id.tip_head)));
		ListView list = coupons.findViewById(R.id.favourable_list);
		assertEquals(2, rows(list).size());
		assertEquals("10元", text(rows(list).get(0), R.id.value));
		assertEquals("3.有效期至2099年12月31日", text(rows(list).get(0), R.id.valid_time));
		click(coupons, R.id.text_right);
		started(coupons, DollarInstructionActivity.class);

		click(nav, R.id.view_tip_msg);
		FavourableDetailActivity plan = next(nav, FavourableDetailActivity.class);
		waitFor(() -> "我已邀请2位好友，查看奖励".equals(text(plan, R.id.view_favourable_detail)));
		click(plan, R.id.share_friendonline);
		// This is the first WeChat request of the test, since signedIn cleared SENT and nothing
		// earlier in the test sends to WeChat.
		SendMessageToWX.Req share = (SendMessageToWX.Req) WXAPIFactory.SENT.get(0);
		assertEquals(SendMessageToWX.Req.WXSceneSession, share.scene);
		// The shared link carries the signed-in user's uid in its path.
		assertTrue(((WXWebpageObject) share.message.mediaObject).webpageUrl
				.contains("/Conpon/Conpon/authorize/uid/" + GlobalSettings.sUid + "/"));

		click(plan, R.id.view_favourable_detail);
		FavourableFriendsListActivity friends = next(plan, FavourableFriendsListActivity.class);
		assertEquals("我已邀请2位好友", text(friends, R.id.tip_head));
		ListView invited = friends.findViewById(R.id.favourable_friends_list);
		waitFor(() -> rows(invited).size() == 2);
		assertEquals(Arrays.asList("小林 10", "阿雅 未消费"), Arrays.asList(
				text(rows(invited).get(0), R.id.name) + " " + text(rows(invited).get(0), R.id.status),
				text(rows(invited).get(1), R.id.name) + " " + text(rows(invited).get(1), R.id.status)));
	}

	/**
	 * Asks a 30 question through the API, then pays for it with a recharge tied to its Qid, as the
	 * pay screen does; the account then lists a recharge and a consultation payment, each record
	 * tab filters to one of them, and the balance stays 0.00 because the recharge was spent on the
	 * question.
	 */
	@Test
	public void aRechargeThatPaysAQuestionIsListedUnderBothTabs() throws Exception {
		HttpURLConnection set = (HttpURLConnection) new URL("http://www.skin-api.example/mf_test/handler.aspx?api=Question.Set"
				+ "&Content=x&Cost=30&token=" + GlobalSettings.sToken).openConnection();
		// The new question's Qid is read from the Res object of the JSON reply.
		long qid = new JSONObject(new String(set.getInputStream().readAllBytes(), "UTF-8")).getJSONObject("Res").getLong("Qid");
		// the pay screen's recharge for the question, paid through Alipay
		AccountRechargeApplyTask.AccountRechargeApplyRequest apply = new AccountRechargeApplyTask.AccountRechargeApplyRequest();
		apply.Pay_Platform = "ali";
		apply.cost = 30;
		// pay_for_id ties the recharge to the question, which makes the server spend the money on
		// it.
		apply.pay_for_id = "" + qid;
		run(new AccountRechargeApplyTask(), apply);
		platformNotifies();

		AccountActivity account = account().get();
		AdapterView<?> records = refreshable(account, R.id.listview_account_record);
		waitFor(() -> rows(records).size() == 2);
		// The newest record comes first: the payment for the question, then the recharge that
		// funded it.
		assertEquals(Arrays.asList("30元 咨询", "+30元 充值"), labels(records));
		account.findViewById(R.id.money_2).performClick();
		waitFor(() -> labels(records).equals(Arrays.asList("+30元 充值")));
		account.findViewById(R.id.money_3).performClick();
		waitFor(() -> labels(records).equals(Arrays.asList("30元 咨询")));
		waitFor(() -> "0.00".equals(text(account, R.id.text_money)));
	}

	/**
	 * Recharges 30, sets a pay password and withdraws 10, then binds the withdrawal into the
	 * recharge's recycled row to check that the recharge's status text does not stay on it.
	 */
	@Test
	public void aWithdrawalBoundToARechargesRowShowsNoStatus() throws Exception {
		AccountRechargeApplyTask.AccountRechargeApplyRequest apply = new AccountRechargeApplyTask.AccountRechargeApplyRequest();
		apply.Pay_Platform = "ali";
		apply.cost = 30;
		run(new AccountRechargeApplyTask(), apply);
		platformNotifies();
		AccountSetPayPwdTask.AccountSetPayPwdRequest pwd = new AccountSetPayPwdTask.AccountSetPayPwdRequest();
		pwd.token = GlobalSettings.sToken;
		pwd.PayPwd = "paypass123";
		pwd.ConfirmCode = confirmCode(MOBILE);
		// The pay password is set straight through the task with the backend's confirm code,
		// skipping the screens the earlier test walks.
		assertEquals(200, run(new AccountSetPayPwdTask(), pwd).ResultCode);
		// the withdrawal as TixianActivity sends it
		HttpURLConnection draw = (HttpURLConnection) new URL("http://www.skin-api.example/mf_test/handler.aspx?api=Account.Draw"
				+ "&cost=10&card=6222&bank=x&name=y&PayPwd=" + OUtil.md5("paypass123") + "&token=" + GlobalSettings.sToken).openConnection();
		// The withdrawal sends the MD5 of the pay password, as payWith does for a payment check.
		assertEquals(200, new JSONObject(new String(draw.getInputStream().readAllBytes(), "UTF-8")).getInt("ResultCode"));

		AccountActivity account = account().get();
		AdapterView<?> records = refreshable(account, R.id.listview_account_record);
		waitFor(() -> rows(records).size() == 2);
		View recharge = rows(records).get(1);
		assertEquals("已完成", text(recharge, R.id.text_operate));
		// the list hands the recharge's row, scrolled off, back to bind the withdrawal
		View withdrawal = ((HeaderViewListAdapter) records.getAdapter()).getWrappedAdapter().getView(0, recharge, records);
		assertEquals("10元", text(withdrawal, R.id.text_money));
		assertEquals("", text(withdrawal, R.id.text_operate));
		assertEquals(0xff333333, ((TextView) withdrawal.findViewById(R.id.text_money)).getCurrentTextColor());
	}

	/**
	 * Opens the reset screen directly with a wrong SMS code: a 7-character password is refused on
	 * the device by the length rule, and a valid one is refused by the server, so no pay password
	 * exists afterwards.
	 */
	@Test
	public void aShortPasswordOrAWrongConfirmCodeSetsNoPayPassword() throws Exception {
		ResetPayPasswordActivity reset = Robolectric.buildActivity(ResetPayPasswordActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ResetPayPasswordActivity.class).putExtra("identity_key", MOBILE)
						.putExtra("identity_key_1", 3).putExtra("identity_key_sms", "000000")).setup().get();
		type(reset, R.id.edit_password, "pay1234");
		type(reset, R.id.edit_confirm_password, "pay1234");
		click(reset, R.id.btn_submit);
		assertEquals("密码长度为8-18", ShadowToast.getTextOfLatestToast());

		type(reset, R.id.edit_password, "paypass123");
		type(reset, R.id.edit_confirm_password, "paypass123");
		click(reset, R.id.btn_submit);
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// The screen stays open after the server's refusal, and the password fails the payment
		// check with the same -2001 a wrong password gets.
		assertFalse(reset.isFinishing());
		assertEquals(-2001, payWith("paypass123"));
	}

	@Test
	public void withoutCouponsOrFriendsTheScreensSaySoAndTheListStaysShut() throws Exception {
		// Signs in as a mobile with no seeded coupons or invitations in place of the one signedIn
		// used.
		signIn("13900001699", "secret123");
		DollarDetailActivity coupons = Robolectric.buildActivity(DollarDetailActivity.class).setup().get();
		waitFor(() -> "暂无可用优惠券".equals(text(coupons, R.id.tip_head)));
		assertTrue(rows(coupons.findViewById(R.id.favourable_list)).isEmpty());

		FavourableDetailActivity plan = Robolectric.buildActivity(FavourableDetailActivity.class).setup().get();
		waitFor(() -> "我已邀请0位好友，查看奖励".equals(text(plan, R.id.view_favourable_detail)));
		click(plan, R.id.view_favourable_detail);
		// With no invited friends, the detail row starts no screen.
		assertNull(shadowOf(plan).getNextStartedActivity());
	}

	/** Each record's amount and kind, as its row shows them. */
	private static List<String> labels(AdapterView<?> records) {
		// A date text such as "…，充值" next to "+30元" gives "+30元 充值"; if the comma is missing,
		// indexOf returns -1 and the whole date is kept.
		List<String> labels = new ArrayList<String>();
		for (View row : rows(records)) {
			String date = text(row, R.id.text_date);
			labels.add(text(row, R.id.text_money) + " " + date.substring(date.indexOf('，') + 1));
		}
		return labels;
	}

	/** The payment's check of the pay password, as the pay screens send it (its MD5). */
	private static int payWith(String password) {
		// Returns the server's ResultCode for the check; the password is hashed with OUtil.md5
		// before it is sent, never sent as typed.
		AccountCheckPayPwdTask.AccountCheckPayPwdRequest check = new AccountCheckPayPwdTask.AccountCheckPayPwdRequest();
		check.token = GlobalSettings.sToken;
		check.paypwd = OUtil.md5(password);
		return run(new AccountCheckPayPwdTask(), check).ResultCode;
	}

	/** The payment platform's notice to the server that the last recharge order is paid, as it is sent to Notify_Url. */
	private static void platformNotifies() throws Exception {
		// Only the newest Order record is marked paid, so a test must call this right after the
		// recharge it means to complete.
		JSONArray orders = Server.records("Order");
		String orderId = orders.getJSONObject(orders.length() - 1).getString("OrderID");
		HttpURLConnection notify = (HttpURLConnection) new URL("http://www.skin-api.example/mf_test/pay_notify.aspx"
				+ "?trade_status=TRADE_SUCCESS&out_trade_no=" + orderId).openConnection();
		assertEquals(200, notify.getResponseCode());
	}

	/** The balance screen as the "me" tab's balance row opens it. */
	private static ActivityController<AccountActivity> account() {
		// Builds the account screen from the Intent the balance row started, so it gets whatever
		// extras that row adds.
		return Robolectric.buildActivity(AccountActivity.class, started(meTab(R.id.view_yue), AccountActivity.class)).setup();
	}

	/**
	 * Opens the main screen and taps the fourth tab, then waits until the balance row is actually
	 * shown, because the tab's content appears only after the click.
	 */
	private static NavigateActivity meTabShown() {
		NavigateActivity nav = Robolectric.buildActivity(NavigateActivity.class).setup().get();
		((OTab) nav.findViewById(R.id.tab)).getChildAt(3).performClick();
		waitFor(() -> nav.findViewById(R.id.view_yue) != null && nav.findViewById(R.id.view_yue).isShown());
		return nav;
	}

	/** The main screen after a click on the row of the "me" tab. */
	private static NavigateActivity meTab(int row) {
		// The click's Intent stays on the shadow for started() or next() to take.
		NavigateActivity nav = meTabShown();
		click(nav, row);
		return nav;
	}

	/** The view with the text in a shown dialog, once it shows. */
	private static View waitForDialogRow(String text) {
		// A one-element array holds the result because the lambda cannot assign a local variable.
		View[] found = new View[1];
		waitFor(() -> {
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				// Dialogs that were shown but have since closed remain in getShownDialogs, so only
				// those still showing are searched.
				View view = dialog.isShowing() ? withText(dialog.getWindow().getDecorView(), text) : null;
				// A found view is kept on later polls, and among several showing dialogs the last
				// match wins.
				found[0] = view != null ? view : found[0];
			}
			return found[0] != null;
		});
		return found[0];
	}

	/**
	 * The ids given here name PullToRefreshBase wrappers, and the rows live in their inner
	 * refreshable view, hence the unchecked cast.
	 */
	@SuppressWarnings("unchecked")
	private static AdapterView<?> refreshable(Activity activity, int id) {
		return ((PullToRefreshBase<AdapterView<?>>) activity.findViewById(id)).getRefreshableView();
	}

	/** The rows of the list's own adapter (headers and footers apart). */
	private static List<View> rows(AdapterView<?> list) {
		// A ListView with headers or footers wraps its adapter, and only the wrapped one counts
		// just the data rows.
		Adapter adapter = list.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		List<View> rows = new ArrayList<View>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// Each row is built fresh with no convertView, so the views returned are not the
			// list's own children and a call renders every row again.
			rows.add(adapter.getView(i, null, list));
		}
		return rows;
	}

	private static Intent started(Activity from, Class<? extends Activity> cls) {
		// Peeks first so waiting does not consume the Intent, then takes it with
		// getNextStartedActivity so a later call sees the next one.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		return Robolectric.buildActivity(cls, started(from, cls)).setup().get();
	}

	/**
	 * Returns null when the view lacks the id, which lets the waits in the collections test tell
	 * one tab's row layout from the other's.
	 */
	private static String text(View view, int id) {
		TextView text = view.findViewById(id);
		return text == null ? null : text.getText().toString();
	}


}
