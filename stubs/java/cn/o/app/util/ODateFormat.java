// Stand-in for the cn.o.app UI framework's ODateFormat (not served by any registry).
package cn.o.app.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ODateFormat {

	public static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}
}
