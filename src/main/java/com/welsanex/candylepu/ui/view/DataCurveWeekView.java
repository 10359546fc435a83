/*
 * Plots the readings of the current Monday-to-Sunday week with one cell per day and places each
 * reading in its day by its time of day.
 */
package com.welsanex.candylepu.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.welsanex.candylepu.db.dao.BloodTestDB;
import com.welsanex.candylepu.model.BloodTest;
import com.welsanex.candylepu.utils.DateUtil;

import java.util.Calendar;
import java.util.List;

/**
 * 本周（周一到周日）的血糖曲线，横轴是每一天
 */
public class DataCurveWeekView extends DataCurveView {

	public DataCurveWeekView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 本周第day天（0为周一）的日期"yyyy-MM-dd" */
	private static String weekDay(int day) {
		Calendar c = Calendar.getInstance();
		c.setFirstDayOfWeek(Calendar.MONDAY);
		c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		c.add(Calendar.DAY_OF_MONTH, day);
		return DateUtil.stringFromDate(c.getTime(), "yyyy-MM-dd");
	}

	@Override
	protected List<BloodTest> query(BloodTestDB db, String uid) {
		// The query gets this week's Monday and Sunday as "yyyy-MM-dd" bounds.
		return db.getBloodListYearMonthDay7(weekDay(0), weekDay(6), uid);
	}

	@Override
	protected boolean inSpan(BloodTest test) {
		// Plain string comparison works because "yyyy-MM-dd" sorts in date order.
		return test.date.compareTo(weekDay(0)) >= 0 && test.date.compareTo(weekDay(6)) <= 0;
	}

	@Override
	protected float place(BloodTest test) {
		int day = 0;
		// Only days 0 to 5 are checked, so a date that matches none of them lands in the Sunday
		// cell; Wednesday at 18:00 gives 2 + 0.75 = 2.75.
		while (day < 6 && !weekDay(day).equals(test.date)) {
			day++;
		}
		return day + dayPart(test);
	}

	@Override
	protected String[] labels() {
		return new String[] {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
	}
}
