/*
 * Formats dates for the server in UTC with a shared formatter, and compares dates against today
 * and yesterday in the device's default time zone.
 */
package com.velnemex.sdk.helpers;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateHelper {

	public final static String mServerFormat = "yyyy-MM-dd'T'HH:mm:ss'Z'";
	/**
	 * A single SimpleDateFormat instance is shared by all callers, and SimpleDateFormat is not
	 * thread-safe, so every use of it must hold its lock as getFormattedDate does.
	 */
	public final static DateFormat mServerDateFormat = new SimpleDateFormat(mServerFormat, Locale.ENGLISH);

	public DateHelper() {
		throw new IllegalStateException("Utility class");
	}


	public static String getFormattedDate(Date date) {
		synchronized (mServerDateFormat) {
			// The zone is set to UTC under the lock so that the literal 'Z' in the pattern is
			// accurate; a null date gives null.
			mServerDateFormat.setTimeZone(TimeZone.getTimeZone("utc"));
			return date != null ? mServerDateFormat.format(date) : null;
		}
	}

	public static boolean isToday(Date date) {
		Calendar today = Calendar.getInstance();
		Calendar compDay = Calendar.getInstance();
		compDay.setTime(date);
		// Matches on year and day of year in the default time zone, not on a 24-hour window.
		return today.get(Calendar.YEAR) == compDay.get(Calendar.YEAR) &&
				today.get(Calendar.DAY_OF_YEAR) == compDay.get(Calendar.DAY_OF_YEAR);
	}

	public static boolean isYesterday(Date date) {
		Calendar yesterday = Calendar.getInstance();
		// Subtracting one day rolls over the year boundary, so on 1 January the comparison is with
		// 31 December of the previous year.
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		Calendar compDay = Calendar.getInstance();
		compDay.setTime(date);
		return yesterday.get(Calendar.YEAR) == compDay.get(Calendar.YEAR) &&
				yesterday.get(Calendar.DAY_OF_YEAR) == compDay.get(Calendar.DAY_OF_YEAR);
	}

	public static Long millisDifference(Date date1, Date date2) {
		// The result is positive when date2 is after date1 and is returned boxed; both dates must
		// be non-null.
		return date2.getTime() - date1.getTime();
	}
}
