// Stand-in backend: stands in for Weibo's web API at api.weibo.com (stubs/server/hosts maps it here), the user
// profile call LoginActivity makes after a Weibo sign-in.
package server;

import org.json.JSONObject;

/**
 * 2/users/show.json answers the profile of the uid a Weibo sign-in gave (SsoHandler.answerAuthorize); nothing is
 * kept, the name is made from the uid. Errors come as Weibo sends them, {"error":..,"error_code":..}.
 */
final class WeiboWeb {

	private WeiboWeb() {
	}

	static Reply show(Call call) throws Exception {
		String uid = call.str("uid");
		// Any non-empty token passes, unlike Weibo, which refuses tokens it did not issue.
		if (call.str("access_token").isEmpty() || uid.isEmpty()) {
			return Reply.json(new JSONObject().put("error", "invalid_access_token").put("error_code", 21332)
					.put("request", "/2/users/show.json"));
		}
		return Reply.json(new JSONObject().put("id", Long.valueOf(uid)).put("idstr", uid)
				.put("screen_name", "微博用户" + uid).put("name", "微博用户" + uid).put("gender", "m")
				.put("avatar_hd", ""));
	}
}
