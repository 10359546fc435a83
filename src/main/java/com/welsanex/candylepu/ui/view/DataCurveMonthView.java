/*
 * Plots the current month's readings with one cell per calendar day and places each reading inside
 * its day by its time of day.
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
 * 本月的血糖曲线，横轴是每一天
 */
public class DataCurveMonthView extends DataCurveView {

	public DataCurveMonthView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected List<BloodTest> query(BloodTestDB db, String uid) {
		return db.getBloodListDay(DateUtil.getCurrentDate("yyyy-MM"), uid);
	}

	@Override
	protected boolean inSpan(BloodTest test) {
		return DateUtil.getCurrentDate("yyyy-MM").equals(test.dateMonth);
	}

	@Override
	protected float place(BloodTest test) {
		// Day 3 at 12:00 gives 2 + 0.5 = 2.5, the middle of the third cell.
		return test.day - 1 + dayPart(test);
	}

	@Override
	protected String[] labels() {
		String[] labels = new String[Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH)];
		for (int i = 0; i < labels.length; i++) {
			// Only every fifth cell gets a number (1, 6, 11, ...), and the rest stay blank so the
			// labels don't crowd.
			labels[i] = i % 5 == 0 ? String.valueOf(i + 1) : "";
		}
		return labels;
	}
}
