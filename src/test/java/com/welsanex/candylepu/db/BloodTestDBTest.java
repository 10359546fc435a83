/*
 * Checks BloodTestDB's queries on the database that DBHelper.copyDB puts in place: readings by
 * month, by month and day, over a date range, and the sync flag that updateBloodData sets. reading
 * builds an unsynced reading for user "42".
 */
package com.welsanex.candylepu.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;


import com.welsanex.candylepu.db.dao.BloodTestDB;
import com.welsanex.candylepu.model.BloodTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BloodTestDBTest {

	private static BloodTest reading(String date, int day, String time, int meal, String value) {
		BloodTest b = new BloodTest();
		b.uid = "42";
		b.sync = 0;
		b.date = date;
		// The month key is the first seven characters of the date, e.g. "2026-03-05" gives
		// "2026-03".
		b.dateMonth = date.substring(0, 7);
		b.day = day;
		b.time = time;
		b.meal = meal;
		b.bloodValue = value;
		return b;
	}

	@Test
	public void readingsStoredOnTheShippedDatabaseAreReadBackByMonthAndDayAndMarkedSynced() {
		Context context = RuntimeEnvironment.getApplication();
		DBHelper.copyDB(context);
		BloodTestDB db = new BloodTestDB(context);
		db.insertBloodData(reading("2026-03-05", 5, "08:10", 1, "6.2"));
		db.insertBloodData(reading("2026-03-05", 5, "07:00", 0, "5.1"));
		db.insertBloodData(reading("2026-04-01", 1, "12:00", 3, "7.0"));

		// The two March readings match the month; the April one does not.
		assertEquals(2, db.getBloodListDay("2026-03", "42").size());
		// "5" and "05" both find the day, its readings ordered by meal.
		assertEquals("5.1", db.getBloodListYearMonthDay("2026-03", "05", "42").get(0).bloodValue);
		assertEquals(2, db.getBloodListYearMonthDay("2026-03", "5", "42").size());
		// A different user id finds none of user 42's readings.
		assertEquals(0, db.getBloodListDay("2026-03", "43").size());
		// The range covers both months, so all three readings come back.
		assertEquals(3, db.getBloodListYearMonthDay7("2026-03-01", "2026-04-07", "42").size());

		// updateBloodData returns the number of rows it flagged, then the sync 0 list is empty and
		// the sync 1 list holds all three.
		assertEquals(3, db.updateBloodData("42"));
		assertEquals(0, db.getBloodList(0, "42").size());
		assertEquals(3, db.getBloodList(1, "42").size());
	}
}
