// Stand-in backend (stands in for the app's server; see Server): the doctor side's answer templates and case
// records, and a hospital's page.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Entities: "TempleAnswer" (a doctor's answer template: fields of com.mivatec.skin.net.entity.Answer, Taid and
 * Doctor_Uid among them) and "MRUser" (a doctor's case record: fields of MRUserGetListTask.MRUser, plus Doctor_Uid,
 * the doctor it belongs to; its Uid is its User's). Both are seeded; doctors are the users of User_Type 2. A
 * template's or record's answer takes the fields Questions.answer reads.
 */
final class DoctorSide {

	static final String TEMPLATE = "TempleAnswer";
	static final String RECORD = "MRUser";

	private DoctorSide() {
	}

	/** Temple.Answer.GetList: Res {Count, List}, the token's templates, newest first, pageSize after startID. */
	static Reply templeAnswerGetList(Call call) throws Exception {
		JSONObject user = Accounts.user(call);
		if (user == null) {
			return Reply.refused(Accounts.NO_TOKEN, "请先登录");
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject template : Store.table(TEMPLATE)) {
			if (template.optLong("Doctor_Uid") == user.getLong("Uid")) {
				found.add(template);
			}
		}
		found.sort((a, b) -> Long.compare(b.optLong("Taid"), a.optLong("Taid")));
		long start = call.str("startID").isEmpty() ? 0 : Long.parseLong(call.str("startID"));
		int size = call.pageSize();
		JSONArray page = new JSONArray();
		for (JSONObject template : found) {
			if ((start == 0 || template.optLong("Taid") < start) && page.length() < size) {
				page.put(template);
			}
		}
		return Reply.ok(new JSONObject().put("Count", found.size()).put("List", page));
	}

	/** Temple.Answer.Set: a new template of the token's doctor, or the changed template taid. Res: the template. */
	static Reply templeAnswerSet(Call call) throws Exception {
		JSONObject user = Accounts.user(call);
		if (user == null) {
			return Reply.refused(Accounts.NO_TOKEN, "请先登录");
		}
		JSONObject template = mine(TEMPLATE, "Taid", call.str("taid"), user);
		if (template == null) {
			template = new JSONObject().put("Taid", Store.nextId()).put("Doctor_Uid", user.get("Uid"))
					.put("CreateTime", Payments.now());
			Store.table(TEMPLATE).add(template);
		}
		return Reply.ok(Questions.answer(template, call));
	}

	/** Temple.Answer.Del: drops the token's templates of the ids in taids. Res: how many. */
	static Reply templeAnswerDel(Call call) throws Exception {
		return delete(call, TEMPLATE, "Taid", call.longs("taids"));
	}

	/**
	 * MR.User.Set: sets the fields sent on the User of the token's record MRUID, typed like the fields they
	 * replace, or on a new record when none is sent. Res: the record's User.
	 */
	static Reply mrUserSet(Call call) throws Exception {
		JSONObject user = Accounts.user(call);
		if (user == null) {
			return Reply.refused(Accounts.NO_TOKEN, "请先登录");
		}
		JSONObject record = mine(RECORD, "Uid", call.str("MRUID"), user);
		if (record == null) {
			long uid = Store.nextId();
			record = new JSONObject().put("Uid", uid).put("Doctor_Uid", user.get("Uid")).put("Source", 1).put("User",
					new JSONObject(Accounts.NEW_USER).put("Uid", uid).put("User_Type", 1).put("CreateTime", Payments.now()));
			Store.table(RECORD).add(record);
		}
		JSONObject patient = record.getJSONObject("User");
		for (String field : call.params.keySet()) {
			if (!Arrays.asList("api", "appname", "token", "MRUID").contains(field)) {
				patient.put(field, Accounts.value(patient.opt(field), call.str(field)));
			}
		}
		return Reply.ok(patient);
	}

	/** MR.User.Del: drops the token's record MRUid. Res: how many. */
	static Reply mrUserDel(Call call) throws Exception {
		return delete(call, RECORD, "Uid", call.longs("MRUid"));
	}

	/**
	 * MR.User.Regist: an account for the patient of the token's record uid, with the record's details and the
	 * mobile sent, who is told so by SMS (printed).
	 */
	static Reply mrUserRegist(Call call) throws Exception {
		JSONObject user = Accounts.user(call);
		if (user == null) {
			return Reply.refused(Accounts.NO_TOKEN, "请先登录");
		}
		JSONObject record = mine(RECORD, "Uid", call.str("uid"), user);
		if (record == null || call.str("mobile").isEmpty()) {
			return Reply.refused(Accounts.NO_FIELD, "病历不存在");
		}
		if (Store.find(Accounts.USER, "Mobile", call.str("mobile")) != null) {
			return Reply.refused(Accounts.REGISTERED, "手机号码已经注册");
		}
		JSONObject details = record.getJSONObject("User").put("Mobile", call.str("mobile"));
		JSONObject patient = Accounts.newUser(1);
		for (Iterator<String> fields = details.keys(); fields.hasNext();) {
			String field = fields.next();
			if (!Arrays.asList("Uid", "CreateTime", "User_Type").contains(field)) {
				patient.put(field, details.get(field));
			}
		}
		System.out.println("[server] SMS to " + call.str("mobile") + ": " + user.optString("Name") + " opened your account");
		return Reply.ok(null);
	}

	/** MR.Question.Set: the answer to question qId kept on the token's record mruid. Res: that answer. */
	static Reply mrQuestionSet(Call call) throws Exception {
		JSONObject user = Accounts.user(call);
		if (user == null) {
			return Reply.refused(Accounts.NO_TOKEN, "请先登录");
		}
		JSONObject record = mine(RECORD, "Uid", call.str("mruid"), user);
		if (record == null) {
			return Reply.refused(Accounts.NO_FIELD, "病历不存在");
		}
		JSONObject answer = record.optJSONObject("Answer");
		if (answer == null) {
			answer = new JSONObject().put("Qid", Store.nextId()).put("Symptom", new JSONArray()).put("Treatments", new JSONArray());
			record.put("Answer", answer);
		}
		if (!call.str("qId").isEmpty()) {
			answer.put("Qid", Long.parseLong(call.str("qId")));
		}
		return Reply.ok(Questions.answer(answer, call));
	}

	/** The record of the entity whose field is value, when it is the user's; null else. */
	private static JSONObject mine(String entity, String field, String value, JSONObject user) throws Exception {
		JSONObject record = value.isEmpty() ? null : Store.find(entity, field, value);
		return record != null && record.optLong("Doctor_Uid") == user.getLong("Uid") ? record : null;
	}

	/** Drops the token's records of the entity whose field is one of ids. Res: how many. */
	private static Reply delete(Call call, String entity, String field, List<Long> ids) throws Exception {
		JSONObject user = Accounts.user(call);
		if (user == null) {
			return Reply.refused(Accounts.NO_TOKEN, "请先登录");
		}
		int count = 0;
		for (Long id : ids) {
			JSONObject record = mine(entity, field, String.valueOf(id), user);
			count += record != null && Store.table(entity).remove(record) ? 1 : 0;
		}
		return Reply.ok(count);
	}

	/**
	 * MR.User.GetList: Res {Count, MRUsers}, the token's case records, pagesize of them after the one of startuid
	 * (0: from the first); the Answer only when need_question is 1.
	 */
	static Reply mrUserGetList(Call call) throws Exception {
		JSONObject user = Accounts.user(call);
		if (user == null) {
			return Reply.refused(Accounts.NO_TOKEN, "请先登录");
		}
		long start = call.integer("startuid", 0);
		int size = call.pageSize();
		int count = 0;
		boolean after = start == 0;
		JSONArray page = new JSONArray();
		for (JSONObject record : Store.table(RECORD)) {
			if (record.optLong("Doctor_Uid") != user.getLong("Uid")) {
				continue;
			}
			count++;
			if (after && page.length() < size) {
				JSONObject shown = new JSONObject(record.toString());
				shown.remove("Doctor_Uid");
				if (call.integer("need_question", 0) != 1) {
					shown.remove("Answer");
				}
				page.put(shown);
			}
			after |= record.optLong("Uid") == start;
		}
		return Reply.ok(new JSONObject().put("Count", count).put("MRUsers", page));
	}

	/**
	 * Client/TreatmentProject/hospitalHomeData: a plain object, the hospital sent (FullName), its doctors
	 * (doctor_info: {Uid, User} of the doctors whose Hospital it is) and its projects (treatmentproject).
	 */
	static Reply hospitalHomeData(Call call) throws Exception {
		String hospital = call.str("hospital");
		JSONArray doctors = new JSONArray();
		for (JSONObject user : Store.table(Accounts.USER)) {
			if (user.optInt("User_Type") == 2 && !hospital.isEmpty() && hospital.equals(user.optString("Hospital"))) {
				doctors.put(new JSONObject().put("Uid", user.getLong("Uid")).put("User", Accounts.shown(user)));
			}
		}
		JSONArray projects = new JSONArray();
		for (JSONObject project : Store.table(Treatments.PROJECT)) {
			if (!hospital.isEmpty() && hospital.equals(project.optString("hospital"))) {
				projects.put(project);
			}
		}
		return Reply.json(new JSONObject().put("FullName", hospital).put("doctor_info", doctors)
				.put("treatmentproject", projects));
	}
}
