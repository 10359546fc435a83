/*
 * Draws a line chart of blood readings over a span that each subclass defines. The subclass picks
 * the readings, gives each one an x position measured in cells, and names the cells. Readings are
 * loaded and sorted each time the view is attached to a window. onDraw then scales them against
 * the largest value and joins them left to right with a path.
 */
package com.welsanex.candylepu.ui.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.welsanex.candylepu.MyApplication;
import com.welsanex.candylepu.db.dao.BloodTestDB;
import com.welsanex.candylepu.model.BloodTest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 数据曲线：横轴分成若干格（月的日、周的天、日的餐别），把一段时间内的血糖值按位置连成曲线。
 * 登录时从数据库读，否则读MyApplication.bloodTests。
 */
public abstract class DataCurveView extends View {

	/**
	 * Readings for the current span, sorted by place() so the drawn path runs left to right; the
	 * list is refilled on every attach.
	 */
	private List<BloodTest> mReadings = new ArrayList<BloodTest>();
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public DataCurveView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 登录用户在这段时间内的数据 */
	protected abstract List<BloodTest> query(BloodTestDB db, String uid);

	/** 未登录时保存在内存里的数据是否在这段时间内 */
	protected abstract boolean inSpan(BloodTest test);

	/** 数据在横轴上的位置，0到格数之间 */
	protected abstract float place(BloodTest test);

	/** 横轴各格的名字 */
	protected abstract String[] labels();

	/** 一天中的时刻，0到1之间，time为"HH:mm:ss" */
	protected static float dayPart(BloodTest test) {
		String[] t = test.time.split(":");
		// Seconds are dropped: "06:30:45" gives (6*60+30)/1440 = 390/1440, about 0.27.
		return (Integer.parseInt(t[0]) * 60 + Integer.parseInt(t[1])) / 1440f;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		SharedPreferences sp = getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
		String uid = sp.getString("u_id", "123456789");
		mReadings.clear();
		// The database is read only after a successful login with a stored uid that is neither
		// empty nor the default value. Any other case filters the in-memory list with inSpan().
		if (sp.getBoolean("loginSuccess", false) && !TextUtils.isEmpty(uid) && !"123456789".equals(uid)) {
			mReadings.addAll(query(new BloodTestDB(getContext()), uid));
		} else {
			for (BloodTest test : MyApplication.bloodTests) {
				if (inSpan(test)) {
					mReadings.add(test);
				}
			}
		}
		Collections.sort(mReadings, new Comparator<BloodTest>() {
			@Override
			public int compare(BloodTest a, BloodTest b) {
				return Float.compare(place(a), place(b));
			}
		});
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		String[] labels = labels();
		float density = getResources().getDisplayMetrics().density;
		float left = 32 * density, bottom = getHeight() - 24 * density, top = 16 * density;
		float cell = (getWidth() - left - 8 * density) / labels.length;
		// The y range is at least 20, and otherwise 2 above the highest reading; a 23.5 reading
		// gives 25.5. Every bloodValue must parse as a float.
		float max = 20;
		for (BloodTest test : mReadings) {
			max = Math.max(max, Float.parseFloat(test.bloodValue) + 2);
		}
		mPaint.setColor(Color.GRAY);
		mPaint.setStrokeWidth(density);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setTextSize(11 * density);
		canvas.drawLine(left, top, left, bottom, mPaint);
		canvas.drawLine(left, bottom, getWidth(), bottom, mPaint);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < labels.length; i++) {
			canvas.drawText(labels[i], left + (i + 0.5f) * cell, bottom + 16 * density, mPaint);
		}
		mPaint.setTextAlign(Paint.Align.RIGHT);
		// Draws ticks every 5 units from 0 up to max, so a max of 25.5 labels 0 through 25.
		for (int v = 0; v <= max; v += 5) {
			canvas.drawText(String.valueOf(v), left - 4 * density, bottom - v * (bottom - top) / max, mPaint);
		}
		Path path = new Path();
		for (int i = 0; i < mReadings.size(); i++) {
			float x = left + place(mReadings.get(i)) * cell;
			float y = bottom - Float.parseFloat(mReadings.get(i).bloodValue) * (bottom - top) / max;
			if (i == 0) {
				path.moveTo(x, y);
			} else {
				path.lineTo(x, y);
			}
			// The colour switches to blue for the points and stays blue for the path stroke drawn
			// after the loop; with no readings the path is empty.
			mPaint.setColor(0xff1e88e5);
			canvas.drawCircle(x, y, 3 * density, mPaint);
		}
		mPaint.setStyle(Paint.Style.STROKE);
		canvas.drawPath(path, mPaint);
	}
}
