/*
 * Formats a millisecond time as a Chinese date with the full weekday name, using the device's
 * default time zone.
 */
package org.brisarex.android.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	/**
	 * 中文日期带星期, 如 "2016年03月08日 星期二".
	 */
	public static String millisecond2GBKTimeWithDay(long millis) {
		return new SimpleDateFormat("yyyy年MM月dd日 EEEE", Locale.CHINA).format(new Date(millis));
	}
}
