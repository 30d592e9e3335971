package com.ixtalix.wjhealthy.commontools.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers; every pattern is a SimpleDateFormat pattern such as "yyyy-MM-dd".
 */
public class DateUtil {

	public static String getCurrentDate(String pattern) {
		return dateToStr(new Date(), pattern);
	}

	/**
	 * Days in the month; month is 1-based, e.g. (2016, 2) gives 29.
	 */
	public static int getNumberOfDay(int year, int month) {
		Calendar c = Calendar.getInstance();
		// clear() drops the current time fields; Calendar months are 0-based, hence month - 1.
		c.clear();
		c.set(year, month - 1, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Returns null when s is null or does not match pattern.
	 */
	public static Date strToDate(String s, String pattern) {
		if (s == null) {
			return null;
		}
		try {
			// A new SimpleDateFormat on every call, because one shared instance is not
			// thread-safe.
			return new SimpleDateFormat(pattern).parse(s);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String dateToStr(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * The date days later (earlier when days is negative), same time of day.
	 */
	public static Date addDate(Date date, int days) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// The add rolls over months and years: January 31 plus 1 gives February 1.
		c.add(Calendar.DAY_OF_MONTH, days);
		return c.getTime();
	}
}
