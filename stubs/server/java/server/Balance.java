// Stand-in backend (stands in for the app's server and its coupon service; see Server): the account's records,
// coupons and the "美金" referral programme.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Account.GetList lists the money moves Payments keeps ("AccountDetail": Type 1 in, 0 out, Status 1 valid) as
 * the records screen reads them: Type 0 a recharge, 1 a withdrawal, 2 a consultation paid, Status 2 done. Entities read here:
 * "Conpon" (fields of com.mivatec.skin.net.entity.Conpon; mobile is the holder's: a coupon may wait for a mobile
 * not registered yet) and "Invitation" (fields of com.mivatec.skin.net.entity.Invitation, plus inviter, the
 * inviting user's mobile). The coupon service's calls carry the user's uid in the query or the path (.../uid/N).
 */
final class Balance {

	static final String CONPON = "Conpon";
	static final String INVITATION = "Invitation";

	private static final int RECHARGE = 0;
	private static final int DRAW = 1;
	private static final int CONSULTATION = 2;
	private static final int DONE = 2;

	private Balance() {
	}

	/** Res {Count, AccountList}: the user's records of type (all when not sent), newest first, pagesize after startid. */
	static Reply accountGetList(Call call) throws Exception {
		JSONObject user = Accounts.user(call);
		if (user == null) {
			return Reply.refused(Accounts.NO_TOKEN, "请先登录");
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject detail : Store.table(Payments.DETAIL)) {
			JSONObject record = new JSONObject(detail.toString())
					.put("Type", detail.has("Card") ? DRAW : detail.getInt("Type") == 1 ? RECHARGE : CONSULTATION)
					.put("Status", detail.getInt("Status") == 1 ? DONE : detail.getInt("Status"));
			if (detail.getLong("Uid") == user.getLong("Uid") && (call.str("type").isEmpty() || call.integer("type", 0) == record.getInt("Type"))) {
				found.add(0, record);
			}
		}
		String start = call.str("startid");
		boolean after = start.isEmpty();
		JSONArray page = new JSONArray();
		for (JSONObject record : found) {
			if (after && page.length() < call.pageSize()) {
				page.put(record);
			}
			after |= record.getString("id").equals(start);
		}
		return Reply.ok(new JSONObject().put("Count", found.size()).put("AccountList", page));
	}

	/** A bare array: the user's coupons still to use (status "0"). */
	static Reply myConponList(Call call) throws Exception {
		return Reply.json(new JSONArray(usable(user(call))));
	}

	/** {"value": the number of the user's coupons still to use}. */
	static Reply myConponCount(Call call) throws Exception {
		return Reply.json(new JSONObject().put("value", "" + usable(user(call)).size()));
	}

	/** A bare array: the friends the user invited. */
	static Reply myInvitation(Call call) throws Exception {
		return Reply.json(new JSONArray(invited(user(call))));
	}

	/** {"value": the number of friends the user invited}. */
	static Reply myInvitationCount(Call call) throws Exception {
		return Reply.json(new JSONObject().put("value", "" + invited(user(call)).size()));
	}

	private static List<JSONObject> usable(JSONObject user) throws IOException, JSONException {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject conpon : Store.table(CONPON)) {
			if (user != null && conpon.optString("mobile").equals(user.optString("Mobile")) && "0".equals(conpon.optString("status"))) {
				found.add(conpon);
			}
		}
		return found;
	}

	private static List<JSONObject> invited(JSONObject user) throws IOException, JSONException {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject invitation : Store.table(INVITATION)) {
			if (user != null && invitation.optString("inviter").equals(user.optString("Mobile"))) {
				found.add(invitation);
			}
		}
		return found;
	}

	/** The user of the uid sent in the query, or in the path after "/uid/"; null when there is none. */
	private static JSONObject user(Call call) throws IOException, JSONException {
		String uid = call.str("uid");
		int at = call.path.indexOf("/uid/");
		if (uid.isEmpty() && at >= 0) {
			uid = call.path.substring(at + "/uid/".length()).split("/")[0];
		}
		return uid.isEmpty() ? null : Store.find(Accounts.USER, "Uid", uid);
	}
}
