package util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	/**
	 * True when the "yyyy/MM/dd" date lies before today. An unreadable date counts as expired.
	 */
	public static boolean isExpired(String date) {
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		try {
			Date d = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN).parse(date);
			return d.before(today.getTime());
		} catch (ParseException e) {
			return true;
		}
	}
}
