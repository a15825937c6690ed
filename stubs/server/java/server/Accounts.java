// Stand-in backend (stands in for the app's server; see Server): the account APIs.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Users (entity "User", fields of com.mivatec.skin.net.entity.User, plus the private Pwd, Third_Type and
 * Third_Id that no answer shows) and the SMS codes (entity "ConfirmCode": mobile, ConfirmCode). Registration
 * and password changes send the password as typed and it is kept as its MD5 hex; a login sends that hex.
 */
final class Accounts {

	static final String USER = "User";
	static final String CODE = "ConfirmCode";

	static final int NO_TOKEN = -1001;
	static final int NO_FIELD = -1002;
	static final int WRONG_PASSWORD = -1003;
	static final int WRONG_CODE = -1004;
	static final int REGISTERED = -1005;
	static final int NO_USER = -1006;

	/**
	 * The numeric and list fields a new user starts with, so that User.Set keeps their type, and the unset
	 * picture and birthday ("0001-01-01", which the profile screen reads as unset).
	 */
	static final String NEW_USER = "{'Cost':0,'project_count':0,'Regist_Uid':0,'Rec_Uid':0,'Marital_Status':0,"
			+ "'Pregnant_Status':0,'Sex':0,'Is_Accept_Invite':0,'Is_Accept_Appoint':0,'Is_Ban':0,'Is_Cert':0,"
			+ "'Pic':'','Birth':'0001-01-01 00:00:00','MedicalHistory':[],'DrugAllergen':[],'Allergen':[],'FamilyMedicalHistory':[],"
			+ "'Professional':[],'Skilled':[],'Certificate':[],'Employee_Card':[],'IdCard':[],'CostList':[]}";
	private static final List<String> PRIVATE = Arrays.asList("Pwd", "Third_Type", "Third_Id");
	/** Fields User.Set takes but keeps on no field of that name; the account type stays as registered. */
	private static final List<String> NOT_USER_FIELDS = Arrays.asList("api", "appname", "token", "mobile", "ConfirmCode",
			"User_Type", "cost_type", "cost", "is_accept_invite");
	/** The pictures of a doctor's papers: each upload adds one. */
	private static final List<String> UPLOADS = Arrays.asList("Certificate", "Employee_Card", "IdCard");
	private static final SecureRandom RANDOM = new SecureRandom();

	private Accounts() {
	}

	/** Res 1 when the mobile is free, 0 when it is registered, -1002 when none was sent (as the app reads it). */
	static Reply checkRegist(Call call) throws Exception {
		String mobile = call.str("mobile");
		if (mobile.isEmpty()) {
			return Reply.ok(NO_FIELD);
		}
		return Reply.ok(Store.find(USER, "Mobile", mobile) == null ? 1 : 0);
	}

	/** Keeps a new code for the mobile and prints it, as the SMS would bring it; Res 1: sent. */
	static Reply confirmCodeGet(Call call) throws Exception {
		String mobile = call.str("mobile");
		if (mobile.isEmpty()) {
			return Reply.refused(NO_FIELD, "手机号码不能为空");
		}
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		JSONObject record = Store.find(CODE, "mobile", mobile);
		if (record == null) {
			record = new JSONObject().put("mobile", mobile);
			Store.table(CODE).add(record);
		}
		record.put("ConfirmCode", code);
		System.out.println("[server] SMS to " + mobile + ": confirm code " + code);
		return Reply.ok(1);
	}

	static Reply confirmCodeCheck(Call call) throws Exception {
		if (!codeSent(call.str("mobile"), call.str("ConfirmCode"))) {
			return Reply.refused(WRONG_CODE, "验证码错误");
		}
		return Reply.ok(1);
	}

	static Reply regist(Call call) throws Exception {
		String mobile = call.str("mobile");
		if (!codeSent(mobile, call.str("confirmCode"))) {
			return Reply.refused(WRONG_CODE, "验证码错误");
		}
		if (Store.find(USER, "Mobile", mobile) != null) {
			return Reply.refused(REGISTERED, "手机号码已经注册");
		}
		JSONObject user = newUser(call.integer("User_Type", 1));
		user.put("Mobile", mobile).put("Pwd", md5(call.str("pwd")));
		return Reply.ok(shown(user));
	}

	static Reply login(Call call) throws Exception {
		JSONObject user = Store.find(USER, "Mobile", call.str("mobile"));
		if (user == null || !user.optString("Pwd").equalsIgnoreCase(call.str("pwd"))) {
			return Reply.refused(WRONG_PASSWORD, "用户名或密码错误");
		}
		user.put("LastLogin_Time", now());
		return Reply.ok(shown(user));
	}

	/** Signs in the user of a QQ/WeChat/Weibo id, making a new one on its first sign-in. */
	static Reply thirdLogin(Call call) throws Exception {
		String type = call.str("third_type");
		String id = call.str("third_id");
		if (id.isEmpty()) {
			return Reply.refused(NO_FIELD, "参数错误");
		}
		JSONObject user = null;
		for (JSONObject record : Store.table(USER)) {
			if (type.equals(record.optString("Third_Type")) && id.equals(record.optString("Third_Id"))) {
				user = record;
			}
		}
		if (user == null) {
			user = newUser(1).put("Third_Type", type).put("Third_Id", id);
		}
		user.put("LastLogin_Time", now());
		return Reply.ok(shown(user));
	}

