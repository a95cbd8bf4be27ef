package com.caldanor.xian.base.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	private static final String ALL_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** The current time as yyyy-MM-dd HH:mm:ss. */
	public static String formatAllDateTime() {
		return new SimpleDateFormat(ALL_FORMAT, Locale.CHINA).format(new Date());
	}

	/**
	 * A yyyy-MM-dd HH:mm:ss time as the user reads it: 今天 HH:mm, 昨天 HH:mm, or MM-dd HH:mm.
	 */
	public static String showProperDatetime(String datetime) {
		try {
			Date date = new SimpleDateFormat(ALL_FORMAT, Locale.CHINA).parse(datetime);
			Calendar day = Calendar.getInstance();
			day.setTime(date);
			Calendar today = Calendar.getInstance();
			String time = new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
			if (sameDay(day, today)) {
				return "今天 " + time;
			}
			today.add(Calendar.DAY_OF_YEAR, -1);
			if (sameDay(day, today)) {
				return "昨天 " + time;
			}
			return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(date);
		} catch (ParseException e) {
			return datetime;
		}
	}

	private static boolean sameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	/** True when the time, in the given format, lies before now; an unreadable time is not. */
	public static boolean isBeforeNow(String time, String format) {
		try {
			return new SimpleDateFormat(format, Locale.CHINA).parse(time).before(new Date());
		} catch (ParseException e) {
			return false;
		}
	}
}
