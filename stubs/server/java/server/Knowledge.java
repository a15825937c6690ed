// Stand-in backend (stands in for the app's server; see Server): questions and their answers as the lists show
// them, follows, health articles, a symptom's treatments and doctors, the free-consultation day.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Entities read here: "Question" (fields of com.mivatec.skin.net.entity.Question; see Questions), "Answer" and
 * "Appraise" (fields of the entities of those names, found by Qid; an Answer may carry HaoYaoShi_Drugs, the drugs
 * of its diagnosis the partner pharmacy sells), "User", "Goods" (MGID) and "TreatmentProject" (fields of
 * DoctorTreatmentProjectListTask.DoctorTreatmentProjectItem). Entities kept here: "Follow" (fields of
 * com.mivatec.skin.net.entity.Follow: Follower_Uid follows Following_Id, a user when Following_Target_Type is 0, a
 * question when it is 1), "Information" (an article: IID, Information the InformationItem, Mall_Goods_MGID; its
 * Doctors come from Information.Doctor_Uid), "InformationFollow" (Uid, IID), "Activity" (a free-consultation
 * day: CheckIsYizhenTask.YizhenData, its doctoractivity rows with the places left) and "ActivityOrder" (id, the
 * doctoractivity row's id, cuser, status, ctime).
 */
final class Knowledge {

	static final String QUESTION = "Question";
	static final String FOLLOW = "Follow";
	static final String INFORMATION = "Information";
	static final String INFORMATION_FOLLOW = "InformationFollow";
	static final String ACTIVITY = "Activity";
	static final String ACTIVITY_ORDER = "ActivityOrder";

	static final int TARGET_USER = 0;
	static final int TARGET_QUESTION = 1;

	/** Age ranges of Question.GetList's ageRanges: 1 child, 2 teenager, 3 adult, 4 middle-aged and older. */
	private static final int[][] AGES = { {}, { 0, 12 }, { 13, 18 }, { 19, 45 }, { 46, 200 } };

	private Knowledge() {
	}

	/** Res: the questions qids (a list, or ids joined with commas), in that order, each with its answer. */
	static Reply questionGet(Call call) throws Exception {
		JSONObject viewer = Accounts.user(call);
		JSONArray answers = new JSONArray();
		for (Long qid : call.longs("qids")) {
			JSONObject question = Store.find(QUESTION, "Qid", qid);
			if (question != null) {
				answers.put(questionAnswer(question, viewer));
			}
		}
		return Reply.ok(answers);
	}

	/**
	 * Res: {Questions, Count}, newest first, pageSize (10) of them after startQid. Filters when sent: uid (the
	 * asker), doctor_uid, statuses, keyword or keyWord (any of its comma-separated words in the content, the
	 * symptoms or the parts), sex, ageRanges (see AGES), Is_Cost, Is_Appraise. Lists come as JSON or as one value.
	 */
	static Reply questionGetList(Call call) throws Exception {
		JSONObject viewer = Accounts.user(call);
		String keyword = call.str("keyword").isEmpty() ? call.str("keyWord") : call.str("keyword");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject question : Store.table(QUESTION)) {
			if (matches(question, call, keyword)) {
				found.add(question);
			}
		}
		Collections.sort(found, (a, b) -> Long.compare(b.optLong("Qid"), a.optLong("Qid")));
		long start = call.str("startQid").isEmpty() || call.str("startQid").equals("null") ? 0
				: Long.parseLong(call.str("startQid"));
		int size = call.pageSize();
		JSONArray page = new JSONArray();
		for (JSONObject question : found) {
			if ((start <= 0 || question.optLong("Qid") < start) && page.length() < size) {
				page.put(questionAnswer(question, viewer));
			}
		}
		return Reply.ok(new JSONObject().put("Questions", page).put("Count", found.size()));
	}

	private static boolean matches(JSONObject question, Call call, String keyword) throws JSONException {
		if (!call.str("uid").isEmpty() && question.optLong("Uid") != Long.parseLong(call.str("uid"))) {
			return false;
		}
		if (!call.str("doctor_uid").isEmpty() && question.optLong("Doctor_Uid") != Long.parseLong(call.str("doctor_uid"))) {
			return false;
		}
		if (!in(call.longs("statuses"), question.optLong("Status")) || !in(call.longs("sex"), question.optLong("Sex"))) {
			return false;
		}
		if (!call.str("Is_Cost").isEmpty() && question.optInt("Is_Cost") != call.integer("Is_Cost", 0)
				|| !call.str("Is_Appraise").isEmpty() && question.optInt("Is_Appraise") != call.integer("Is_Appraise", 0)) {
			return false;
		}
		List<Long> ages = call.longs("ageRanges");
		boolean aged = ages.isEmpty();
		for (Long range : ages) {
			int age = question.optInt("Age");
			aged |= range > 0 && range < AGES.length && age >= AGES[range.intValue()][0] && age <= AGES[range.intValue()][1];
		}
		if (!aged) {
			return false;
		}
		if (keyword.isEmpty()) {
			return true;
		}
		String text = question.optString("Content") + " " + question.optJSONArray("Symptom") + " " + question.optJSONArray("Part");
		for (String word : keyword.split(",")) {
			if (!word.trim().isEmpty() && text.contains(word.trim())) {
				return true;
			}
		}
		return false;
	}

	private static boolean in(List<Long> values, long value) {
		return values.isEmpty() || values.contains(value);
	}

	/**
	 * A question as QuestionAnswer: the Question with its Answer, Appraise, the asker and the doctor, how many
	 * follow it and whether the viewer (may be null) does.
	 */
	static JSONObject questionAnswer(JSONObject question, JSONObject viewer) throws IOException, JSONException {
		long qid = question.getLong("Qid");
		JSONObject answer = Store.find("Answer", "Qid", qid);
		answer = answer == null ? new JSONObject().put("Qid", qid).put("Malady", "").put("Treatments", new JSONArray())
				.put("CreateTime", question.optString("CreateTime")) : new JSONObject(answer.toString());
		Object drugs = answer.remove("HaoYaoShi_Drugs");
		JSONObject appraise = Store.find(Chats.APPRAISE, "Qid", qid);
		return new JSONObject().put("Qid", qid).put("Question", question).put("Answer", answer)
				.put("Appraise", appraise == null ? new JSONObject().put("Qid", qid) : appraise)
				.put("Patient_User", user(question.optLong("Uid"))).put("Doctor_User", user(question.optLong("Doctor_Uid")))
				.put("HaoYaoShi_Drugs", drugs == null ? new JSONArray() : drugs)
				.put("FollowerCount", followers(TARGET_QUESTION, qid))
				.put("Is_Follow", viewer != null && follow(viewer, TARGET_QUESTION, qid) != null ? 1 : 0);
	}

	private static JSONObject user(long uid) throws IOException, JSONException {
		JSONObject user = uid == 0 ? null : Store.find(Accounts.USER, "Uid", uid);
		return user == null ? new JSONObject() : Accounts.shown(user);
	}

	/** Res: those of uids (users) or qids (questions) the token's user follows. */
	static Reply followCheck(Call call) throws Exception {
		JSONObject user = Accounts.user(call);
		if (user == null) {
			return Reply.refused(Accounts.NO_TOKEN, "请先登录");
		}
		boolean questions = !call.str("qids").isEmpty();
		JSONArray followed = new JSONArray();
		for (Long id : call.longs(questions ? "qids" : "uids")) {
			if (follow(user, questions ? TARGET_QUESTION : TARGET_USER, id) != null) {
				followed.put(id);
			}
		}
		return Reply.ok(followed);
	}

	/** method "add" follows the uids (users) or collects the qids (questions), "cancle" undoes it. Res: the ids. */
	static Reply followSet(Call call) throws Exception {
		JSONObject user = Accounts.user(call);
		if (user == null) {
			return Reply.refused(Accounts.NO_TOKEN, "请先登录");
		}
		boolean questions = !call.str("qids").isEmpty();
		int target = questions ? TARGET_QUESTION : TARGET_USER;
		JSONArray ids = new JSONArray();
		for (Long id : call.longs(questions ? "qids" : "uids")) {
			JSONObject follow = follow(user, target, id);
			if ("cancle".equals(call.str("method"))) {
				Store.table(FOLLOW).remove(follow);
			} else if (follow == null) {
				Store.table(FOLLOW).add(new JSONObject().put("id", String.valueOf(Store.nextId()))
						.put("Follower_Uid", user.getLong("Uid")).put("Following_Id", id)
						.put("Following_Target_Type", target).put("Following_Type", 1).put("CreateTime", now()));
			}
			ids.put(id);
		}
		return Reply.ok(ids);
	}

	static JSONObject follow(JSONObject user, int target, long id) throws IOException, JSONException {
		for (JSONObject follow : Store.table(FOLLOW)) {
			if (follow.optLong("Follower_Uid") == user.getLong("Uid") && follow.optInt("Following_Target_Type") == target
					&& follow.optLong("Following_Id") == id) {
				return follow;
			}
		}
		return null;
	}

	static int followers(int target, long id) throws IOException, JSONException {
		int count = 0;
		for (JSONObject follow : Store.table(FOLLOW)) {
			if (follow.optInt("Following_Target_Type") == target && follow.optLong("Following_Id") == id) {
				count++;
			}
		}
		return count;
	}

	/** Res: {Informations, count}: the articles, newest (highest IID) first, pagesize of them below startid. */
	static Reply informationGetList(Call call) throws Exception {
		return Reply.ok(articles(call, Accounts.user(call), false));
	}

	/** As Information.GetList, for the articles the token's user collected. */
	static Reply informationFollowGetList(Call call) throws Exception {
		JSONObject user = Accounts.user(call);
		if (user == null) {
			return Reply.refused(Accounts.NO_TOKEN, "请先登录");
		}
		return Reply.ok(articles(call, user, true));
	}

	private static JSONObject articles(Call call, JSONObject viewer, boolean collected) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject article : Store.table(INFORMATION)) {
			if (!collected || collected(viewer, article.getLong("IID")) != null) {
				found.add(article);
			}
		}
		Collections.sort(found, (a, b) -> Long.compare(b.optLong("IID"), a.optLong("IID")));
		long start = call.integer("startid", 0);
		int size = call.pageSize();
		JSONArray page = new JSONArray();
		for (JSONObject article : found) {
			if ((start <= 0 || article.getLong("IID") < start) && page.length() < size) {
				page.put(information(article, viewer));
			}
		}
		return new JSONObject().put("Informations", page).put("count", found.size());
	}

	/** An article as InformationGetListTask.Information: with its Doctors and Goods, and the viewer's Is_Follow. */
	static JSONObject information(JSONObject article, JSONObject viewer) throws IOException, JSONException {
		JSONObject shown = new JSONObject(article.toString());
		JSONArray doctors = new JSONArray();
		JSONArray uids = article.getJSONObject("Information").optJSONArray("Doctor_Uid");
		for (int i = 0; uids != null && i < uids.length(); i++) {
			JSONObject doctor = Store.find(Accounts.USER, "Uid", uids.getLong(i));
			if (doctor != null) {
				doctors.put(Accounts.shown(doctor));
			}
		}
		JSONArray goods = new JSONArray();
		JSONArray mgids = article.optJSONArray("Mall_Goods_MGID");
		for (int i = 0; mgids != null && i < mgids.length(); i++) {
			JSONObject item = Store.find("Goods", "MGID", mgids.get(i));
			if (item != null) {
				goods.put(item);
			}
		}
		return shown.put("Doctors", doctors).put("Goods", goods)
				.put("Is_Follow", viewer != null && collected(viewer, article.getLong("IID")) != null ? 1 : 0);
	}

	/** Method "add" collects the article iid, "cancle" drops it. */
	static Reply informationFollowSet(Call call) throws Exception {
		JSONObject user = Accounts.user(call);
		if (user == null) {
			return Reply.refused(Accounts.NO_TOKEN, "请先登录");
		}
		long iid = call.integer("iid", 0);
		if (Store.find(INFORMATION, "IID", iid) == null) {
			return Reply.refused(Accounts.NO_FIELD, "资讯不存在");
		}
		JSONObject follow = collected(user, iid);
		if ("cancle".equals(call.str("Method"))) {
			Store.table(INFORMATION_FOLLOW).remove(follow);
		} else if (follow == null) {
			Store.table(INFORMATION_FOLLOW).add(new JSONObject().put("Uid", user.getLong("Uid")).put("IID", iid));
		}
		return Reply.ok(null);
	}

	private static JSONObject collected(JSONObject user, long iid) throws IOException, JSONException {
		for (JSONObject follow : Store.table(INFORMATION_FOLLOW)) {
			if (follow.optLong("Uid") == user.getLong("Uid") && follow.optLong("IID") == iid) {
				return follow;
			}
		}
		return null;
	}

	/** A bare array: the treatment projects whose keywords, disease or name hold the symptom keywords. */
	static Reply kepuProjectList(Call call) throws Exception {
		JSONArray projects = new JSONArray();
		String keyword = call.str("keywords");
		for (JSONObject project : Store.table("TreatmentProject")) {
			String text = project.optString("keywords") + " " + project.optJSONArray("disease") + " " + project.optString("name");
			if (!keyword.isEmpty() && text.contains(keyword)) {
				projects.put(project);
			}
		}
		return Reply.json(projects);
	}

	/** Res: {Users}: the doctors doctorid as UserWrapper (Uid, User, FollowerCount). */
	static Reply doctorInfo(Call call) throws Exception {
		JSONArray users = new JSONArray();
		for (Long uid : call.longs("doctorid")) {
			JSONObject doctor = Store.find(Accounts.USER, "Uid", uid);
			if (doctor != null) {
				users.put(new JSONObject().put("Uid", uid).put("User", Accounts.shown(doctor))
						.put("FollowerCount", followers(TARGET_USER, uid)).put("Is_Follow", 0));
			}
		}
		return Reply.ok(new JSONObject().put("Users", users));
	}

	/** Conpon/Conpon/getConpon: a bare array of the home tab's entrances (Activities): the open activities. */
	static Reply entrances(Call call) throws Exception {
		JSONArray entrances = new JSONArray();
		for (JSONObject activity : Store.table(ACTIVITY)) {
			if (!"关闭".equals(activity.optString("status"))) {
				entrances.put(new JSONObject().put("pic", activity.optString("pic")).put("name", activity.optString("name"))
						.put("type", "activity"));
			}
		}
		return Reply.json(entrances);
	}

	/** Admin/Activity/activityList/ajax/: a bare array of the activities, each with its doctors and places left. */
	static Reply activityList(Call call) throws Exception {
		return Reply.json(new JSONArray(Store.table(ACTIVITY)));
	}

	/** Admin/Activity/&lt;action&gt;/&lt;name&gt;/&lt;value&gt;/...: the free-consultation day's slots. */
	static Reply activity(Call call) throws Exception {
		String[] path = call.path.substring("/Admin/Activity/".length()).split("/");
		String action = path[0];
		String id = part(path, "id");
		if (action.equals("getLeft")) {
			JSONObject slot = slot(id);
			return Reply.json(new JSONObject().put("left", slot == null ? "0" : slot.optString("left")));
		}
		if (action.equals("checkCondition")) {
			return Reply.json(new JSONObject().put("ResMessage", orderedToday(part(path, "uid")) ? "1" : "0"));
		}
		if (action.equals("order")) {
			JSONObject slot = slot(id);
			if (slot == null) {
				return outcome("1011", "活动不存在");
			}
			if (orderedToday(part(path, "cuser"))) {
				return outcome("1009", "每天只有一次参与义诊机会");
			}
			if (Integer.parseInt(slot.optString("left", "0")) <= 0) {
				return outcome("1008", "义诊名额已满");
			}
			String order = String.valueOf(Store.nextId());
			Store.table(ACTIVITY_ORDER).add(new JSONObject().put("id", order).put("doctoractivity", id)
					.put("cuser", part(path, "cuser")).put("status", part(path, "status")).put("ctime", now()));
			take(slot, -1);
			return outcome("200", order);
		}
		JSONObject order = Store.find(ACTIVITY_ORDER, "id", id);
		if (order == null) {
			return outcome("1011", "订单不存在");
		}
		if (action.equals("updateStatus")) {
			if ("已支付".equals(order.optString("status"))) {
				return outcome("1010", "订单已支付");
			}
			order.put("status", part(path, "status"));
			return outcome("200", id);
		}
		if (action.equals("deleteOrder")) {
			Store.table(ACTIVITY_ORDER).remove(order);
			take(slot(order.getString("doctoractivity")), 1);
			return outcome("200", id);
		}
		return Reply.missing(call.path);
	}

	/** The doctoractivity row id of an activity, or null. */
	private static JSONObject slot(String id) throws IOException, JSONException {
		for (JSONObject activity : Store.table(ACTIVITY)) {
			JSONArray slots = activity.optJSONArray("doctoractivity");
			for (int i = 0; slots != null && i < slots.length(); i++) {
				if (slots.getJSONObject(i).optString("id").equals(id)) {
					return slots.getJSONObject(i);
				}
			}
		}
		return null;
	}

	/** Changes the places left by change, and the places sold the other way. */
	private static void take(JSONObject slot, int change) throws JSONException {
		if (slot != null) {
			slot.put("left", String.valueOf(Integer.parseInt(slot.optString("left", "0")) + change));
			slot.put("saled", String.valueOf(Integer.parseInt(slot.optString("saled", "0")) - change));
		}
	}

	private static boolean orderedToday(String uid) throws IOException, JSONException {
		for (JSONObject order : Store.table(ACTIVITY_ORDER)) {
			if (order.optString("cuser").equals(uid) && order.optString("ctime").startsWith(now().substring(0, 10))) {
				return true;
			}
		}
		return false;
	}

	/** The value after name in a path like id/5/cuser/7, or "". */
	private static String part(String[] path, String name) {
		for (int i = 1; i + 1 < path.length; i++) {
			if (path[i].equals(name)) {
				return path[i + 1];
			}
		}
		return "";
	}

	/** The activity APIs answer ResultCode as text, with the order id or the reason in ResultMessage. */
	private static Reply outcome(String code, String message) throws JSONException {
		return Reply.json(new JSONObject().put("ResultCode", code).put("ResultMessage", message));
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
