/*
 * Tests how stored blood readings appear in the month table, on the day detail screen and in the
 * curve views, and how manual entry saves them. setUp restores the database, runs db.delete(),
 * clears the static in-memory list and logs in as "42". The store helper writes readings for that
 * uid directly through BloodTestDB. Navigation reads each started intent back and builds the next
 * screen from it. Curves are checked by drawing a view into a canvas that records every circle's
 * y.
 */
package com.welsanex.candylepu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.welsanex.candylepu.MyApplication;
import com.welsanex.candylepu.R;
import com.welsanex.candylepu.db.DBHelper;
import com.welsanex.candylepu.db.dao.BloodTestDB;
import com.welsanex.candylepu.model.BloodTest;
import com.welsanex.candylepu.net.TimeShowUtils;
import com.welsanex.candylepu.ui.view.DataCurveDayView;
import com.welsanex.candylepu.ui.view.DataCurveMonthView;
import com.welsanex.candylepu.ui.view.DataCurveWeekView;
import com.welsanex.candylepu.ui.view.FloatView;
import com.welsanex.candylepu.utils.DateUtil;
import com.welsanex.candylepu.utils.TableTextViewUtils;
import com.welsanex.candylepu.widgets.wheel.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReadingsTest {

	private Context context;
	private BloodTestDB db;
	/** A September that is not in the future. */
	private String september;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		DBHelper.copyDB(context);
		db = new BloodTestDB(context);
		db.delete();
		// bloodTests is static on MyApplication, so without this clear, entries from one test
		// would carry into the next.
		MyApplication.bloodTests.clear();
		// Logged in as "42", the same uid that store writes, so the screens show the stored rows.
		login(true);
		Calendar c = Calendar.getInstance();
		// Calendar.MONTH is zero-based and SEPTEMBER is 8. Before September, last year's September
		// is used; from September on, this year's. For example, in March it is the previous year.
		september = (c.get(Calendar.YEAR) - (c.get(Calendar.MONTH) < Calendar.SEPTEMBER ? 1 : 0)) + "-09";
	}

	private void login(boolean in) {
		// The logged-out id differs from "42", so database lookups for it cannot find rows stored
		// by other tests.
		context.getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putBoolean("loginSuccess", in).putString("u_id", in ? "42" : "123456789").commit();
	}

	/**
	 * The date must be "yyyy-MM-dd". For "yyyy-09-05", dateMonth becomes "yyyy-09" and day becomes
	 * 5, since substring(8) is the day digits.
	 */
	private void store(String date, String time, int meal, String value) {
		BloodTest b = new BloodTest();
		b.uid = "42";
		b.date = date;
		b.dateMonth = date.substring(0, 7);
		b.day = Integer.parseInt(date.substring(8));
		b.time = time;
		b.meal = meal;
		b.bloodValue = value;
		db.insertBloodData(b);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static View row(Activity a, int listId, int position) {
		ListView lv = (ListView) a.findViewById(listId);
		return lv.getAdapter().getView(position, null, lv);
	}

	private MainDataActivity openMonth(String month) {
		MainDataActivity a = Robolectric.buildActivity(MainDataActivity.class).setup().get();
		// Steps back at most 12 times with the previous-month arrow. The september month always
		// lies within the last 12 months; the assertion catches any label that is never reached.
		for (int i = 0; i < 12 && !text(a.getWindow().getDecorView(), R.id.tv_month).equals(month); i++) {
			a.findViewById(R.id.iv_lastmonth).performClick();
		}
		assertEquals(month, text(a.getWindow().getDecorView(), R.id.tv_month));
		return a;
	}

	private <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Opens the entry form through the floating button of the month table. */
	private AddDataActivity openAddData() {
		MainDataActivity main = Robolectric.buildActivity(MainDataActivity.class).setup().get();
		// The floating button is added through the window manager rather than the activity layout,
		// so it is found among the views the shadow window manager holds. Every FloatView there is
		// clicked.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			if (v instanceof FloatView) {
				v.performClick();
			}
		}
		return next(main, AddDataActivity.class);
	}

	private static void save(AddDataActivity a, String value) {
		((TextView) a.findViewById(R.id.add_data_blood_value)).setText(value);
		a.findViewById(R.id.add_data_button_sure).performClick();
	}

	/**
	 * Opens the field's list dialog and clicks the item, passing the position as the id too.
	 */
	private static void pick(int id, Activity a, int item) {
		a.findViewById(id).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
	}

	/** The y of each point the curve view draws. */
	private static List<Float> points(View v) {
		final List<Float> ys = new ArrayList<Float>();
		// The view is not attached, so it is laid out at 480×320 by hand before drawing. Only
		// drawCircle is recorded, so this counts points that are drawn as circles.
		v.layout(0, 0, 480, 320);
		v.draw(new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawCircle(float cx, float cy, float radius, Paint paint) {
				ys.add(cy);
			}
		});
		return ys;
	}

	@Test
	public void monthTablePutsEachReadingInItsDayAndMealAndArrowsStepMonths() {
		// The assertions map meal 0 to cell m1, meal 3 to l2 and meal 6 to s1. A day's row index
		// is its day minus 1.
		store(september + "-05", "07:00:00", 0, "3.5");
		store(september + "-05", "13:00:00", 3, "12.5");
		store(september + "-20", "22:00:00", 6, "6.2");
		MainDataActivity a = openMonth(september);

		View day5 = row(a, R.id.lv_date, 4);
		assertEquals("5", text(day5, R.id.head));
		assertEquals("3.5", text(day5, R.id.m1));
		assertEquals("12.5", text(day5, R.id.l2));
		assertEquals("", text(day5, R.id.m2));
		assertEquals("6.2", text(row(a, R.id.lv_date, 19), R.id.s1));
		// One row per day: 30 rows for September and 31 for October.
		assertEquals(30, ((ListView) a.findViewById(R.id.lv_date)).getAdapter().getCount());

		a.findViewById(R.id.iv_nextmonth).performClick();
		assertEquals(september.replace("-09", "-10"), text(a.getWindow().getDecorView(), R.id.tv_month));
		assertEquals(31, ((ListView) a.findViewById(R.id.lv_date)).getAdapter().getCount());
		// October's day-5 row is empty, so the table is rebuilt for each month and September's
		// cells do not leak into it.
		assertEquals("", text(row(a, R.id.lv_date, 4), R.id.m1));
	}

	@Test
	public void tappingADayShowsItsReadingsByMealWithTimeValueAndBandColour() {
		// Stored out of time order and with a reading on the next day. The detail for day 5 must
		// list just the three day-5 readings, in meal order.
		store(september + "-05", "13:00:00", 3, "12.5");
		store(september + "-05", "07:00:00", 0, "3.5");
		store(september + "-05", "09:00:00", 1, "6.0");
		store(september + "-06", "09:00:00", 1, "8.0");
		MainDataActivity a = openMonth(september);
		row(a, R.id.lv_date, 4).performClick();
		DataAnalysisActivity detail = next(a, DataAnalysisActivity.class);

		// The heading uses the year of the september month.
		assertEquals(september.substring(0, 4) + "年9月5日", text(detail.getWindow().getDecorView(), R.id.data_analysis_date));
		assertEquals(3, ((ListView) detail.findViewById(R.id.dataAnalysisListView)).getAdapter().getCount());
		String[][] expected = {{"早餐前", "07:00:00", "3.5"}, {"早餐后", "09:00:00", "6.0"}, {"午餐后", "13:00:00", "12.5"}};
		// One expected background colour per row, so the 3.5, 6.0 and 12.5 values each get a
		// different colour.
		int[] colours = {0xffffc767, 0xffafd753, 0xffff9f92};
		for (int i = 0; i < 3; i++) {
			View item = row(detail, R.id.dataAnalysisListView, i);
			assertEquals(expected[i][0], text(item, R.id.analysis_item_meal));
			assertEquals(expected[i][1], text(item, R.id.analysis_item_time));
			assertEquals(expected[i][2], text(item, R.id.analysis_item_value));
			assertEquals(colours[i], ((ColorDrawable) item.findViewById(R.id.analysis_item_color).getBackground()).getColor());
		}
	}

	@Test
	public void manualEntryLoggedInIsStoredWithItsMealAndExtras() {
		AddDataActivity a = openAddData();
		String[] meals = context.getResources().getStringArray(R.array.add_data_meal);
		View root = a.getWindow().getDecorView();
		// The form defaults to today's date and to the meal that TimeShowUtils.showMealByTime
		// picks for the shown time, used as an index into the meal array.
		assertEquals(DateUtil.getCurrentDate("yyyy-MM-dd"), text(root, R.id.add_data_date));
		assertEquals(meals[TimeShowUtils.showMealByTime(text(root, R.id.add_data_time))], text(root, R.id.add_data_meal));

		// Meal item 2 and drink item 1 are chosen. The drink name and the typed amount are stored
		// together in wine, joined by '@'.
		pick(R.id.add_data_meal, a, 2);
		pick(R.id.add_data_drink, a, 1);
		((TextView) a.findViewById(R.id.add_data_drink_value)).setText("2");
		save(a, "6.5");

		assertEquals("真实数据保存成功", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		List<BloodTest> stored = db.getBloodList(0, "42");
		assertEquals(1, stored.size());
		assertEquals(2, stored.get(0).meal);
		assertEquals("6.5", stored.get(0).bloodValue);
		assertEquals("红酒@2", stored.get(0).wine);
		assertEquals(DateUtil.getCurrentDate("yyyy-MM"), stored.get(0).dateMonth);
		// A logged-in save goes only to the database, never to the in-memory list.
		assertTrue(MyApplication.bloodTests.isEmpty());
	}

	@Test
	public void manualEntryRefusesEmptyOrUnrealValuesAndFutureDates() {
		AddDataActivity a = openAddData();
		save(a, "");
		assertEquals("测量值忘填了吧，亲！！！", ShadowToast.getTextOfLatestToast());
		// An empty value gets one toast. Out-of-range values and a bare "." get another.
		for (String value : new String[] {"1.1", "33.3", "."}) {
			save(a, value);
			assertEquals("不是测量真实值吧，亲！！！", ShadowToast.getTextOfLatestToast());
		}

		String today = text(a.getWindow().getDecorView(), R.id.add_data_date);
		a.findViewById(R.id.add_data_date).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		WheelView year = (WheelView) dialog.findViewById(R.id.year);
		// One year ahead of the current year is always a future date.
		year.setCurrentItem(year.getCurrentItem() + 1);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Drains what the positive button posted, so the toast is raised before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("选择日期不能晚于当前日期", ShadowToast.getTextOfLatestToast());
		assertEquals(today, text(a.getWindow().getDecorView(), R.id.add_data_date));

		// After every rejection the form stays open and nothing is stored.
		assertFalse(a.isFinishing());
		assertTrue(db.getBloodList(0, "42").isEmpty());
	}

	@Test
	public void loggedOutEntryIsKeptInMemoryOnlyAndShown() {
		login(false);
		AddDataActivity a = openAddData();
		save(a, ".");
		assertEquals("不是测量真实值吧，亲！！！", ShadowToast.getTextOfLatestToast());
		save(a, "5.5");

		assertEquals("使用数据保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, MyApplication.bloodTests.size());
		// Logged out, the reading is kept in the static list with sync 0 and is not written for
		// the logged-out id.
		assertEquals(0, MyApplication.bloodTests.get(0).sync);
		assertTrue(db.getBloodList(0, "123456789").isEmpty());

		MainDataActivity main = Robolectric.buildActivity(MainDataActivity.class).setup().get();
		// Today's row sits at day-of-month minus 1.
		int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1;
		assertTrue(shows(row(main, R.id.lv_date, day), "5.5"));
		main.findViewById(R.id.iv_lastmonth).performClick();
		assertFalse(shows(row(main, R.id.lv_date, day), "5.5"));

		main.findViewById(R.id.topbar_right_text).performClick();
		DataCurveActivity curves = next(main, DataCurveActivity.class);
		((ViewGroup) curves.findViewById(R.id.dataCurveMenuBar)).getChildAt(2).performClick();
		assertEquals(1, points(((ViewFlipper) curves.findViewById(R.id.dataCurveViewFlipper)).getChildAt(0)).size());
	}

	private static boolean shows(View row, String value) {
		// Checks every cell of the row, since which cell holds the value depends on the meal
		// picked by time.
		for (TextView cell : TableTextViewUtils.getTVItem(row)) {
			if (value.equals(cell.getText().toString())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void curvesShowThisMonthWeekAndDay() {
		String today = DateUtil.getCurrentDate("yyyy-MM-dd");
		store(today, "07:00:00", 0, "5.0");
		store(today, "19:00:00", 5, "9.0");
		Calendar lastYear = Calendar.getInstance();
		lastYear.add(Calendar.YEAR, -1);
		store(DateUtil.stringFromDate(lastYear.getTime(), "yyyy-MM-dd"), "08:00:00", 1, "7.0");
		MainDataActivity main = Robolectric.buildActivity(MainDataActivity.class).setup().get();
		main.findViewById(R.id.topbar_right_text).performClick();
		DataCurveActivity a = next(main, DataCurveActivity.class);
		ViewFlipper flipper = (ViewFlipper) a.findViewById(R.id.dataCurveViewFlipper);
		ViewGroup menu = (ViewGroup) a.findViewById(R.id.dataCurveMenuBar);

		Class<?>[] views = {DataCurveMonthView.class, DataCurveWeekView.class, DataCurveDayView.class};
		for (int i = 0; i < 3; i++) {
			menu.getChildAt(i).performClick();
			// The flipper keeps a single child, replaced with the view for each tab.
			assertEquals(1, flipper.getChildCount());
			assertEquals(views[i], flipper.getChildAt(0).getClass());
			List<Float> ys = points(flipper.getChildAt(0));
			assertEquals(2, ys.size());
			assertTrue(ys.get(1) < ys.get(0));
		}
	}
}
