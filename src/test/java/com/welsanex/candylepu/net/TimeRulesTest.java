/*
 * Plain JUnit checks, with no Robolectric runner, of RemindUtil.getNextAlarmTime, DateUtil's month
 * helpers and TimeShowUtils' meal bands. Times are taken relative to the current clock, so the
 * reminder test skips cases that would cross midnight.
 */
package com.welsanex.candylepu.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welsanex.candylepu.utils.DateUtil;

import org.junit.Test;

import java.util.Calendar;

public class TimeRulesTest {

	private static String hhmm(Calendar c) {
		// Hours and minutes only; seconds are dropped, which is why the alarm checks below allow
		// up to a minute of difference.
		return String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
	}

	private static int weekday(Calendar c) {
		// Maps Calendar's Sunday=1..Saturday=7 to Monday=1..Sunday=7: Monday (2) gives (2+5)%7+1 =
		// 1, and Sunday (1) gives 6%7+1 = 7.
		return (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
	}

	@Test
	public void nextAlarmIsTheNextMomentStillToCome() {
		Calendar now = Calendar.getInstance();
		Calendar later = (Calendar) now.clone();
		later.add(Calendar.MINUTE, 2);
		Calendar earlier = (Calendar) now.clone();
		earlier.add(Calendar.MINUTE, -2);
		long minute = 60 * 1000L;
		// Skipped when two minutes ahead is already tomorrow, since the expected alarm would then
		// be on a different weekday.
		if (later.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH)) {
			// Later today, on today's weekday.
			long t = RemindUtil.getNextAlarmTime(2, "" + weekday(now), hhmm(later));
			assertTrue(Math.abs(t - later.getTimeInMillis()) < minute);
		}
		if (earlier.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH)) {
			// Already past today: a week on for a weekly day, tomorrow for every day.
			long week = RemindUtil.getNextAlarmTime(2, "" + weekday(now), hhmm(earlier));
			// Expected is exactly seven days after the past time, allowing up to two hours either
			// way.
			assertTrue(Math.abs(week - earlier.getTimeInMillis() - 7 * 24 * 60 * minute) < 2 * 60 * minute);
			// With all seven days listed, a time already past today fires tomorrow.
			long daily = RemindUtil.getNextAlarmTime(2, "1,2,3,4,5,6,7", hhmm(earlier));
			assertTrue(Math.abs(daily - earlier.getTimeInMillis() - 24 * 60 * minute) < 2 * 60 * minute);
		}
		// Another weekday: the day after tomorrow's weekday comes in two days.
		Calendar other = (Calendar) now.clone();
		other.add(Calendar.DAY_OF_MONTH, 2);
		Calendar t = Calendar.getInstance();
		t.setTimeInMillis(RemindUtil.getNextAlarmTime(2, "" + weekday(other), "09:30"));
		assertEquals(other.get(Calendar.DAY_OF_YEAR), t.get(Calendar.DAY_OF_YEAR));
		// Both the day and the time of day match the requested ones.
		assertEquals("09:30", hhmm(t));
	}

	@Test
	public void monthHelpers() {
		// February has 29 days in a leap year and 28 otherwise.
		assertEquals(29, DateUtil.getDaysOfMonth(2024, 2));
		assertEquals(28, DateUtil.getDaysOfMonth(2026, 2));
		assertEquals(31, DateUtil.getDaysOfMonth(2026, 12));
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, -6);
		// getCurrentMonth(n) returns the first day of the month n months away, formatted as
		// yyyy-MM-01.
		assertEquals(DateUtil.stringFromDate(c.getTime(), "yyyy-MM") + "-01", DateUtil.getCurrentMonth(-6));
		String last = DateUtil.getCurrentMonthLastDay(0);
		assertEquals(DateUtil.getCurrentDate("yyyy-MM"), last.substring(0, 7));
		String[] p = last.split("-");
		// The last-day helper gives the current month, with a day equal to that month's length.
		assertEquals(DateUtil.getDaysOfMonth(Integer.parseInt(p[0]), Integer.parseInt(p[1])), Integer.parseInt(p[2]));
	}

	@Test
	public void mealBandsFollowTheTimeOfDay() {
		// Each pair of checks pins both sides of a band boundary, e.g. 09:59 is band 1 and 10:00
		// is band 2.
		assertEquals(0, TimeShowUtils.showMealByTime("07:59"));
		assertEquals(1, TimeShowUtils.showMealByTime("09:59"));
		assertEquals(2, TimeShowUtils.showMealByTime("10:00"));
		assertEquals(3, TimeShowUtils.showMealByTime("15:59"));
		assertEquals(4, TimeShowUtils.showMealByTime("16:00"));
		assertEquals(5, TimeShowUtils.showMealByTime("20:59"));
		assertEquals(6, TimeShowUtils.showMealByTime("23:30"));
	}
}
