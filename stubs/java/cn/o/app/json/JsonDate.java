// Stand-in for the cn.o.app framework's JsonDate (not served by any registry).
package cn.o.app.json;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** A date read from / written to JSON; prints as "yyyy-MM-dd HH:mm:ss". */
public class JsonDate extends Date {

	private static final long serialVersionUID = 1L;

	public JsonDate() {
		super();
	}

	public JsonDate(long time) {
		super(time);
	}

	@Override
	public String toString() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(this);
	}

	/** The date alone, "yyyy-MM-dd". */
	public String toShotString() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(this);
	}
}
