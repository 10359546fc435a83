/*
 * Tests the reminder screens: weekday toggles on blood-test rows that set weekly alarms, drug rows
 * that each set a daily alarm, and the alarm screen that plays a prompt. setUp seeds seven
 * reminder rows when none exist for the uid, gives every MediaPlayer a 1 s medium and collects
 * each player that is created. Pages of MainRemindActivity are child windows, so views are looked
 * up through onPage. Alarms are read from the alarm manager shadow of the context that set them
 * and fired through their PendingIntent.
 */
package com.welsanex.candylepu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.welsanex.candylepu.HostSetup;
import com.welsanex.candylepu.R;
import com.welsanex.candylepu.db.DBHelper;
import com.welsanex.candylepu.db.dao.DrugTestDB;
import com.welsanex.candylepu.db.dao.RemindTestDB;
import com.welsanex.candylepu.model.Drug;
import com.welsanex.candylepu.model.Remind;
import com.welsanex.candylepu.utils.DateUtil;
import com.welsanex.candylepu.widgets.wheel.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemindTest {

	private static final String UID = "123456789";
	/**
	 * Default time for reminder types 1 to 7, in that order.
	 */
	private static final String[] TIMES = {"07:00", "09:00", "11:00", "14:00", "17:00", "19:00", "21:00"};

	private Application app;
	/**
	 * JUnit makes a new instance per test, so each test sees only the players it created.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void setUp() {
		HostSetup.allowLocalActivityManager();
		app = RuntimeEnvironment.getApplication();
		// The seeding SplashActivity does on start.
		DBHelper.copyDB(app);
		RemindTestDB db = new RemindTestDB(app);
		// Seeds only when the copied database holds no rows for the uid, so rows are never
		// duplicated. Type i gets TIMES[i - 1].
		if (db.getRemindList(UID).size() == 0) {
			for (int i = 1; i < 8; i++) {
				Remind r = new Remind();
				r.uid = UID;
				r.type = i;
				r.time = TIMES[i - 1];
				db.insert(r);
			}
		}
		// The host's media: the prompt lasts a second.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Every MediaPlayer created is recorded so the alarm test can check that it plays.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	private MainRemindActivity startRemind() {
		MainRemindActivity activity = Robolectric.buildActivity(MainRemindActivity.class).setup().get();
		// Drains work posted while the pages were set up, before the tests read their lists.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** A view of a page: each page is a child activity's window, a namespace of its own. */
	private static View onPage(MainRemindActivity activity, int id) {
		// Returns the view from the first page that has the id, or null if no page has it.
		ViewGroup pager = (ViewGroup) activity.findViewById(R.id.remindViewPager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View v = pager.getChildAt(i).findViewById(id);
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	private static ShadowAlarmManager alarmsOf(Context context) {
		return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
	}

	private static void pickTime(View button, int hour, int minute) {
		button.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((WheelView) dialog.findViewById(R.id.hour)).setCurrentItem(hour);
		((WheelView) dialog.findViewById(R.id.minute)).setCurrentItem(minute);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void pick(View button, int item) {
		button.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/**
	 * A weekday of 0 skips the day check, which suits daily alarms.
	 */
	private static void assertNext(long at, int weekday, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		long now = c.getTimeInMillis();
		c.setTimeInMillis(at);
		// The trigger time must be the next occurrence: after now and at most seven days ahead.
		assertTrue(at > now && at <= now + AlarmManager.INTERVAL_DAY * 7);
		if (weekday != 0) {
			assertEquals(weekday, c.get(Calendar.DAY_OF_WEEK));
		}
		assertEquals(hour, c.get(Calendar.HOUR_OF_DAY));
		assertEquals(minute, c.get(Calendar.MINUTE));
	}

	/** Fires the alarm as the host does and returns the screen that the receiver opens. */
	private RemindMsgActivity fire(ScheduledAlarm alarm) throws Exception {
		// The PendingIntent reaches the receiver. It starts the screen through the application, so
		// the intent is read from the application's shadow.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(RemindMsgActivity.class.getName(), opened.getComponent().getClassName());
		return Robolectric.buildActivity(RemindMsgActivity.class, opened).setup().get();
	}

	@Test
	public void weekdayTurnsAWeeklyAlarmOnAndOffAtTheRowsPickedTime() {
		MainRemindActivity activity = startRemind();
		ListView list = (ListView) onPage(activity, R.id.remind_listview);
		assertEquals(7, list.getAdapter().getCount());
		ShadowAlarmManager alarms = alarmsOf(list.getContext());
		// Child 1 is the second seeded row, type 2 at 09:00.
		View row = list.getChildAt(1);
		TextView time = (TextView) row.findViewById(R.id.remind_item_time);
		assertEquals("09:00", time.getText().toString());

		pickTime(time, 8, 30);
		assertEquals("08:30", time.getText().toString());
		// Turning Wednesday on must store 1 and schedule one repeating weekly alarm at the row's
		// new time.
		row.findViewById(R.id.remind_item_wednesday).performClick();

		Remind stored = new RemindTestDB(app).getRemindList(UID).get(1);
		assertEquals("08:30", stored.time);
		assertEquals(1, stored.wednesday);
		assertEquals(1, alarms.getScheduledAlarms().size());
		ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(AlarmManager.INTERVAL_DAY * 7, alarm.interval);
		assertNext(alarm.triggerAtTime, Calendar.WEDNESDAY, 8, 30);
		assertEquals(23, shadowOf(alarm.operation).getSavedIntent().getIntExtra("_id", 0));

		// A second click turns the day off, cancels the alarm and stores 0.
		row.findViewById(R.id.remind_item_wednesday).performClick();
		assertEquals(0, alarms.getScheduledAlarms().size());
		assertEquals(0, new RemindTestDB(app).getRemindList(UID).get(1).wednesday);
	}

	@Test
	public void newTimeMovesTheAlarmsOfTheDaysThatAreOn() {
		ListView list = (ListView) onPage(startRemind(), R.id.remind_listview);
		ShadowAlarmManager alarms = alarmsOf(list.getContext());
		// Row 5 starts at 19:00. Sunday is turned on before the time changes, so the alarm must
		// move rather than be added a second time.
		View row = list.getChildAt(5);
		row.findViewById(R.id.remind_item_sunday).performClick();
		pickTime(row.findViewById(R.id.remind_item_time), 20, 30);

		assertEquals(1, alarms.getScheduledAlarms().size());
		assertNext(alarms.getScheduledAlarms().get(0).triggerAtTime, Calendar.SUNDAY, 20, 30);
		assertEquals("20:30", new RemindTestDB(app).getRemindList(UID).get(5).time);
		// A row with no day on keeps its new time too.
		pickTime(list.getChildAt(6).findViewById(R.id.remind_item_time), 22, 0);
		assertEquals("22:00", new RemindTestDB(app).getRemindList(UID).get(6).time);
	}

	@Test
	public void testScreenKeepsItsEditsOnBackAndTheSwitchFollowsTheBox() {
		SharedPreferences sp = app.getSharedPreferences("config", Context.MODE_PRIVATE);
		// The flag starts false, so one click must store the box's new state.
		sp.edit().putBoolean("isAlarmClock", false).commit();
		RemindTestActivity activity = Robolectric.buildActivity(RemindTestActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		CheckBox box = (CheckBox) activity.findViewById(R.id.remind_checkbox);
		box.performClick();
		// The default passed is the opposite of the box state, so a missing key also fails.
		assertEquals(box.isChecked(), sp.getBoolean("isAlarmClock", !box.isChecked()));

		ListView list = (ListView) activity.findViewById(R.id.remind_listview);
		list.getChildAt(0).findViewById(R.id.remind_item_monday).performClick();
		// A key other than back must leave the list intact.
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(7, list.getAdapter().getCount());
		// The Monday edit reaches the database on back.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, new RemindTestDB(app).getRemindList(UID).get(0).monday);
	}

	@Test
	public void drugListShowsDrugsAddedLaterAndLetsGoOfItsObserverWhenClosed() {
		ActivityController<MainRemindActivity> main = Robolectric.buildActivity(MainRemindActivity.class).setup();
		ListView list = (ListView) onPage(main.get(), R.id.remind_yao_listview);
		Drug drug = new Drug();
		drug.setDrugId("1");
		drug.setDrugName("止痛药");
		drug.setDrugWeight("1粒");
		drug.setDrugTime("08:00");
		// The drug is inserted after the screen is built. It shows only if the list observes drug
		// changes and reloads once the looper runs.
		new DrugTestDB(app).insertDrug(new ArrayList<Drug>(Arrays.asList(drug)));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getAdapter().getCount());

		// After destroy, no observer may stay registered on the drug change URI.
		main.pause().stop().destroy();
		Uri uri = Uri.parse("content://com.welsanex.candylepu.drugdb.change");
		assertEquals(0, shadowOf(app.getContentResolver()).getContentObservers(uri).size());
	}

	@Test
	public void savedDrugsKeepOneDailyAlarmEachAndDeletingOneCancelsOnlyItsOwn() throws Exception {
		MainRemindActivity main = startRemind();
		onPage(main, R.id.remindYaoTopBar).findViewById(R.id.topbar_right_text).performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		RemindAddYaoActivity add = Robolectric.buildActivity(RemindAddYaoActivity.class, next).setup().get();
		ShadowAlarmManager alarms = alarmsOf(add);

		// Row 1 is complete and row 2 has only a name. Validation must reject the whole save
		// before anything is stored or scheduled.
		pick(add.findViewById(R.id.et_remind_add_yao_name1), 2);
		pick(add.findViewById(R.id.et_remind_add_yao_weight1), 1);
		pickTime(add.findViewById(R.id.et_remind_add_yao_time1), 8, 0);
		pick(add.findViewById(R.id.et_remind_add_yao_name2), 0);
		add.findViewById(R.id.Remind_add_yao_btn).performClick();
		assertEquals("亲！第二行数据不完整！！！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, new DrugTestDB(app).getDrugList().size());
		assertEquals(0, alarms.getScheduledAlarms().size());

		// With row 2 complete, both drugs are saved and the screen finishes back to the reminders.
		pick(add.findViewById(R.id.et_remind_add_yao_weight2), 0);
		pickTime(add.findViewById(R.id.et_remind_add_yao_time2), 20, 15);
		add.findViewById(R.id.Remind_add_yao_btn).performClick();
		assertTrue(add.isFinishing());
		next = shadowOf(app).getNextStartedActivity();
		assertEquals(MainRemindActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, new DrugTestDB(app).getDrugList().size());
		List<ScheduledAlarm> set = alarms.getScheduledAlarms();
		assertEquals(2, set.size());
		for (ScheduledAlarm alarm : set) {
			assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
			// The title extra tells the two alarms apart: one drug is due at 08:00 and the other
			// at 20:15.
			boolean insulin = "胰岛素:2粒".equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("title"));
			assertNext(alarm.triggerAtTime, 0, insulin ? 8 : 20, insulin ? 0 : 15);
		}

		// Back on the reminders (CLEAR_TOP makes it anew), the list shows both; the 08:00 drug goes.
		main = startRemind();
		ListView list = (ListView) onPage(main, R.id.remind_yao_listview);
		// On a device every context reaches the one alarm service; the host keeps a queue per
		// context, so the page's context is pointed at the queue that holds the saved alarms.
		ShadowContextImpl page = Shadow.extract(((Activity) list.getContext()).getBaseContext());
		page.setSystemService(Context.ALARM_SERVICE, add.getSystemService(Context.ALARM_SERVICE));
		assertEquals(2, list.getAdapter().getCount());
		// Adapter item 1 is the 08:00 drug, the one deleted below.
		Drug first = (Drug) list.getAdapter().getItem(1);
		assertEquals("胰岛素", first.getDrugName());
		// Deleting removes only that drug's row and alarm; the other alarm stays scheduled.
		list.getChildAt(1).findViewById(R.id.et_remind_delete).performClick();
		assertEquals(1, new DrugTestDB(app).getDrugList().size());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, alarms.getScheduledAlarms().size());

		// The remaining alarm fires and its message names the remaining drug and its dose.
		RemindMsgActivity msg = fire(alarms.getScheduledAlarms().get(0));
		assertEquals("小护士提醒您，按时服用消炎药:1粒", ((TextView) msg.findViewById(R.id.dialog_context)).getText().toString());
	}

	@Test
	public void firedBloodAlarmShowsTheTestPromptAndPlaysItUntilTheButton() throws Exception {
		MainRemindActivity activity = startRemind();
		ListView list = (ListView) onPage(activity, R.id.remind_listview);
		ShadowAlarmManager alarms = alarmsOf(list.getContext());
		// Turning on Monday for row 0 schedules the one alarm fired below.
		list.getChildAt(0).findViewById(R.id.remind_item_monday).performClick();

		RemindMsgActivity msg = fire(alarms.getScheduledAlarms().get(0));
		assertEquals("小护士提醒您，进行血糖监测!!!", ((TextView) msg.findViewById(R.id.dialog_context)).getText().toString());
		assertEquals(DateUtil.getCurrentDate("yyyy-MM-dd"), ((TextView) msg.findViewById(R.id.remind_msg_dd)).getText().toString());
		assertTrue(((TextView) msg.findViewById(R.id.remind_msg_hh)).getText().toString().matches("\\d\\d:\\d\\d"));

		// Three seconds is longer than the 1 s medium, yet one player is still playing. The prompt
		// therefore repeats with the same player instead of stopping after one pass.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(1, players.size());
		assertTrue(players.get(0).isPlaying());
		msg.findViewById(R.id.remind_msg_btn).performClick();
		// The button releases the player, which ends in the END state, and closes the screen.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
		assertTrue(msg.isFinishing());
	}
}
