// Stand-in backend (stands in for the app's server; see Server): the account balance, pay password and payments.
package server;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A balance and a pay password per user (entity "Account": Uid, Balance, PayPwd as the MD5 hex the app sends
 * when paying), the money moves on it (entity "AccountDetail", fields of AccountGetListTask.AccountListItem:
 * Type 1 in, 0 out) and the orders of Alipay / WeChat Pay payments (entity "Order", fields of the app's Order:
 * Type 1, Status 1 applied, 2 paid, 3 cancelled; plus pay_for_type / pay_for_id as sent). An order is paid when
 * the payment platform calls its Notify_Url ({@link #NOTIFY}) with out_trade_no and trade_status TRADE_SUCCESS:
 * its money goes onto the balance, and an order for a question (pay_for_type 1) then pays that question. A
 * withdrawal (Account.Draw) is a move out with the Bank, Card and Name it goes to.
 */
final class Payments {

	static final String ACCOUNT = "Account";
	static final String DETAIL = "AccountDetail";
	static final String ORDER = "Order";
	static final String NOTIFY = "/mf_test/pay_notify.aspx";

	static final int WRONG_PAY_PASSWORD = -2001;
	static final int NO_MONEY = -2002;

	private Payments() {
	}

	/** Res: the balance. */
	static Reply get(Call call) throws Exception {
		JSONObject user = Accounts.user(call);
		if (user == null) {
			return Reply.refused(Accounts.NO_TOKEN, "请先登录");
		}
		return Reply.ok(account(user).getDouble("Balance"));
	}

	/** Res: whether the user has set a pay password. */
	static Reply checkInitPayPwd(Call call) throws Exception {
		JSONObject user = Accounts.user(call);
		if (user == null) {
			return Reply.refused(Accounts.NO_TOKEN, "请先登录");
		}
		return Reply.ok(!account(user).optString("PayPwd").isEmpty());
	}

	static Reply checkPayPwd(Call call) throws Exception {
		JSONObject user = Accounts.user(call);
		if (user == null) {
			return Reply.refused(Accounts.NO_TOKEN, "请先登录");
		}
		if (!payPwdRight(user, call.str("paypwd"))) {
			return Reply.refused(WRONG_PAY_PASSWORD, "交易密码错误");
		}
		return Reply.ok("");
	}

	/** Sets the pay password sent as typed; needs the SMS code sent to the user's mobile. */
	static Reply setPayPwd(Call call) throws Exception {
		JSONObject user = Accounts.user(call);
		if (user == null) {
			return Reply.refused(Accounts.NO_TOKEN, "请先登录");
		}
		JSONObject code = Store.find(Accounts.CODE, "mobile", user.optString("Mobile"));
		if (code == null || call.str("ConfirmCode").isEmpty() || !call.str("ConfirmCode").equals(code.optString("ConfirmCode"))) {
			return Reply.refused(Accounts.WRONG_CODE, "验证码错误");
		}
		if (call.str("PayPwd").isEmpty()) {
			return Reply.refused(Accounts.NO_FIELD, "支付密码不能为空");
		}
		account(user).put("PayPwd", Accounts.md5(call.str("PayPwd")));
		return Reply.ok("");
	}

	/** Opens an order of cost to pay through Pay_Platform; Res: the order, its Notify_Url and the WeChat Pay request. */
	static Reply rechargeApply(Call call) throws Exception {
		JSONObject user = Accounts.user(call);
		if (user == null) {
			return Reply.refused(Accounts.NO_TOKEN, "请先登录");
		}
		double cost = call.str("cost").isEmpty() ? 0 : Double.parseDouble(call.str("cost"));
		if (cost <= 0) {
			return Reply.refused(Accounts.NO_FIELD, "金额错误");
		}
		long id = Store.nextId();
		JSONObject order = new JSONObject().put("id", "" + id).put("OrderID", "MF" + id).put("Uid", user.getLong("Uid"))
				.put("Pay_Platform", call.str("Pay_Platform")).put("Cost", cost).put("Type", 1).put("Status", 1)
				.put("CreateTime", now()).put("pay_for_type", call.str("pay_for_type")).put("pay_for_id", call.str("pay_for_id"))
				.put("Conpon_ID", call.str("Conpon_ID"));
		if (call.str("pay_for_type").equals("1") && !call.str("pay_for_id").isEmpty()) {
			order.put("Qid", Long.parseLong(call.str("pay_for_id")));
		}
		Store.table(ORDER).add(order);
		// The WeChat Pay request is built here with fixed appid, partnerId and sign and with the
		// order's own OrderID as prepayId, whereas with WeChat Pay the prepay id comes back from
		// its unified-order call and the merchant signs the request, so the app cannot hand this
		// one to WeChat for a real payment.
		JSONObject weixin = new JSONObject().put("return_code", "SUCCESS").put("appid", "wx-stand-in")
				.put("partnerId", "stand-in").put("prepayId", order.getString("OrderID")).put("nonceStr", "" + id)
				.put("timeStamp", "" + System.currentTimeMillis() / 1000).put("packageValue", "Sign=WXPay").put("sign", "stand-in");
		return Reply.ok(new JSONObject().put("Order", order).put("Notify_Url", "http://www.skin-api.example" + NOTIFY)
				.put("WeiXinXMLRes", weixin));
	}

	/** Cancels an order still waiting for its payment (the codes the app tells apart). */
	static Reply rechargeCancel(Call call) throws Exception {
		JSONObject user = Accounts.user(call);
		if (user == null) {
			return Reply.refused(8000, "token异常");
		}
		if (call.str("orderid").isEmpty()) {
			return Reply.refused(1001, "缺少orderid");
		}
		JSONObject order = Store.find(ORDER, "OrderID", call.str("orderid"));
		if (order == null || order.getLong("Uid") != user.getLong("Uid")) {
			return Reply.refused(2002, "订单与当前用户不符");
		}
		if (order.getInt("Status") != 1) {
			return Reply.refused(2001, "订单状态不允许取消");
		}
		order.put("Status", 3);
		return Reply.ok(null);
	}

	/** Account.Draw: takes cost off the balance for the bank card card (bank, name); needs the pay password. */
	static Reply draw(Call call) throws Exception {
		JSONObject user = Accounts.user(call);
		if (user == null) {
			return Reply.refused(Accounts.NO_TOKEN, "请先登录");
		}
		double cost = call.str("cost").isEmpty() ? 0 : Double.parseDouble(call.str("cost"));
		if (cost <= 0) {
			return Reply.refused(Accounts.NO_FIELD, "金额错误");
		}
		if (!payPwdRight(user, call.str("PayPwd"))) {
			return Reply.refused(WRONG_PAY_PASSWORD, "交易密码错误");
		}
		JSONObject account = account(user);
		if (account.getDouble("Balance") < cost) {
			return Reply.refused(NO_MONEY, "余额不足");
		}
		account.put("Balance", account.getDouble("Balance") - cost);
		detail(user, 0, cost, 0, null).put("Bank", call.str("bank")).put("Card", call.str("card")).put("Name", call.str("name"));
		return Reply.ok(null);
	}

	/** The payment platform's notice that an order is paid (as Alipay sends it); answers "success". */
	static Reply notifyPaid(Call call) throws Exception {
		JSONObject order = Store.find(ORDER, "OrderID", call.str("out_trade_no"));
		if (order == null || !call.str("trade_status").equals("TRADE_SUCCESS")) {
			return Reply.text("fail");
		}
		if (order.getInt("Status") == 1) {
			order.put("Status", 2);
			JSONObject user = Store.find(Accounts.USER, "Uid", order.getLong("Uid"));
			JSONObject account = account(user);
			account.put("Balance", account.getDouble("Balance") + order.getDouble("Cost"));
			detail(user, 1, order.getDouble("Cost"), 0, order);
			JSONObject question = order.has("Qid") ? Store.find(Questions.QUESTION, "Qid", order.getLong("Qid")) : null;
			if (question != null && question.optInt("Is_Cost") == 0) {
				pay(user, question, order.getDouble("Cost"));
			}
		}
		return Reply.text("success");
	}

	/** The user's account, opened with a zero balance on first use. */
	static JSONObject account(JSONObject user) throws IOException, JSONException {
		JSONObject account = Store.find(ACCOUNT, "Uid", user.getLong("Uid"));
		if (account == null) {
			account = new JSONObject().put("Uid", user.getLong("Uid")).put("Balance", 0.0).put("PayPwd", "");
			Store.table(ACCOUNT).add(account);
		}
		return account;
	}

	/** Whether md5 (as the app sends it) is the user's pay password. */
	static boolean payPwdRight(JSONObject user, String md5) throws IOException, JSONException {
		String pwd = account(user).optString("PayPwd");
		return !pwd.isEmpty() && pwd.equalsIgnoreCase(md5);
	}

	/** Takes cost off the balance for the question and marks it paid; false when the balance is short. */
	static boolean pay(JSONObject user, JSONObject question, double cost) throws IOException, JSONException {
		JSONObject account = account(user);
		if (account.getDouble("Balance") < cost) {
			return false;
		}
		account.put("Balance", account.getDouble("Balance") - cost);
		question.put("Is_Cost", 1).put("Cost_Time", now());
		detail(user, 0, cost, question.getLong("Qid"), null);
		return true;
	}

	/** Gives what the question cost back to the balance of its asker; the question is unpaid again. */
	static void refund(JSONObject user, JSONObject question) throws IOException, JSONException {
		JSONObject account = account(user);
		account.put("Balance", account.getDouble("Balance") + question.getDouble("Cost"));
		question.put("Is_Cost", 0);
		detail(user, 1, question.getDouble("Cost"), question.getLong("Qid"), null);
	}

	private static JSONObject detail(JSONObject user, int type, double cost, long qid, JSONObject order)
			throws IOException, JSONException {
		long id = Store.nextId();
		JSONObject detail = new JSONObject().put("AADID", id).put("id", "" + id).put("Uid", user.getLong("Uid")).put("Qid", qid)
				.put("Cost", cost).put("Type", type).put("Status", 1).put("CreateTime", now());
		if (order != null) {
			detail.put("ARID", Long.parseLong(order.getString("id"))).put("Pay_Orderid", order.getString("OrderID"))
					.put("Pay_Platform", order.getString("Pay_Platform"));
		}
		Store.table(DETAIL).add(detail);
		return detail;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
