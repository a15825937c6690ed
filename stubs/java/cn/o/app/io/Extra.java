// Stand-in for the cn.o.app framework's Extra (not served by any registry).
package cn.o.app.io;

import android.content.Intent;

import org.json.JSONObject;

import cn.o.app.json.JsonUtil;

/**
 * Carries the public fields of a subclass through an Intent, as JSON text under the subclass's
 * simple name (two Extra classes of one name and shape are read as one).
 */
public class Extra implements INoProguard {

	public boolean putTo(Intent intent) {
		try {
			intent.putExtra(getClass().getSimpleName(), JsonUtil.convertToObject(this).toString());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public boolean getFrom(Intent intent) {
		try {
			String json = intent == null ? null : intent.getStringExtra(getClass().getSimpleName());
			if (json == null) {
				return false;
			}
			JsonUtil.fill(new JSONObject(json), this);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
