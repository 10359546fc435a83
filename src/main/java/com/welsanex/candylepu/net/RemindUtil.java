package com.welsanex.candylepu.net;

import java.util.Calendar;

public class RemindUtil {

	/**
	 * The next moment still to come at the time "HH:mm". Mode 2 keeps to the weekdays listed in
	 * the comma-separated text (1 = Monday ... 7 = Sunday); any other mode takes every day.
	 */
	public static long getNextAlarmTime(int mode, String weekdays, String time) {
		String[] parts = time.split(":");
		Calendar now = Calendar.getInstance();
		Calendar next = (Calendar) now.clone();
		next.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0].trim()));
		next.set(Calendar.MINUTE, Integer.parseInt(parts[1].trim()));
		next.set(Calendar.SECOND, 0);
		next.set(Calendar.MILLISECOND, 0);
		for (int i = 0; i < 8; i++) {
			// Calendar counts Sunday as 1; here Monday is 1 and Sunday 7.
			int weekday = (next.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
			if (next.after(now) && (mode != 2 || ("," + weekdays + ",").contains("," + weekday + ","))) {
				return next.getTimeInMillis();
			}
			next.add(Calendar.DAY_OF_MONTH, 1);
		}
		return next.getTimeInMillis();
	}
}
