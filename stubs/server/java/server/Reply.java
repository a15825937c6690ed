// Stand-in backend (stands in for the app's server; see Server): an answer to one call.
package server;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/** Status, content type and body of an answer. */
final class Reply {

	final int status;
	final String type;
	final byte[] body;

	private Reply(int status, String type, byte[] body) {
		this.status = status;
		this.type = type;
		this.body = body;
	}

	/** ResultCode 200 with {@code res} as Res. */
	static Reply ok(Object res) {
		return envelope(200, "", res == null ? JSONObject.NULL : res);
	}

	/** A refused call: another ResultCode, and the message the app shows. */
	static Reply refused(int code, String message) {
		return envelope(code, message, null);
	}

	private static Reply envelope(int code, String message, Object res) {
		try {
			return json(new JSONObject().put("ResultCode", code).put("ResultMessage", message).put("Res", res));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** A bare JSON value (top-level arrays, plain objects). */
	static Reply json(Object value) {
		return new Reply(200, "application/json; charset=utf-8", value.toString().getBytes(StandardCharsets.UTF_8));
	}

	static Reply text(String text) {
		return bytes(text.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
	}

	static Reply bytes(byte[] body, String type) {
		return new Reply(200, type, body);
	}

	static Reply missing(String what) {
		return new Reply(404, "text/plain; charset=utf-8", ("not here: " + what).getBytes(StandardCharsets.UTF_8));
	}
}
