// Stand-in backend (stands in for the app's server; see Server): treatment projects, their comments, and the
// bookings (reservations) of a project.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Entities: "TreatmentProject" (fields of TreatmentProjectDetailTask.TreatmentProjectDetailResponse, plus doctor_ids:
 * the uids of its doctors), "TreatmentComment" (fields of com.mivatec.skin.net.entity.Comment, plus id,
 * treatmentprojectid, userid, commentslevel) and "DoctorReserve" (a booking: fields of
 * DoctorReserveDetailTask.DoctorReserveDetail, plus userid, username, sex, age, mobile, client_id; is_afternoon is
 * only set for an afternoon). A booking starts as 待确认; the hospital's side moves it on with reserveStatus
 * (已确认, 已消费, 取消).
 */
final class Treatments {

	static final String PROJECT = "TreatmentProject";
	static final String COMMENT = "TreatmentComment";
	static final String RESERVE = "DoctorReserve";

	/** How many of the newest comments a project's detail carries. */
	private static final int DETAIL_COMMENTS = 3;

	private Treatments() {
	}

	/** A bare array: the projects of category and disease (when sent), page (from 1) of pagesize. */
	static Reply projectList(Call call) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject project : Store.table(PROJECT)) {
			if ((call.str("category").isEmpty() || call.str("category").equals(project.optString("category")))
					&& (call.str("disease").isEmpty() || has(project.optJSONArray("disease"), call.str("disease")))) {
				found.add(project);
			}
		}
		int size = call.pageSize();
		int from = (call.integer("page", 1) - 1) * size;
		return Reply.json(new JSONArray(found.subList(Math.min(from, found.size()), Math.min(from + size, found.size()))));
	}

	/** {code, desc, data}: the diseases the projects treat. */
	static Reply getDisease(Call call) throws Exception {
		Set<String> diseases = new LinkedHashSet<String>();
		for (JSONObject project : Store.table(PROJECT)) {
			JSONArray disease = project.optJSONArray("disease");
			for (int i = 0; disease != null && i < disease.length(); i++) {
				diseases.add(disease.getString(i));
			}
		}
		return Reply.json(new JSONObject().put("code", 200).put("desc", "").put("data", new JSONArray(diseases)));
	}

	/** The project id as a plain object, with its newest comments and its doctors (doctor_info). */
	static Reply projectInfo(Call call) throws Exception {
		JSONObject project = Store.find(PROJECT, "id", call.str("id"));
		if (project == null) {
			return Reply.missing("project " + call.str("id"));
		}
		List<JSONObject> comments = comments(project.getInt("id"));
		JSONArray doctors = new JSONArray();
		JSONArray uids = project.optJSONArray("doctor_ids");
		for (int i = 0; uids != null && i < uids.length(); i++) {
			JSONObject doctor = Store.find(Accounts.USER, "Uid", uids.getLong(i));
			if (doctor != null) {
				doctors.put(Accounts.shown(doctor));
			}
		}
		return Reply.json(new JSONObject(project.toString())
				.put("comments", new JSONArray(comments.subList(0, Math.min(DETAIL_COMMENTS, comments.size()))))
				.put("doctor_info", doctors));
	}

	/** A bare array: the comments of treatmentprojectid, newest first, from start up to end. */
	static Reply commentsList(Call call) throws Exception {
		List<JSONObject> comments = comments(call.integer("treatmentprojectid", 0));
		int start = Math.min(call.integer("start", 0), comments.size());
		return Reply.json(new JSONArray(comments.subList(start, Math.max(start, Math.min(call.integer("end", 0), comments.size())))));
	}

	/**
	 * Stores the comment of userid on treatmentprojectid, naming the doctor of the user's booking of it (or the
	 * project's first doctor); that booking's comments are set, so it is not reviewed again.
	 */
	static Reply projectComments(Call call) throws Exception {
		JSONObject user = Store.find(Accounts.USER, "Uid", call.str("userid"));
		if (user == null) {
			return Reply.refused(Accounts.NO_USER, "用户不存在");
		}
		JSONObject project = Store.find(PROJECT, "id", call.str("treatmentprojectid"));
		if (project == null) {
			return Reply.refused(Accounts.NO_FIELD, "项目不存在");
		}
		long doctor = project.optJSONArray("doctor_ids") == null ? 0 : project.getJSONArray("doctor_ids").optLong(0);
		for (JSONObject reserve : Store.table(RESERVE)) {
			if (reserve.optString("userid").equals(call.str("userid")) && reserve.optString("pid").equals(project.optString("id"))
					&& "已消费".equals(reserve.optString("status")) && reserve.optString("comments").isEmpty()) {
				reserve.put("comments", call.str("comments"));
				doctor = reserve.optLong("doctor_id");
				break;
			}
		}
		JSONObject doctorUser = Store.find(Accounts.USER, "Uid", doctor);
		String name = user.optString("Name");
		Store.table(COMMENT).add(new JSONObject().put("id", Store.nextId()).put("treatmentprojectid", project.getInt("id"))
				.put("userid", user.getLong("Uid")).put("cuser", name.isEmpty() ? user.optString("Mobile") : name)
				.put("user_pic", user.optString("Pic")).put("comments", call.str("comments"))
				.put("commentslevel", call.str("commentslevel")).put("commentstime", now())
				.put("doctor_id", doctor).put("doctor_name", doctorUser == null ? "" : doctorUser.optString("Name")));
		return Reply.ok(null);
	}

	/**
	 * Books treatmentprojectid for userid when validatecode is the code last sent to mobile; time is
	 * "yyyy-MM-dd 是" for an afternoon, "yyyy-MM-dd 不是" for a morning. ResultMessage: the new booking's id.
	 */
	static Reply reserveCreate(Call call) throws Exception {
		String mobile = call.str("mobile");
		JSONObject code = Store.find(Accounts.CODE, "mobile", mobile);
		if (code == null || call.str("validatecode").isEmpty() || !call.str("validatecode").equals(code.optString("ConfirmCode"))) {
			return Reply.refused(Accounts.WRONG_CODE, "验证码错误");
		}
		if (Store.find(Accounts.USER, "Uid", call.str("userid")) == null) {
			return Reply.refused(Accounts.NO_USER, "用户不存在");
		}
		JSONObject project = Store.find(PROJECT, "id", call.str("treatmentprojectid"));
		if (project == null) {
			return Reply.refused(Accounts.NO_FIELD, "项目不存在");
		}
		String[] time = call.str("time").split(" ");
		long id = Store.nextId();
		JSONObject reserve = new JSONObject().put("id", id).put("reserve_no", "YY" + id).put("status", "待确认")
				.put("pid", project.optString("id")).put("name", project.optString("name"))
				.put("hospital", project.optString("hospital")).put("discount_price", project.optInt("discount_price"))
				.put("url", project.optString("url")).put("booktime", time[0] + " 00:00:00").put("ctime", now())
				.put("comments", "").put("userid", call.str("userid")).put("username", call.str("username"))
				.put("sex", call.str("sex")).put("age", call.integer("age", 0)).put("mobile", mobile)
				.put("client_id", call.str("client_id"));
		JSONArray doctors = project.optJSONArray("doctor_ids");
		reserve.put("doctor_id", doctors == null ? 0 : doctors.optLong(0));
		if (time.length > 1 && time[1].equals("是")) {
			reserve.put("is_afternoon", "是");
		}
		Store.table(RESERVE).add(reserve);
		return Reply.json(new JSONObject().put("ResultCode", 200).put("ResultMessage", String.valueOf(id)));
	}

	/** A bare array: the bookings of userid (of status, when sent), newest first. */
	static Reply reserveList(Call call) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject reserve : Store.table(RESERVE)) {
			if (!call.str("userid").isEmpty() && reserve.optString("userid").equals(call.str("userid"))
					&& (call.str("status").isEmpty() || call.str("status").equals(reserve.optString("status")))) {
				found.add(reserve);
			}
		}
		Collections.reverse(found);
		return Reply.json(new JSONArray(found));
	}

	/** A bare array holding the booking reserveid, or none. */
	static Reply reserveInfo(Call call) throws Exception {
		JSONObject reserve = Store.find(RESERVE, "id", call.str("reserveid"));
		return Reply.json(reserve == null ? new JSONArray() : new JSONArray().put(reserve));
	}

	/** The hospital's side: sets status on the bookings userid made with the doctor doctorid. Res: how many. */
	static Reply reserveStatus(Call call) throws Exception {
		int changed = 0;
		for (JSONObject reserve : Store.table(RESERVE)) {
			if (reserve.optString("userid").equals(call.str("userid")) && reserve.optString("doctor_id").equals(call.str("doctorid"))) {
				reserve.put("status", call.str("status"));
				changed++;
			}
		}
		return changed == 0 ? Reply.refused(Accounts.NO_FIELD, "预约不存在") : Reply.ok(changed);
	}

	/** The comments of the project, newest first. */
	private static List<JSONObject> comments(int project) throws IOException, JSONException {
		List<JSONObject> comments = new ArrayList<JSONObject>();
		for (JSONObject comment : Store.table(COMMENT)) {
			if (comment.optInt("treatmentprojectid") == project) {
				comments.add(comment);
			}
		}
		Collections.sort(comments, (a, b) -> b.optString("commentstime").compareTo(a.optString("commentstime")));
		return comments;
	}

	private static boolean has(JSONArray values, String value) {
		for (int i = 0; values != null && i < values.length(); i++) {
			if (value.equals(values.optString(i))) {
				return true;
			}
		}
		return false;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
