package com.welsanex.candylepu.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	public static String getCurrentDate(String pattern) {
		return stringFromDate(new Date(), pattern);
	}

	public static String stringFromDate(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	/** Returns null when the text does not match the pattern. */
	public static Date dateFromString(String text, String pattern) {
		try {
			return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	/** First day ("yyyy-MM-dd") of the month that lies the given number of months from this one. */
	public static String getCurrentMonth(int months) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MONTH, months);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		return stringFromDate(calendar.getTime(), "yyyy-MM-dd");
	}

	/** Last day ("yyyy-MM-dd") of the month that lies the given number of months from this one. */
	public static String getCurrentMonthLastDay(int months) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.add(Calendar.MONTH, months);
		calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		return stringFromDate(calendar.getTime(), "yyyy-MM-dd");
	}

	/** Number of days of the month (1-12) of the year. */
	public static int getDaysOfMonth(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month - 1, 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}
}
