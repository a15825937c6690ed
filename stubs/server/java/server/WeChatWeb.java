// Stand-in backend: stands in for WeChat's web API at api.weixin.qq.com (stubs/server/hosts maps it here), the two
// sign-in calls LoginActivity makes after WeChat hands it a code.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * sns/oauth2/access_token trades a sign-in code for a token and the user's ids, and sns/userinfo answers the
 * profile of that token. Nothing is kept: the token, openid and unionid are made from the code (the one the
 * test's SendAuth answer carried), so one code always stands for one WeChat user. Errors come as WeChat sends
 * them, {"errcode":..,"errmsg":..} with HTTP 200.
 */
final class WeChatWeb {

	private WeChatWeb() {
	}

	static Reply accessToken(Call call) throws Exception {
		String code = call.str("code");
		// Only the presence of appid and secret is checked, and the ids come from the code, so the
		// same code always works again; WeChat itself checks both against the registered app and
		// takes each code only once.
		if (call.str("appid").isEmpty() || call.str("secret").isEmpty()) {
			return error(41002, "appid or secret missing");
		}
		if (code.isEmpty() || !"authorization_code".equals(call.str("grant_type"))) {
			return error(40029, "invalid code");
		}
		return Reply.json(new JSONObject().put("access_token", "wx-token-" + code).put("expires_in", 7200)
				.put("refresh_token", "wx-refresh-" + code).put("openid", "wx-openid-" + code)
				.put("scope", "snsapi_userinfo").put("unionid", "wx-union-" + code));
	}

	static Reply userInfo(Call call) throws Exception {
		String token = call.str("access_token");
		String openId = call.str("openid");
		if (!token.startsWith("wx-token-")) {
			return error(40001, "invalid credential, access_token is invalid");
		}
		String code = token.substring("wx-token-".length());
		if (!openId.equals("wx-openid-" + code)) {
			return error(40003, "invalid openid");
		}
		// The profile is fixed apart from the name, unlike WeChat, which answers the user's own
		// sex, place and picture.
		return Reply.json(new JSONObject().put("openid", openId).put("nickname", "微信用户" + code).put("sex", 1)
				.put("province", "").put("city", "").put("country", "CN").put("headimgurl", "")
				.put("privilege", new JSONArray()).put("unionid", "wx-union-" + code));
	}

	private static Reply error(int code, String message) throws Exception {
		return Reply.json(new JSONObject().put("errcode", code).put("errmsg", message));
	}
}
