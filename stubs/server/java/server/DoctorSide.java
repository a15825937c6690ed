// Stand-in backend (stands in for the app's server; see Server): the doctor side's answer templates and case
// records, and a hospital's page.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Entities: "TempleAnswer" (a doctor's answer template: fields of com.mivatec.skin.net.entity.Answer, Taid and
 * Doctor_Uid among them) and "MRUser" (a doctor's case record: fields of MRUserGetListTask.MRUser, plus Doctor_Uid,
 * the doctor it belongs to). Both are seeded; doctors are the users of User_Type 2.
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
