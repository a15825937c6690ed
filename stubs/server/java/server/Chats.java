// Stand-in backend (stands in for the app's server; see Server): chats with doctors, the conversation list,
// appraisals of answers, and the push messages the chats bring.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Entities: "Dialog" (one chat message, fields of com.mivatec.skin.net.entity.Session: id, Qid, Uid the sender,
 * Receive_Uid, Content, FilePath, FileLength, Pic, type 1 text / 2 picture / 3 voice, CreateTime, Is_Received,
 * plus Follow_Up 1 for a patient's follow-up question after the answer), "Message" (a push message for a user:
 * id, Uid the receiver, Sender_Uid, Type, Content the payload as the app's receiver reads it - a JSON array of
 * {"Key","Value"} -, CreateTime, Is_Received) and "Appraise" (com.mivatec.skin.net.entity.Appraise). Questions
 * are the "Question" records (fields of com.mivatec.skin.net.entity.Question). Getui delivers the messages; here
 * {@link #deliver} does, through the push stand-in.
 */
public final class Chats {

	static final String DIALOG = "Dialog";
	static final String MESSAGE = "Message";
	static final String APPRAISE = "Appraise";
	static final String RELATIONSHIP = "RelationShip";
	static final String QUESTION = "Question";

	/** Follow-up questions a patient may send after the answer (the 2003 message tells so). */
	static final int FOLLOW_UPS = 5;
	static final int NO_QUESTION = -1007;
	static final int NO_FOLLOW_UPS = -1008;
	static final int APPRAISED = -1009;

	private Chats() {
	}

	/**
	 * Sends a chat message (Content, or Pic a picture id from SYS.UploadPic, or psv a voice file with FileLength)
	 * about question qid to user Uid, and keeps the push message the receiver gets. Res: FollowTimes_Remain, the
	 * follow-up questions the asker has left.
	 */
	static Reply dialogSend(Call call) throws Exception {
		JSONObject me = Accounts.user(call);
		if (me == null) {
			return Reply.refused(Accounts.NO_TOKEN, "请先登录");
		}
		long qid = call.integer("qid", 0);
		JSONObject question = qid == 0 ? null : Store.find(QUESTION, "Qid", qid);
		if (qid != 0 && question == null) {
			return Reply.refused(NO_QUESTION, "问题不存在");
		}
		boolean followUp = question != null && question.optInt("Status") == 3
				&& question.optLong("Uid") == me.getLong("Uid");
		int used = followUps(qid, me.getLong("Uid"));
		if (followUp && used >= FOLLOW_UPS) {
			return Reply.refused(NO_FOLLOW_UPS, "追问次数已用完");
		}
		long id = Store.nextId();
		JSONObject dialog = new JSONObject().put("id", id).put("Qid", qid).put("Uid", me.getLong("Uid"))
				.put("Receive_Uid", call.integer("Uid", 0)).put("Content", "").put("FilePath", "")
				.put("Pic", new JSONArray()).put("User_Type", me.optInt("User_Type")).put("Is_Received", 0)
				.put("Follow_Up", followUp ? 1 : 0).put("CreateTime", now());
		byte[] voice = call.file("psv");
		if (voice != null) {
			Store.PICS.put("voice" + id, voice);
			dialog.put("type", 3).put("FilePath", "http://images.example/mfpic/voice" + id)
					.put("FileLength", call.str("FileLength"));
		} else if (!call.str("Pic").isEmpty()) {
			dialog.put("type", 2).put("Pic", new JSONArray().put(call.str("Pic")));
		} else if (!call.str("Content").isEmpty()) {
			dialog.put("type", 1).put("Content", call.str("Content"));
		} else {
			return Reply.refused(Accounts.NO_FIELD, "发送内容不能为空");
		}
		Store.table(DIALOG).add(dialog);
		JSONObject shown = new JSONObject(dialog.toString());
		shown.remove("Follow_Up");
		message(dialog.getLong("Receive_Uid"), me.getLong("Uid"), 3000, qid, "收到新的会话", shown.toString());
		int remain = FOLLOW_UPS - used - (followUp ? 1 : 0);
		return Reply.ok(new JSONObject().put("FollowTimes_Remain", remain));
	}

	/** The follow-up questions the user has sent about the question. */
	private static int followUps(long qid, long uid) throws IOException, JSONException {
		int used = 0;
		for (JSONObject dialog : Store.table(DIALOG)) {
			if (dialog.optLong("Qid") == qid && dialog.optLong("Uid") == uid && dialog.optInt("Follow_Up") == 1) {
				used++;
			}
		}
		return used;
	}

	/** Keeps a push message for the receiver: the payload the app's MessageReceiver reads. */
	static JSONObject message(long to, long from, int type, long qid, String title, String content)
			throws IOException, JSONException {
		String id = "m" + Store.nextId();
		JSONArray payload = new JSONArray().put(pair("id", id)).put(pair("Type", type)).put(pair("Title", title))
				.put(pair("question.qid", String.valueOf(qid))).put(pair("content", content));
		payload.put(pair(type == 3000 || type == 3999 ? "sender.uid" : "doctor.uid", from));
		JSONObject message = new JSONObject().put("id", id).put("Uid", to).put("Sender_Uid", from).put("Type", type)
				.put("Content", payload.toString()).put("CreateTime", now()).put("Is_Received", 0);
		Store.table(MESSAGE).add(message);
		return message;
	}

	private static JSONObject pair(String key, Object value) throws JSONException {
		return new JSONObject().put("Key", key).put("Value", value);
	}

	/** Marks the token user's push message id as received. */
	static Reply messageReceived(Call call) throws Exception {
		JSONObject me = Accounts.user(call);
		if (me == null) {
			return Reply.refused(Accounts.NO_TOKEN, "请先登录");
		}
		JSONObject message = Store.find(MESSAGE, "id", call.str("id"));
		if (message == null || message.optLong("Uid") != me.getLong("Uid")) {
			return Reply.refused(Accounts.NO_FIELD, "消息不存在");
		}
		message.put("Is_Received", 1);
		return Reply.ok(1);
	}

	/** Answer.Session.Received: marks the chat messages ids of question qid sent to the token user read. Res: how many. */
	static Reply sessionReceived(Call call) throws Exception {
		JSONObject me = Accounts.user(call);
		if (me == null) {
			return Reply.refused(Accounts.NO_TOKEN, "请先登录");
		}
		int count = 0;
		for (JSONObject dialog : Store.table(DIALOG)) {
			if (call.longs("ids").contains(dialog.optLong("id")) && dialog.optLong("Qid") == call.integer("qid", 0)
					&& dialog.optLong("Receive_Uid") == me.getLong("Uid")) {
				dialog.put("Is_Received", 1);
				count++;
			}
		}
		return Reply.ok(count);
	}

	/**
	 * RelationShip.Set: keeps what the token user sets on the relationship with user rsuid (entity "RelationShip":
	 * Uid, RSUid and the fields of com.mivatec.skin.net.entity.RelationShip sent; is_follow is Is_Follow), which
	 * RelationShip.Get and GetList then show. Res: the relationship.
	 */
	static Reply relationshipSet(Call call) throws Exception {
		JSONObject me = Accounts.user(call);
		if (me == null) {
			return Reply.refused(Accounts.NO_TOKEN, "请先登录");
		}
		JSONObject set = kept(me.getLong("Uid"), call.integer("rsuid", 0));
		if (set == null) {
			set = new JSONObject().put("Uid", me.get("Uid")).put("RSUid", call.integer("rsuid", 0));
			Store.table(RELATIONSHIP).add(set);
		}
		for (String field : new String[] { "Name", "Mobile", "Visiting_Time", "Condition", "Diagnose" }) {
			if (call.params.containsKey(field)) {
				set.put(field, call.str(field));
			}
		}
		for (String field : new String[] { "RSSource", "IS_RSAcceptMSG", "is_follow" }) {
			if (!call.str(field).isEmpty()) {
				set.put(field.equals("is_follow") ? "Is_Follow" : field, call.integer(field, 0));
			}
		}
		return Reply.ok(set);
	}

	/** What the user set on the relationship with user uid through RelationShip.Set, or null. */
	private static JSONObject kept(long uid, long rsuid) throws IOException, JSONException {
		for (JSONObject relationship : Store.table(RELATIONSHIP)) {
			if (relationship.optLong("Uid") == uid && relationship.optLong("RSUid") == rsuid) {
				return relationship;
			}
		}
		return null;
	}

	/**
	 * Res: the messages between the token user and user uid, oldest first, each {id, Is_Received, CreateTime,
	 * Content} with Content the payload text.
	 */
	static Reply chatHistory(Call call) throws Exception {
		JSONObject me = Accounts.user(call);
		if (me == null) {
			return Reply.refused(Accounts.NO_TOKEN, "请先登录");
		}
		long uid = me.getLong("Uid");
		long peer = call.integer("uid", 0);
		JSONArray history = new JSONArray();
		for (JSONObject message : Store.table(MESSAGE)) {
			long to = message.optLong("Uid");
			long from = message.optLong("Sender_Uid");
			if (to == uid && from == peer || to == peer && from == uid) {
				history.put(new JSONObject().put("id", message.get("id")).put("Is_Received", message.get("Is_Received"))
						.put("CreateTime", message.get("CreateTime")).put("Content", message.get("Content")));
			}
		}
		return Reply.ok(history);
	}

	/** Res: Count and Users, one UserWrapper per doctor the token user asked, the latest question first. */
	static Reply relationshipGetList(Call call) throws Exception {
		JSONObject me = Accounts.user(call);
		if (me == null) {
			return Reply.refused(Accounts.NO_TOKEN, "请先登录");
		}
		JSONArray users = new JSONArray();
		for (JSONObject question : latestQuestions(me.getLong("Uid")).values()) {
			JSONObject wrapper = wrapper(me, question.optLong("Doctor_Uid"), question);
			if (wrapper != null) {
				users.put(wrapper);
			}
		}
		return Reply.ok(new JSONObject().put("Count", users.length()).put("Users", users));
	}

	/** Res: Users, the UserWrapper of each user in rsuids as the token user sees them. */
	static Reply relationshipGet(Call call) throws Exception {
		JSONObject me = Accounts.user(call);
		if (me == null) {
			return Reply.refused(Accounts.NO_TOKEN, "请先登录");
		}
		Map<Long, JSONObject> latest = latestQuestions(me.getLong("Uid"));
		JSONArray users = new JSONArray();
		for (Long uid : call.longs("rsuids")) {
			JSONObject wrapper = wrapper(me, uid, latest.get(uid));
			if (wrapper != null) {
				users.put(wrapper);
			}
		}
		return Reply.ok(new JSONObject().put("Users", users));
	}

	/** The latest question the patient asked each doctor, by the doctor's uid, the latest first. */
	private static Map<Long, JSONObject> latestQuestions(long patient) throws IOException, JSONException {
		List<JSONObject> asked = new ArrayList<JSONObject>();
		for (JSONObject question : Store.table(QUESTION)) {
			if (question.optLong("Uid") == patient && question.optLong("Doctor_Uid") != 0) {
				asked.add(question);
			}
		}
		asked.sort((a, b) -> Long.compare(b.optLong("Qid"), a.optLong("Qid")));
		Map<Long, JSONObject> latest = new LinkedHashMap<Long, JSONObject>();
		for (JSONObject question : asked) {
			latest.putIfAbsent(question.optLong("Doctor_Uid"), question);
		}
		return latest;
	}

	/**
	 * The other user with the latest question between them (QuestionSearch) and the relationship: the patient may
	 * still write (IS_RSAcceptMSG 1) until the answer is given and the follow-ups are used up.
	 */
	private static JSONObject wrapper(JSONObject me, long uid, JSONObject question) throws IOException, JSONException {
		JSONObject user = Store.find(Accounts.USER, "Uid", uid);
		if (user == null) {
			return null;
		}
		JSONObject search = new JSONObject().put("Qid", 0);
		boolean open = true;
		String last = null;
		if (question != null) {
			for (String field : new String[] { "Qid", "Uid", "Doctor_Uid", "Content", "Status", "Cost", "Is_Cost",
					"Is_Appoint", "Is_Appraise", "Sex", "Age", "CreateTime" }) {
				if (question.has(field)) {
					search.put(field, question.get(field));
				}
			}
			open = question.optInt("Status") != 3 || followUps(question.optLong("Qid"), me.getLong("Uid")) < FOLLOW_UPS;
			last = question.optString("CreateTime", null);
			for (JSONObject dialog : Store.table(DIALOG)) {
				if (dialog.optLong("Qid") == question.optLong("Qid")) {
					last = dialog.optString("CreateTime");
				}
			}
		}
		JSONObject relationship = new JSONObject().put("Uid", me.getLong("Uid")).put("RSUid", uid)
				.put("Name", user.optString("Name")).put("RSUser_Type", user.optInt("User_Type"))
				.put("IS_RSAcceptMSG", open ? 1 : 0).put("Is_Follow", 0).put("Is_Follow_Able", 1);
		if (last != null) {
			relationship.put("Last_Session_Time", last);
		}
		JSONObject set = kept(me.getLong("Uid"), uid);
		if (set != null) {
			for (Iterator<String> fields = set.keys(); fields.hasNext();) {
				String field = fields.next();
				relationship.put(field, set.get(field));
			}
		}
		return new JSONObject().put("Uid", uid).put("User", Accounts.shown(user)).put("QuestionSearch", search)
				.put("RelationShip", relationship);
	}

	/**
	 * Keeps the token user's appraisal (level, content) of the answer to their question qid; the question
	 * becomes appraised. The token comes as "Token" from AnswerAppraiseSetTask.
	 */
	static Reply appraiseSet(Call call) throws Exception {
		String token = call.str("Token").isEmpty() ? call.str("token") : call.str("Token");
		JSONObject me = token.isEmpty() ? null : Store.find(Accounts.USER, "Token", token);
		if (me == null) {
			return Reply.refused(Accounts.NO_TOKEN, "请先登录");
		}
		JSONObject question = Store.find(QUESTION, "Qid", call.integer("qid", 0));
		if (question == null || question.optLong("Uid") != me.getLong("Uid") || question.optInt("Status") != 3) {
			return Reply.refused(NO_QUESTION, "问题尚未解答");
		}
		if (question.optInt("Is_Appraise") == 1) {
			return Reply.refused(APPRAISED, "已经评价过了");
		}
		JSONObject answer = Store.find("Answer", "Qid", question.get("Qid"));
		JSONObject appraise = new JSONObject().put("Qaaid", Store.nextId()).put("Qid", question.get("Qid"))
				.put("Qaid", answer == null ? 0 : answer.optLong("Qaid")).put("Patient_Uid", me.getLong("Uid"))
				.put("Doctor_Uid", question.optLong("Doctor_Uid")).put("Level", call.integer("level", 3))
				.put("Content", call.str("content")).put("CreateTime", now());
		Store.table(APPRAISE).add(appraise);
		question.put("Is_Appraise", 1).put("Appraise_Time", appraise.get("CreateTime"));
		return Reply.ok(appraise);
	}

	/** Client/DoctorReserve/reserveInfo as MessageReceiver asks for it, the id in the path (.../reserveid/<id>). */
	static Reply reserveInfoInPath(Call call) throws Exception {
		call.params.put("reserveid", call.path.substring(call.path.lastIndexOf('/') + 1));
		return Treatments.reserveInfo(call);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * The doctor's side of a chat, for tests: the doctor (by token) sends text to the patient about question qid
	 * through Dialog.Send. Returns the push message it made for the patient ({@link #deliver} brings it to the
	 * app), or null when Dialog.Send refused.
	 */
	public static JSONObject doctorSends(String doctorToken, long qid, long patient, String text) throws Exception {
		String body = "api=Dialog.Send&token=" + URLEncoder.encode(doctorToken, "UTF-8") + "&qid=" + qid + "&Uid=" + patient
				+ "&Content=" + URLEncoder.encode(text, "UTF-8");
		HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost/mf_test/handler.aspx")
				.openConnection();
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = connection.getInputStream()) {
			if (new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getInt("ResultCode") != 200) {
				return null;
			}
		}
		JSONArray messages = Server.records(MESSAGE);
		for (int i = messages.length() - 1; i >= 0; i--) {
			if (messages.getJSONObject(i).optLong("Uid") == patient) {
				return messages.getJSONObject(i);
			}
		}
		return null;
	}

	/** Hands a kept push message to the app through the push stand-in, as Getui's pass-through message. */
	public static boolean deliver(JSONObject message) throws JSONException {
		return com.igexin.sdk.PushManager.deliverPayload(message.getString("Content").getBytes(StandardCharsets.UTF_8));
	}
}