	/** Res: the users of the ids in uids, in that order. */
	static Reply get(Call call) throws Exception {
		JSONArray users = new JSONArray();
		for (Long uid : call.longs("uids")) {
			JSONObject user = Store.find(USER, "Uid", uid);
			if (user != null) {
				users.put(shown(user));
			}
		}
		return Reply.ok(users);
	}

	/**
	 * Stores the fields sent on the token's user; a new mobile needs its confirm code. The price screens' fields
	 * go where they read them: Cost is the asking price, cost ("1:55.0,2:45") the prices by kind in CostList,
	 * is_accept_invite is Is_Accept_Invite.
	 */
	static Reply set(Call call) throws Exception {
		JSONObject user = user(call);
		if (user == null) {
			return Reply.refused(NO_TOKEN, "请先登录");
		}
		String mobile = call.str("mobile");
		if (!mobile.isEmpty() && !mobile.equals(user.optString("Mobile"))) {
			if (!codeSent(mobile, call.str("ConfirmCode"))) {
				return Reply.refused(WRONG_CODE, "验证码错误");
			}
			user.put("Mobile", mobile);
		}
		for (Map.Entry<String, String> field : call.params.entrySet()) {
			String name = field.getKey();
			if (UPLOADS.contains(name) && !field.getValue().isEmpty()) {
				JSONArray papers = user.optJSONArray(name);
				user.put(name, (papers == null ? new JSONArray() : papers).put(field.getValue()));
			} else if (name.equals("Cost")) {
				price(user, 1, field.getValue());
			} else if (!NOT_USER_FIELDS.contains(name) && !PRIVATE.contains(name)) {
				user.put(name, value(user.opt(name), field.getValue()));
			}
		}
		for (String price : call.str("cost").split(",")) {
			if (price.contains(":")) {
				price(user, Integer.parseInt(price.split(":")[0]), price.split(":")[1]);
			}
		}
		if (!call.str("is_accept_invite").isEmpty()) {
			user.put("Is_Accept_Invite", Integer.parseInt(call.str("is_accept_invite")));
		}
		return Reply.ok(shown(user));
	}

	/** Sets the price of its kind (1 asking, 2 invited patients) in CostList; the asking price is Cost too. */
	private static void price(JSONObject user, int kind, String text) throws JSONException {
		Object price = value(0, text);
		JSONArray prices = new JSONArray().put(new JSONObject().put("Key", kind).put("Value", price));
		JSONArray old = user.optJSONArray("CostList");
		for (int i = 0; old != null && i < old.length(); i++) {
			if (old.getJSONObject(i).optInt("Key") != kind) {
				prices.put(old.get(i));
			}
		}
		user.put("CostList", prices);
		if (kind == 1) {
			user.put("Cost", price);
		}
	}

	static Reply setPwd(Call call) throws Exception {
		String mobile = call.str("mobile");
		if (!codeSent(mobile, call.str("confirmCode"))) {
			return Reply.refused(WRONG_CODE, "验证码错误");
		}
		JSONObject user = Store.find(USER, "Mobile", mobile);
		if (user == null) {
			return Reply.refused(NO_USER, "用户不存在");
		}
		user.put("Pwd", md5(call.str("pwd")));
		return Reply.ok(shown(user));
	}

	/** The user of the call's token, or null. */
	static JSONObject user(Call call) throws IOException, JSONException {
		String token = call.str("token");
		return token.isEmpty() ? null : Store.find(USER, "Token", token);
	}

	/** A copy of the user without its private fields. */
	static JSONObject shown(JSONObject user) throws JSONException {
		JSONObject copy = new JSONObject(user.toString());
		for (String field : PRIVATE) {
			copy.remove(field);
		}
		return copy;
	}

	private static boolean codeSent(String mobile, String code) throws IOException, JSONException {
		JSONObject record = Store.find(CODE, "mobile", mobile);
		return record != null && !code.isEmpty() && code.equals(record.optString("ConfirmCode"));
	}

	static JSONObject newUser(int type) throws IOException, JSONException {
		JSONObject user = new JSONObject(NEW_USER).put("Uid", Store.nextId()).put("User_Type", type)
				.put("Token", new BigInteger(128, RANDOM).toString(16)).put("CreateTime", now());
		Store.table(USER).add(user);
		return user;
	}

	/**
	 * The text sent, typed like the value it replaces: numbers stay numbers, JSON lists become lists, and so do
	 * comma-joined texts sent for a list (as the profile's choosers send them).
	 */
	static Object value(Object old, String text) {
		if (old instanceof JSONArray && !text.startsWith("[")) {
			return new JSONArray(text.isEmpty() ? Arrays.asList() : Arrays.asList(text.split(",")));
		}
		try {
			if (old instanceof Number) {
				return text.contains(".") ? (Object) Double.valueOf(text) : (Object) Long.valueOf(text);
			}
			if (old instanceof JSONArray || text.startsWith("[")) {
				return new JSONArray(text);
			}
		} catch (NumberFormatException | JSONException e) {
			// kept as text
		}
		return text;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String md5(String text) throws NoSuchAlgorithmException {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, digest));
	}
}
