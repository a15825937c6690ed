// Stand-in backend (stands in for the app's server; see Server): the table of the APIs it answers.
package server;

import java.util.HashMap;
import java.util.Map;

/**
 * One row per API: the {@code api=} value of {@code .../handler.aspx} calls, or the path of the other calls
 * (a key ending in "/" takes every path below it). Each area keeps its handlers in its own class.
 */
final class Apis {

	static final Map<String, Api> TABLE = new HashMap<String, Api>();

	static {
		// accounts
		TABLE.put("User.CheckRegist", Accounts::checkRegist);
		TABLE.put("ConfirmCode.Get", Accounts::confirmCodeGet);
		TABLE.put("ConfirmCode.Check", Accounts::confirmCodeCheck);
		TABLE.put("User.Regist", Accounts::regist);
		TABLE.put("User.Login", Accounts::login);
		TABLE.put("User.ThirdLogin", Accounts::thirdLogin);
		TABLE.put("User.Get", Accounts::get);
		TABLE.put("User.Set", Accounts::set);
		TABLE.put("User.SetPWD", Accounts::setPwd);
		// uploads and config files
		TABLE.put("SYS.UploadPic", Uploads::uploadPic);
		TABLE.put("/mfpic/", Uploads::pic);
		TABLE.put("/configservice_test/mf/data/", Uploads::config);
	}

	private Apis() {
	}
}
