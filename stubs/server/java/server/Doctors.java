// Stand-in backend (stands in for the app's server; see Server): finding doctors, a doctor's page (counters,
// appraisals, projects) and the lists of follows.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Entities read here: "User" (doctors: User_Type 2), "Question" and "Follow" (see Knowledge), "Appraise" (see
 * Chats; Level 1 to 5, 4 and up a good appraisal) and "TreatmentProject" (see Treatments: doctor_ids). The
 * recommended order puts the doctors with the most good appraisals first.
 */
final class Doctors {

	private Doctors() {
	}

	/** The users in the recommended order: most good appraisals first, else as they were. */
	static void recommend(List<JSONObject> users) throws IOException, JSONException {
		Map<JSONObject, Integer> good = new IdentityHashMap<JSONObject, Integer>();
		for (JSONObject user : users) {
			good.put(user, appraisals(user.optLong("Uid"), 4, 5));
		}
		users.sort((a, b) -> Integer.compare(good.get(b), good.get(a)));
	}

	/**
	 * User.GetList: Res {Count, Users} (UserWrapper: User, Uid) of User_Type (0 all), KeyWord the user's number
	 * (Uid), mobile or part of the name; Default 1 the recommended order; pageSize of them after StartID.
	 */
	static Reply userGetList(Call call) throws Exception {
		int type = call.integer("User_Type", 1);
		String keyword = call.str("KeyWord").trim();
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject user : Store.table(Accounts.USER)) {
			if ((type == 0 || user.optInt("User_Type") == type) && (keyword.isEmpty()
					|| keyword.equals(user.optString("Uid")) || keyword.equals(user.optString("Mobile"))
					|| user.optString("Name").contains(keyword) || user.optString("Nick").contains(keyword))) {
				found.add(user);
			}
		}
		if (call.integer("Default", 0) == 1) {
			recommend(found);
		}
		long start = call.str("StartID").isEmpty() ? 0 : Long.parseLong(call.str("StartID"));
		int size = call.pageSize();
		JSONArray users = new JSONArray();
		boolean after = start == 0;
		for (JSONObject user : found) {
			if (after && users.length() < size) {
				users.put(new JSONObject().put("Uid", user.getLong("Uid")).put("User", Accounts.shown(user)));
			}
			after |= user.optLong("Uid") == start;
		}
		return Reply.ok(new JSONObject().put("Count", found.size()).put("Users", users));
	}

	/**
	 * Counter.Get: Res [{Key: type, Value: [{Key: uid, Value: count}]}] for each of types and uids. 1001 questions
	 * asked, 1002 questions followed, 2001 questions answered, 2002 / 2003 / 2004 good / middling / bad appraisals
	 * received, 2005 followers, 2006 patients and 2007 doctors followed; others count 0.
	 */
	static Reply counterGet(Call call) throws Exception {
		JSONArray res = new JSONArray();
		for (Long type : call.longs("types")) {
			JSONArray values = new JSONArray();
			for (Long uid : call.longs("uids")) {
				values.put(new JSONObject().put("Key", uid).put("Value", count(type.intValue(), uid)));
			}
			res.put(new JSONObject().put("Key", type).put("Value", values));
		}
		return Reply.ok(res);
	}

	private static int count(int type, long uid) throws IOException, JSONException {
		switch (type) {
		case 2002:
			return appraisals(uid, 4, 5);
		case 2003:
			return appraisals(uid, 3, 3);
		case 2004:
			return appraisals(uid, 1, 2);
		case 2005:
			return Knowledge.followers(Knowledge.TARGET_USER, uid);
		default:
			break;
		}
		int count = 0;
		if (type == 1001 || type == 2001) {
			for (JSONObject question : Store.table(Knowledge.QUESTION)) {
				count += type == 1001 ? (question.optLong("Uid") == uid ? 1 : 0)
						: (question.optLong("Doctor_Uid") == uid && question.optInt("Status") == 3 ? 1 : 0);
			}
		} else if (type == 1002 || type == 2006 || type == 2007) {
			count = follows(uid, type == 1002 ? 2 : 1, type == 2006 ? 1 : 2).size();
		}
		return count;
	}

	private static int appraisals(long doctor, int lowest, int highest) throws IOException, JSONException {
		int count = 0;
		for (JSONObject appraise : Store.table(Chats.APPRAISE)) {
			int level = appraise.optInt("Level");
			count += appraise.optLong("Doctor_Uid") == doctor && level >= lowest && level <= highest ? 1 : 0;
		}
		return count;
	}

	/** Answer.Appraise.GetList: Res {Count, Appraises} of doctor_uid, newest first, pagesize after startid. */
	static Reply appraiseGetList(Call call) throws Exception {
		long doctor = Long.parseLong(call.str("doctor_uid"));
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject appraise : Store.table(Chats.APPRAISE)) {
			if (appraise.optLong("Doctor_Uid") == doctor) {
				found.add(0, appraise);
			}
		}
		String start = call.str("startid").equals("null") ? "" : call.str("startid");
		int size = call.pageSize();
		JSONArray page = new JSONArray();
		boolean after = start.isEmpty();
		for (JSONObject appraise : found) {
			JSONObject shown = new JSONObject(appraise.toString()).put("id", appraise.optString("id", appraise.optString("Qaaid")));
			if (after && page.length() < size) {
				JSONObject patient = Store.find(Accounts.USER, "Uid", appraise.optLong("Patient_Uid"));
				JSONObject doctorUser = Store.find(Accounts.USER, "Uid", doctor);
				page.put(new JSONObject().put("Qid", appraise.optLong("Qid")).put("Appraise", shown)
						.put("Patient_User", patient == null ? new JSONObject() : Accounts.shown(patient))
						.put("Doctor_User", doctorUser == null ? new JSONObject() : Accounts.shown(doctorUser)));
			}
			after |= shown.getString("id").equals(start);
		}
		return Reply.ok(new JSONObject().put("Count", found.size()).put("Appraises", page));
	}

	/** Client/TreatmentProject/ajaxdoctortreatmentproject: a bare array, the projects of doctorid. */
	static Reply doctorProjects(Call call) throws Exception {
		JSONArray projects = new JSONArray();
		for (JSONObject project : Store.table(Treatments.PROJECT)) {
			JSONArray doctors = project.optJSONArray("doctor_ids");
			for (int i = 0; doctors != null && i < doctors.length(); i++) {
				if (String.valueOf(doctors.getLong(i)).equals(call.str("doctorid"))) {
					projects.put(project);
				}
			}
		}
		return Reply.json(projects);
	}

	/**
	 * Follow.GetList: Res {Count, Follows}, the follows of uid (or the token's user), newest first: type 1 users
	 * (targetType 1 patients, 2 doctors, else all), type 2 questions; pagesize of them after the one of startID.
	 */
	static Reply followGetList(Call call) throws Exception {
		long uid = call.integer("uid", 0);
		JSONObject user = Accounts.user(call);
		if (uid == 0 && user == null) {
			return Reply.refused(Accounts.NO_TOKEN, "请先登录");
		}
		List<JSONObject> found = follows(uid != 0 ? uid : user.getLong("Uid"), call.integer("type", 1),
				call.integer("targetType", -1));
		return page(found, call.str("startID"), "Following_Id", call.pageSize());
	}

	/** Follow.GetFollowersList: Res {Count, Follows}, the users following following_id, after startuid. */
	static Reply followersList(Call call) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject follow : Store.table(Knowledge.FOLLOW)) {
			if (follow.optInt("Following_Target_Type") == Knowledge.TARGET_USER
					&& follow.optString("Following_Id").equals(call.str("following_id"))) {
				found.add(0, follow);
			}
		}
		return page(found, call.str("startuid"), "Follower_Uid", call.pageSize());
	}

	/** The follows of uid, newest first: type 1 users of userType (1, 2, else any), type 2 questions. */
	private static List<JSONObject> follows(long uid, int type, int userType) throws IOException, JSONException {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject follow : Store.table(Knowledge.FOLLOW)) {
			if (follow.optLong("Follower_Uid") != uid
					|| follow.optInt("Following_Target_Type") != (type == 2 ? Knowledge.TARGET_QUESTION : Knowledge.TARGET_USER)) {
				continue;
			}
			JSONObject target = type == 2 ? null : Store.find(Accounts.USER, "Uid", follow.optLong("Following_Id"));
			if (type == 2 || target != null && (userType != 1 && userType != 2 || target.optInt("User_Type") == userType)) {
				found.add(0, follow);
			}
		}
		return found;
	}

	private static Reply page(List<JSONObject> found, String start, String field, int size) throws JSONException {
		JSONArray page = new JSONArray();
		boolean after = start.isEmpty() || start.equals("0") || start.equals("null");
		for (JSONObject follow : found) {
			if (after && page.length() < size) {
				page.put(follow);
			}
			after |= follow.optString(field).equals(start);
		}
		return Reply.ok(new JSONObject().put("Count", found.size()).put("Follows", page));
	}
}
