// Stand-in for the cn.o.app framework's JSONField annotation (not served by any registry).
package cn.o.app.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The text format of a date field in JSON, a SimpleDateFormat pattern. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JSONField {
	String format();
}
