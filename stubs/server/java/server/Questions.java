// Stand-in backend (stands in for the app's server; see Server): asking, appointing and paying for questions.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Questions (entity "Question", fields of com.mivatec.skin.net.entity.Question), the doctors' answers to them
 * (entity "Answer", see Knowledge), the shares that unlock more free questions (entity "Share": Uid, CreateTime)
 * and the doctors' invitation codes (entity "InviteCode": Invite_Code, Doctor_Uid, mobile the patient's; seeded).
 * A user asks {@link #SYS_LIMIT} free questions a day, and each share, up to {@link #SHARE_LIMIT} a day, unlocks
 * one more. A question with a Cost is paid from the balance when Question.Set brings the pay password, else later
 * through Question.Pay or a paid order (Payments); Question.Set with Is_Cost 0 and the pay password gives it back.
 */
final class Questions {

	static final String QUESTION = "Question";
	static final String SHARE = "Share";
	static final String INVITE_CODE = "InviteCode";

	static final int SYS_LIMIT = 1;
	static final int SHARE_LIMIT = 3;

	/** The fields Question.Set sends as comma-separated text and the entity keeps as lists. */
	private static final List<String> LISTS = Arrays.asList("Part", "Pic", "MedicalHistory", "DrugAllergen", "Allergen",
			"FamilyMedicalHistory");
	private static final List<String> NUMBERS = Arrays.asList("Sex", "Age", "Status", "Is_Appoint", "Doctor_Uid", "Cost");
	private static final List<String> TEXTS = Arrays.asList("Content", "Activity_ID");

	private Questions() {
	}

	/** Res: the day's quota (QuestionLimitCheckTask.QuestionLimit). */
	static Reply limitCheck(Call call) throws Exception {
		JSONObject user = Accounts.user(call);
		if (user == null) {
			return Reply.refused(Accounts.NO_TOKEN, "请先登录");
		}
		int shares = sharesToday(user);
		return Reply.ok(new JSONObject().put("ShareLimit", SHARE_LIMIT).put("SysLimit", SYS_LIMIT)
				.put("IsLimited", freeToday(user) >= SYS_LIMIT + shares ? 1 : 0).put("RemainShare", SHARE_LIMIT - shares));
	}

	/** A share was made: one more free question today while shares remain; Res 1 when it counted. */
	static Reply shareCallBack(Call call) throws Exception {
		JSONObject user = Accounts.user(call);
		if (user == null) {
			return Reply.refused(Accounts.NO_TOKEN, "请先登录");
		}
		if (sharesToday(user) >= SHARE_LIMIT) {
			return Reply.ok(0);
		}
		Store.table(SHARE).add(new JSONObject().put("Uid", user.getLong("Uid")).put("CreateTime", Payments.now()));
		return Reply.ok(1);
	}

	/**
	 * Asks a question, or changes the user's question qid (appointing a doctor, adding the text of a paid
	 * consultation, cancelling a reward) or the doctor's (marking it answered). A Cost sent with PayPwd pays an
	 * unpaid question from the balance; Is_Cost 0 with PayPwd returns what a paid one cost. Res: the question.
	 */
	static Reply set(Call call) throws Exception {
		JSONObject user = Accounts.user(call);
		if (user == null) {
			return Reply.refused(Accounts.NO_TOKEN, "请先登录");
		}
		JSONObject question;
		if (!call.str("qid").isEmpty()) {
			question = Store.find(QUESTION, "Qid", call.str("qid"));
			if (question == null || question.getLong("Uid") != user.getLong("Uid")
					&& question.optLong("Doctor_Uid") != user.getLong("Uid")) {
				return Reply.refused(Accounts.NO_FIELD, "问题不存在");
			}
		} else {
			question = new JSONObject().put("Qid", Store.nextId()).put("Uid", user.getLong("Uid")).put("Doctor_Uid", 0)
					.put("Content", "").put("Status", 1).put("Cost", 0.0).put("Is_Cost", 0).put("Is_Appoint", 0)
					.put("Is_Appraise", 0).put("Sex", 0).put("Age", 0).put("CreateTime", Payments.now());
			for (String list : LISTS) {
				question.put(list, new JSONArray());
			}
		}
		boolean paying = !call.str("PayPwd").isEmpty() && call.str("Cost").length() > 0
				&& Double.parseDouble(call.str("Cost")) > 0 && question.optInt("Is_Cost") == 0;
		boolean cancelling = call.str("Is_Cost").equals("0") && question.optInt("Is_Cost") == 1
				&& question.getLong("Uid") == user.getLong("Uid");
		if ((paying || cancelling) && !Payments.payPwdRight(user, call.str("PayPwd"))) {
			return Reply.refused(Payments.WRONG_PAY_PASSWORD, "交易密码错误");
		}
		if (paying && Payments.account(user).getDouble("Balance") < Double.parseDouble(call.str("Cost"))) {
			return Reply.refused(Payments.NO_MONEY, "余额不足");
		}
		if (cancelling) {
			Payments.refund(user, question);
		}
		for (String field : call.params.keySet()) {
			String value = call.str(field);
			if (LISTS.contains(field)) {
				question.put(field, list(value));
			} else if (NUMBERS.contains(field) && !value.isEmpty()) {
				question.put(field, field.equals("Cost") ? (Object) Double.valueOf(value) : (Object) Long.valueOf(value));
			} else if (TEXTS.contains(field)) {
				question.put(field, value);
			}
		}
		if (!call.str("invite_code").isEmpty()) {
			question.put("Invite_Code", call.str("invite_code"));
		}
		if (paying) {
			Payments.pay(user, question, question.getDouble("Cost"));
		}
		if (call.str("qid").isEmpty()) {
			Store.table(QUESTION).add(question);
		}
		return Reply.ok(question);
	}

	/** Pays the user's question qid from the balance, less the coupon Conpon_ID; PayPwd is needed for a rest to pay. */
	static Reply pay(Call call) throws Exception {
		JSONObject user = Accounts.user(call);
		if (user == null) {
			return Reply.refused(Accounts.NO_TOKEN, "请先登录");
		}
		JSONObject question = Store.find(QUESTION, "Qid", call.str("qid"));
		if (question == null || question.getLong("Uid") != user.getLong("Uid")) {
			return Reply.refused(Accounts.NO_FIELD, "问题不存在");
		}
		if (question.optInt("Is_Cost") == 1) {
			return Reply.ok(null);
		}
		double cost = question.getDouble("Cost");
		JSONObject coupon = call.str("Conpon_ID").isEmpty() ? null : Store.find("Conpon", "id", call.str("Conpon_ID"));
		boolean withCoupon = coupon != null && "0".equals(coupon.optString("status"));
		if (withCoupon) {
			cost = Math.max(0, cost - coupon.optDouble("value", 0));
		}
		if (cost > 0 && !Payments.payPwdRight(user, call.str("PayPwd"))) {
			return Reply.refused(Payments.WRONG_PAY_PASSWORD, "交易密码错误");
		}
		if (!Payments.pay(user, question, cost)) {
			return Reply.refused(Payments.NO_MONEY, "余额不足");
		}
		if (withCoupon) {
			// a refused payment leaves the coupon to use
			coupon.put("status", "1");
		}
		return Reply.ok(null);
	}

	/** Res: those of the doctors uids that still have an unanswered question of the user. */
	static Reply checkAnswering(Call call) throws Exception {
		JSONObject user = Accounts.user(call);
		if (user == null) {
			return Reply.refused(Accounts.NO_TOKEN, "请先登录");
		}
		JSONArray answering = new JSONArray();
		for (Long uid : call.longs("uids")) {
			for (JSONObject question : Store.table(QUESTION)) {
				if (question.getLong("Uid") == user.getLong("Uid") && question.optLong("Doctor_Uid") == uid
						&& question.optInt("Status") < 3) {
					answering.put(uid);
					break;
				}
			}
		}
		return Reply.ok(answering);
	}

	/**
	 * Answer.Set: the doctor's answer to question Qid, taken by the doctor; the answer's fields as
	 * {@link #answer} reads them. Res: the answer's Qaid.
	 */
	static Reply answerSet(Call call) throws Exception {
		JSONObject user = Accounts.user(call);
		if (user == null) {
			return Reply.refused(Accounts.NO_TOKEN, "请先登录");
		}
		JSONObject question = Store.find(QUESTION, "Qid", call.str("Qid"));
		if (question == null || question.optLong("Doctor_Uid") != user.getLong("Uid")) {
			return Reply.refused(Accounts.NO_FIELD, "问题不存在");
		}
		JSONObject answer = Store.find("Answer", "Qid", question.get("Qid"));
		if (answer == null) {
			answer = new JSONObject().put("Qaid", Store.nextId()).put("Qid", question.get("Qid"))
					.put("Patient_Uid", question.get("Uid")).put("Doctor_Uid", user.get("Uid")).put("Title", "")
					.put("Symptom", new JSONArray()).put("Treatments", new JSONArray()).put("Is_Hide_Answer", 0)
					.put("HaoYaoShi_Drugs", new JSONArray()).put("CreateTime", Payments.now());
			Store.table("Answer").add(answer);
		}
		return Reply.ok(answer(answer, call).get("Qaid"));
	}

	/**
	 * Puts what the doctor screens send for an answer on it: Malady, Disease_Inference, Title, Symptom (names
	 * joined by "," or "、") and the treatments Drug_i / Advice_i, TreatMentsCount of them.
	 */
	static JSONObject answer(JSONObject answer, Call call) throws JSONException {
		for (String field : Arrays.asList("Malady", "Disease_Inference", "Title")) {
			if (call.params.containsKey(field)) {
				answer.put(field, call.str(field));
			}
		}
		if (call.params.containsKey("Symptom")) {
			answer.put("Symptom", list(call.str("Symptom").replace('、', ',')));
		}
		if (call.params.containsKey("TreatMentsCount")) {
			JSONArray treatments = new JSONArray();
			for (int i = 0; i < call.integer("TreatMentsCount", 0); i++) {
				treatments.put(new JSONObject().put("Drug", call.str("Drug_" + i)).put("Advice", call.str("Advice_" + i)));
			}
			answer.put("Treatments", treatments);
		}
		return answer;
	}

	/**
	 * A doctor who takes invited patients (Is_Accept_Invite 1) gives an invitation code for the patient's mobile;
	 * the SMS is printed. Res: the code.
	 */
	static Reply inviteCodeSend(Call call) throws Exception {
		JSONObject user = Accounts.user(call);
		if (user == null) {
			return Reply.refused(Accounts.NO_TOKEN, "请先登录");
		}
		if (user.optInt("User_Type") != 2) {
			return Reply.refused(2001, "您不是医生");
		}
		if (user.optInt("Is_Accept_Invite") != 1) {
			return Reply.refused(2002, "您当前不接受邀请咨询");
		}
		String code = String.valueOf(Store.nextId());
		Store.table(INVITE_CODE).add(new JSONObject().put("Invite_Code", code).put("Doctor_Uid", user.get("Uid"))
				.put("mobile", call.str("mobile")));
		System.out.println("[server] SMS to " + call.str("mobile") + ": invite code " + code);
		return Reply.ok(code);
	}

	/** Res 1 when the doctor Doctor_Uid gave out the code Invite_Code, else 0. */
	static Reply inviteCodeCheck(Call call) throws Exception {
		for (JSONObject code : Store.table(INVITE_CODE)) {
			if (code.optString("Invite_Code").equals(call.str("Invite_Code"))
					&& code.optString("Doctor_Uid").equals(call.str("Doctor_Uid"))) {
				return Reply.ok(1);
			}
		}
		return Reply.ok(0);
	}

	/** Today's free questions of the user: those without a fee. */
	private static int freeToday(JSONObject user) throws IOException, JSONException {
		int count = 0;
		for (JSONObject question : Store.table(QUESTION)) {
			if (question.getLong("Uid") == user.getLong("Uid") && question.optDouble("Cost", 0) <= 0
					&& question.optString("CreateTime").startsWith(Payments.now().substring(0, 10))) {
				count++;
			}
		}
		return count;
	}

	private static int sharesToday(JSONObject user) throws IOException, JSONException {
		int count = 0;
		for (JSONObject share : Store.table(SHARE)) {
			if (share.getLong("Uid") == user.getLong("Uid") && share.getString("CreateTime").startsWith(Payments.now().substring(0, 10))) {
				count++;
			}
		}
		return count;
	}

	/** "a,b" as ["a","b"]; empty text as []. */
	private static JSONArray list(String text) {
		JSONArray list = new JSONArray();
		for (String item : text.split(",")) {
			if (!item.trim().isEmpty()) {
				list.put(item.trim());
			}
		}
		return list;
	}
}
