/*
 * Plots today's blood readings with one cell per meal and relies on the shared query, sorting and
 * drawing in DataCurveView.
 */
package com.welsanex.candylepu.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.welsanex.candylepu.R;
import com.welsanex.candylepu.db.dao.BloodTestDB;
import com.welsanex.candylepu.model.BloodTest;
import com.welsanex.candylepu.utils.DateUtil;

import java.util.List;

/**
 * 今天的血糖曲线，横轴是各个餐别
 */
public class DataCurveDayView extends DataCurveView {

	public DataCurveDayView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected List<BloodTest> query(BloodTestDB db, String uid) {
		// The month is passed as "yyyy-MM" and the day as "d", which has no leading zero (5 rather
		// than 05).
		return db.getBloodListYearMonthDay(DateUtil.getCurrentDate("yyyy-MM"), DateUtil.getCurrentDate("d"), uid);
	}

	@Override
	protected boolean inSpan(BloodTest test) {
		return DateUtil.getCurrentDate("yyyy-MM-dd").equals(test.date);
	}

	@Override
	protected float place(BloodTest test) {
		// Centres each reading in its meal's cell: meal 2 gives 2.5, the middle of the third cell.
		return test.meal + 0.5f;
	}

	@Override
	protected String[] labels() {
		return getResources().getStringArray(R.array.add_data_meal);
	}
}
