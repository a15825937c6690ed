// Stand-in backend (stands in for the app's server; see Server): what the app's start loads (the splash, the main
// screen, the screens' base) and the doctors tab's first list.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Entities read here: "HomePageData" (one record: the home page's Activity ads, Rec_Doctor picks, SymptomView and
 * Infos, fields of HomePageDataGetTask.HomePageData), "SysVer" (SysGetVerTask.SysVerItem: the config files'
 * versions), "RecArea" and "UserArea" (RecAreaGetTask.CityItem: recommended cities, cities with doctors), "User"
 * (doctors: User_Type 2), "Question" (see Knowledge), "Information" (see Knowledge) and "Message" (see Chats). The
 * splash picture and the background pictures (BackgroundPic.txt) are pic.png of the data folder.
 */
final class Start {

	static final String PIC = "http://www.api-service.example/configservice_test/mf/data/pic.png";
	/** Answered questions the home page shows. */
	private static final int HOME_QUESTIONS = 5;

	private Start() {
	}

	/** Admin/Index/getHomePagepic: the splash picture, as a bare object. */
	static Reply homePagePic(Call call) throws Exception {
		return Reply.json(new JSONObject().put("id", 1).put("status", "1").put("ctime", "2016-01-01 00:00:00").put("url", PIC));
	}

	/** Res: the home page's record, with the articles as InfoView and the newest answered questions as Questions. */
	static Reply homePageData(Call call) throws Exception {
		JSONObject viewer = Accounts.user(call);
		JSONObject home = new JSONObject(Store.table("HomePageData").get(0).toString());
		JSONArray infos = new JSONArray();
		for (JSONObject article : Store.table(Knowledge.INFORMATION)) {
			infos.put(Knowledge.information(article, viewer));
		}
		List<JSONObject> answered = new ArrayList<JSONObject>();
		for (JSONObject question : Store.table(Knowledge.QUESTION)) {
			if (question.optInt("Status") == 3) {
				answered.add(question);
			}
		}
		answered.sort((a, b) -> b.optString("CreateTime").compareTo(a.optString("CreateTime")));
		JSONArray questions = new JSONArray();
		for (int i = 0; i < answered.size() && i < HOME_QUESTIONS; i++) {
			questions.put(Knowledge.questionAnswer(answered.get(i), viewer));
		}
		return Reply.ok(home.put("InfoView", infos).put("Questions", questions));
	}

	/** Res: the config files' versions. */
	static Reply sysGetVer(Call call) throws Exception {
		return Reply.ok(new JSONArray(Store.table("SysVer")));
	}

	/** Res: {Doc: {RecArea, UserArea}}. */
	static Reply recAreaGet(Call call) throws Exception {
		JSONObject doc = new JSONObject().put("RecArea", new JSONArray(Store.table("RecArea")))
				.put("UserArea", new JSONArray(Store.table("UserArea")));
		return Reply.ok(new JSONObject().put("Doc", doc));
	}

	/** Session.Surplus.Check: Res, the payload of the token user's oldest message not yet received, or null. */
	static Reply surplusCheck(Call call) throws Exception {
		JSONObject me = Accounts.user(call);
		if (me == null) {
			return Reply.refused(Accounts.NO_TOKEN, "请先登录");
		}
		for (JSONObject message : Store.table(Chats.MESSAGE)) {
			if (message.optLong("Uid") == me.getLong("Uid") && message.optInt("Is_Received") == 0) {
				return Reply.ok(new JSONArray(message.getString("Content")));
			}
		}
		return Reply.ok(null);
	}

	/**
	 * Client/TreatmentProject/doctorList: Res {Count, Users}, the doctors (UserWrapper: User, Uid) of the city,
	 * province, hospital and skill sent (sort 1: in the recommended order), pagesize of them after the one of Uid start.
	 */
	static Reply doctorList(Call call) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject user : Store.table(Accounts.USER)) {
			if (user.optInt("User_Type") == 2 && same(user, "City", call.str("city"))
					&& same(user, "Province", call.str("province")) && same(user, "Hospital", call.str("hospital"))
					&& (call.str("skilled").isEmpty() || skilled(user, call.str("skilled")))) {
				found.add(user);
			}
		}
		if (call.integer("sort", 0) == 1) {
			Doctors.recommend(found);
		}
		JSONArray users = new JSONArray();
		long start = call.integer("start", 0);
		int size = call.pageSize();
		boolean after = start == 0;
		for (JSONObject user : found) {
			if (after && users.length() < size) {
				users.put(new JSONObject().put("Uid", user.getLong("Uid")).put("User", Accounts.shown(user)));
			}
			after |= user.optLong("Uid") == start;
		}
		return Reply.ok(new JSONObject().put("Count", found.size()).put("Users", users));
	}

	private static boolean same(JSONObject record, String field, String value) {
		return value.isEmpty() || value.equals(record.optString(field));
	}

	private static boolean skilled(JSONObject user, String skill) throws Exception {
		JSONArray skills = user.optJSONArray("Skilled");
		for (int i = 0; skills != null && i < skills.length(); i++) {
			if (skill.equals(skills.getString(i))) {
				return true;
			}
		}
		return false;
	}
}
